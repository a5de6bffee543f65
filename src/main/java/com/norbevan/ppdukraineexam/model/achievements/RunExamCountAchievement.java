/*
 * Uses the number of exam attempts from attempt statistics as progress, read fresh on each call.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;

import org.json.JSONObject;

public class RunExamCountAchievement extends Achievement {

    public RunExamCountAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public String getProgressString() {
        // Only a target of exactly 20 shows a countDone/countToDone fraction; every other target,
        // smaller or larger, shows getProgress() as a percentage.
        if (countToDone == 20) {
            return countDone + "/" + countToDone;
        }
        return getProgress() + "%";
    }

    @Override
    public void calculateCountDone() {
        countDone = new UserStatisticsController().getAttemptsStatistics().getExamAttempts();
    }

}
