/*
 * Sets a one-or-nothing count from the passed-test statistics, using points to choose the margin
 * checked.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.model.statistics.PassedTestsStatistics;

import org.json.JSONObject;

public class ExamDoneExSecBeforeEndAchievement extends Achievement {

    public ExamDoneExSecBeforeEndAchievement(JSONObject dbObject) {
        super(dbObject);
    }

    @Override
    public void calculateCountDone() {
        UserStatisticsController userStatisticsController = new UserStatisticsController();
        PassedTestsStatistics passedTestsStatistics = userStatisticsController.getPassedTestsStatistics();
        // points 30 checks exams passed one second before the end and any other value checks five
        // seconds, so the points in the record decide which statistic is read.
        if (points == 30) {
            countDone = passedTestsStatistics.getPassedExamOneSecondBeforeEnd() > 0 ? 1 : 0;
        } else {
            countDone = passedTestsStatistics.getPassedExamFiveSecondBeforeEnd() > 0 ? 1 : 0;
        }

    }
}
