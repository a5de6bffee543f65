/*
 * Takes total testing time in seconds from user statistics as progress. It always shows the
 * percentage from getProgress() rather than the raw seconds.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;

import org.json.JSONObject;

public class TotalTestingTimeAchievement extends Achievement {

    public TotalTestingTimeAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public String getProgressString() {
        return getProgress() + "%";
    }

    @Override
    public void calculateCountDone() {
        countDone = new UserStatisticsController().getTestingTimeStatistics().getTotalTestingTimeInSeconds();
    }

}
