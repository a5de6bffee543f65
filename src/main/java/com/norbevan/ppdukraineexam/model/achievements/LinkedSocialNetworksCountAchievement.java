/*
 * Sets progress to the number of linked social networks, read from a new UserStatisticsController
 * on each call, and shows it as a countDone/countToDone fraction.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;

import org.json.JSONObject;

public class LinkedSocialNetworksCountAchievement extends Achievement {

    public LinkedSocialNetworksCountAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public String getProgressString() {
        return countDone + "/" + countToDone;
    }

    @Override
    public void calculateCountDone() {
        countDone = new UserStatisticsController().getOtherStatistics().getLinkedSocialNetworksCount();
    }

}
