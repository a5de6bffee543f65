/*
 * Uses the number of twenty attempts from attempt statistics as progress, recomputed on each call.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;

import org.json.JSONObject;

public class RunTwentyCountAchievement extends Achievement {

    public RunTwentyCountAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public String getProgressString() {
        // Only a target of exactly 20 gives a countDone/countToDone fraction; any other target
        // gives the percentage from getProgress().
        if (countToDone == 20) {
            return countDone + "/" + countToDone;
        }
        return getProgress() + "%";
    }

    @Override
    public void calculateCountDone() {
        countDone = new UserStatisticsController().getAttemptsStatistics().getTwentyAttempts();
    }

}
