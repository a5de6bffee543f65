/*
 * Uses the count of successful exam attempts without errors, read from user statistics on each
 * call, as this achievement's progress.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;

import org.json.JSONObject;

public class PerfectExamCountAchievement extends Achievement {

    public PerfectExamCountAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public String getProgressString() {
        // Targets above 20 show getProgress() as a percentage; a target of 20 or less shows a
        // countDone/countToDone fraction.
        if (countToDone > 20) {
            return getProgress() + "%";
        }
        return countDone + "/" + countToDone;
    }

    @Override
    public void calculateCountDone() {
        countDone = new UserStatisticsController().getPassedTestsStatistics().getSuccessfulExamAttemptsWithoutErrors();
    }

}
