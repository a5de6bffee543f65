/*
 * Uses the user's count of successful exam attempts, read from user statistics on each call, as
 * this achievement's progress.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;

import org.json.JSONObject;

public class PassedExamCountAchievement extends Achievement {

    public PassedExamCountAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public String getProgressString() {
        // Targets above 50 show the inherited getProgress() as a percentage; a target of 50 or
        // less shows a countDone/countToDone fraction.
        if (countToDone > 50) {
            return getProgress() + "%";
        }
        return countDone + "/" + countToDone;
    }

    @Override
    public void calculateCountDone() {
        countDone = new UserStatisticsController().getPassedTestsStatistics().getSuccessfulExamAttempts();
    }

}
