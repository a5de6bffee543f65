/*
 * Uses the average exam score itself as countDone, so countToDone acts as a score threshold: an
 * average of 18 against countToDone 17 counts as done, and the progress string reads 18/17.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;

import org.json.JSONObject;

public class AverageExamPointsAchievement extends Achievement {


    public AverageExamPointsAchievement(JSONObject dbObject) {
        super(dbObject);
    }

    @Override
    public String getProgressString() {
        return countDone + "/" + countToDone;
    }

    @Override
    public void calculateCountDone() {
        UserStatisticsController userStatisticsController = new UserStatisticsController();
        countDone = userStatisticsController.getAverageExamScore();
    }
}
