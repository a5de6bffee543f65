/*
 * Sets a one-or-nothing count from the passed-test statistics, with points choosing the time limit
 * checked.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.model.statistics.PassedTestsStatistics;

import org.json.JSONObject;

public class ExamDoneInExSecAchievement extends Achievement {

    public ExamDoneInExSecAchievement(JSONObject dbObject) {
        super(dbObject);
    }

    @Override
    public void calculateCountDone() {
        UserStatisticsController userStatisticsController = new UserStatisticsController();
        PassedTestsStatistics passedTestsStatistics = userStatisticsController.getPassedTestsStatistics();
        // 50, 30, 20, 10 and 5 points select thirty seconds, one, two, four and six minutes; any
        // other value matches no branch and leaves countDone as it was, 0 on a fresh object, so a
        // record with, say, 15 points never completes by count.
        if (points == 50) {
            countDone = passedTestsStatistics.getPassedExamInThirtySeconds() > 0 ? 1 : 0;
        } else if (points == 30) {
            countDone = passedTestsStatistics.getPassedExamInOneMinutes() > 0 ? 1 : 0;
        } else if (points == 20) {
            countDone = passedTestsStatistics.getPassedExamInTwoMinutes() > 0 ? 1 : 0;
        } else if (points == 10) {
            countDone = passedTestsStatistics.getPassedExamInFourMinutes() > 0 ? 1 : 0;
        } else if (points == 5) {
            countDone = passedTestsStatistics.getPassedExamInSixMinutes() > 0 ? 1 : 0;
        }
    }
}
