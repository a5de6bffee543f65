/*
 * Tracks the number of shared questions from question statistics, fetched through a new
 * UserStatisticsController on each call, and shows it as countDone/countToDone.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;

import org.json.JSONObject;

public class ShareQuestionsAchievement extends Achievement {

    public ShareQuestionsAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public String getProgressString() {
        return countDone + "/" + countToDone;
    }

    @Override
    public void calculateCountDone() {
        countDone = new UserStatisticsController().getQuestionsStatistics().getNumberSharedQuestions();
    }

}
