/*
 * Tracks how many questions the user has rated, taken from question statistics through a new
 * UserStatisticsController, and always shows progress as countDone/countToDone.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;

import org.json.JSONObject;

public class RateQuestionsAchievement extends Achievement {

    public RateQuestionsAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public String getProgressString() {
        return countDone + "/" + countToDone;
    }

    @Override
    public void calculateCountDone() {
        countDone = new UserStatisticsController().getQuestionsStatistics().getNumberRatedQuestions();
    }

}
