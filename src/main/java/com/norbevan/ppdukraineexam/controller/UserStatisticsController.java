/*
 * Reads, derives and refreshes a user's statistics. The statistics live in one UserStatistics
 * object whose sections are keyed by StatisticTypeEnum. Typed getters cast each section to its
 * class. Derived values (performance score, average exam score, progress and rating) combine those
 * sections with question data from a fresh QuestionsController and achievement data from a fresh
 * AchievementsController. update overwrites the five sections from a UserStatisticsWebData, and
 * combineChanges merges another UserStatistics into this one section by section. Every method
 * reads or writes the single UserStatistics passed to the constructor, so holders of that same
 * object see the changes.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.Constants;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.statistics.AttemptsStatistics;
import com.norbevan.ppdukraineexam.model.statistics.OtherStatistics;
import com.norbevan.ppdukraineexam.model.statistics.PassedTestsStatistics;
import com.norbevan.ppdukraineexam.model.statistics.QuestionsStatistics;
import com.norbevan.ppdukraineexam.model.statistics.StatisticTypeEnum;
import com.norbevan.ppdukraineexam.model.statistics.Statistics;
import com.norbevan.ppdukraineexam.model.statistics.TestingTimeStatistics;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.web.model.UserStatisticsWebData;

import java.util.HashMap;

public class UserStatisticsController {
    /**
     * The one statistics object that every getter, update and combineChanges work on; the
     * constructor stores the reference it is given.
     */
    private UserStatistics statistics;

    public UserStatisticsController() {
        // Without an argument, the controller works on the statistics that DataControllerHelper
        // supplies.
        this(DataControllerHelper.getUserStatistics());
    }

    public UserStatisticsController(UserStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Successful exams divided by exam attempts, scaled by 10; for example, 3 successful out of 4
     * attempts gives 0.75 * 10 = 7.5.
     */
    public float getAcademicPerformanceScore() {
        AttemptsStatistics attemptsStatistics = getAttemptsStatistics();
        PassedTestsStatistics passedTestsStatistics = getPassedTestsStatistics();

        // Zero attempts returns 0 at once, so the float division below never runs with a zero
        // divisor.
        if(attemptsStatistics.getExamAttempts() == 0) {
            return 0f;
        }

        return ((float) passedTestsStatistics.getSuccessfulExamAttempts() / attemptsStatistics.getExamAttempts()) * 10;
    }

    public String getAcademicPerformanceScoreInString() {
        // Formats to four decimal places using the default locale, so 7.5 becomes "7.5000", with a
        // comma in locales that use one.
        return String.format("%.04f", getAcademicPerformanceScore());
    }

    public int getAverageExamScore() {
        AttemptsStatistics attemptsStatistics = getAttemptsStatistics();

        // Right exam answers per exam attempt, rounded to the nearest whole number; for example,
        // 50 right answers over 3 attempts is 16.67, which rounds to 17.
        return Math.round((float) getQuestionsStatistics().getRightExamAnswerCount() / attemptsStatistics.getExamAttempts());
    }

    public String getBestTimeExamPassingInString() {
        PassedTestsStatistics passedTestsStatistics = getPassedTestsStatistics();

        int time = passedTestsStatistics.getBestTimeExamPassingInSeconds();
        // A stored best time equal to Constants.MAX_EXAM_TIME is shown as 00:00:00 rather than as
        // that value.
        if(time == Constants.MAX_EXAM_TIME) {
            time = 0;
        }

        return Tools.fromSecondsToString(time,  "HH:mm:ss");
    }

    public String getOverallTestingTimeInString() {
        return Tools.fromSecondsToString(getTestingTimeStatistics().getTotalTestingTimeInSeconds(),  "HH:mm:ss");
    }

    public float getTotalProgressValue() {
        QuestionsController questionsController = new QuestionsController();
        // The fraction of questions done across the categories QuestionsController counts; for
        // example, 150 done out of 600 gives 0.25.
        return (float) questionsController.getTotalDoneQuestionsCountByCategories() / questionsController.getTotalQuestionsCountByCategories();
    }

    public int getDisplayTotalProgressValue() {
        // Turns the fraction into a rounded percentage, so 0.25 becomes 25.
        return Math.round(getTotalProgressValue() * 100);
    }

    public boolean isAnswered(int questionId) {
        QuestionsStatistics questionsStatistics = getQuestionsStatistics();
        // A question counts as answered if it is in either the done list or the error list,
        // whereas isDone checks only the done list.
        return questionsStatistics.getDoneQuestionIdList().contains(questionId)
                || questionsStatistics.getErrorQuestionIdList().contains(questionId);
    }

    public boolean isDone(int questionId) {
        return getQuestionsStatistics().getDoneQuestionIdList().contains(questionId);
    }

    public int getTotalExceptionsCount() {
        QuestionsStatistics questionsStatistics = getQuestionsStatistics();
        QuestionsController questionsController = new QuestionsController();
        int exceptions = 0;
        // Only error ids for which QuestionsController.isLoadedQuestion is true are counted, so
        // ids of questions that are not loaded add nothing.
        for(Integer id : questionsStatistics.getErrorQuestionIdList()) {
            if(questionsController.isLoadedQuestion(id)) {
                exceptions++;
            }
        }

        return exceptions;
    }

    public int getRating() {
        QuestionsStatistics questionsStatistics = getQuestionsStatistics();
        // Each streak counter is weighted: twenty-mode streaks by 2 to 6 and exam streaks by 3 to
        // 7, with longer streaks weighted more. Right answers minus errors is floored at zero, and
        // the exam difference is doubled first; for example, 10 right and 4 errors in exams add
        // (10 - 4) * 2 = 12, while more errors than right answers add 0.
        int rating = questionsStatistics.getTwentyFiveInRow() * 2
                + questionsStatistics.getTwentySevenInRow() * 3
                + questionsStatistics.getTwentyTenInRow() * 4
                + questionsStatistics.getTwentyFifteenInRow() * 5
                + questionsStatistics.getTwentyEighteenInRow() * 6
                //exam
                + questionsStatistics.getExamFiveInRow() * 3
                + questionsStatistics.getExamSevenInRow() * 4
                + questionsStatistics.getExamTenInRow() * 5
                + questionsStatistics.getExamFifteenInRow() * 6
                + questionsStatistics.getExamEighteenInRow() * 7
                //error
                + Math.max(questionsStatistics.getRightTwentyAnswerCount() - questionsStatistics.getErrorTwentyAnswerCount(), 0)
                + Math.max((questionsStatistics.getRightExamAnswerCount() - questionsStatistics.getErrorExamAnswerCount()) * 2, 0);

        PassedTestsStatistics passedTestsStatistics = getPassedTestsStatistics();
        // Adds bonuses for exam passes counted by finish time, from 50 points each for passes in
        // thirty seconds down to 5 for passes in six minutes, plus bonuses for passes one or five
        // seconds before the end.
        rating += passedTestsStatistics.getPassedExamOneSecondBeforeEnd() * 30
                + passedTestsStatistics.getPassedExamFiveSecondBeforeEnd() * 10
                + passedTestsStatistics.getPassedExamInThirtySeconds() * 50
                + passedTestsStatistics.getPassedExamInOneMinutes() * 30
                + passedTestsStatistics.getPassedExamInTwoMinutes() * 20
                + passedTestsStatistics.getPassedExamInFourMinutes() * 10
                + passedTestsStatistics.getPassedExamInSixMinutes() * 5;


        AchievementsController achievementsController = new AchievementsController();
        for(Achievement achievement : DataControllerHelper.getAchievementList()) {
            // Only non-repeatable achievements that AchievementsController reports as done add
            // their points, so repeatable achievements never affect the rating.
            if(!achievement.isRepeatable() && achievementsController.isDone(achievement)) {
                rating += achievement.getPoints();
            }
        }

        return rating;
    }

    public int getExamAttempts() {
        return getAttemptsStatistics().getExamAttempts();
    }

    public int getSuccessfulExamAttemptsWithoutErrors() {
        return getPassedTestsStatistics().getSuccessfulExamAttemptsWithoutErrors();
    }

    public int getSuccessfulExamAttempts() {
        return getPassedTestsStatistics().getSuccessfulExamAttempts();
    }

    public AttemptsStatistics getAttemptsStatistics() {
        // Each typed getter casts the section stored under its key; a section of another class
        // under that key raises ClassCastException.
        return (AttemptsStatistics) statistics.get(StatisticTypeEnum.ATTEMPTS);
    }

    public PassedTestsStatistics getPassedTestsStatistics() {
        return (PassedTestsStatistics) statistics.get(StatisticTypeEnum.PASSED_TESTS);
    }

    public QuestionsStatistics getQuestionsStatistics() {
        return (QuestionsStatistics) statistics.get(StatisticTypeEnum.QUESTIONS);
    }

    public TestingTimeStatistics getTestingTimeStatistics() {
        return  (TestingTimeStatistics) statistics.get(StatisticTypeEnum.TESTING_TIME);
    }

    public OtherStatistics getOtherStatistics() {
        return  (OtherStatistics) statistics.get(StatisticTypeEnum.OTHER);
    }

    public void update(UserStatisticsWebData userStatisticsWebData) {
        // Overwrites every section in place through its setup method. Arguments are passed by
        // position, so their order must match each setup's parameter order; for
        // QuestionsStatistics, for example, twenty and exam streak values alternate.
        getAttemptsStatistics().setup(userStatisticsWebData.getExamAttempts(), userStatisticsWebData.getTwentyAttempts());
        getPassedTestsStatistics().setup(userStatisticsWebData.getPassedExamOneSecondBeforeEnd(), userStatisticsWebData.getPassedExamFiveSecondBeforeEnd(),
                userStatisticsWebData.getPassedExamInThirtySeconds(), userStatisticsWebData.getPassedExamInOneMinutes(),
                userStatisticsWebData.getPassedExamInTwoMinutes(), userStatisticsWebData.getPassedExamInFourMinutes(),
                userStatisticsWebData.getPassedExamInSixMinutes(), userStatisticsWebData.getBestTimeExamPassingInSeconds(), userStatisticsWebData.getSuccessfulExamAttempts(),
                userStatisticsWebData.getSuccessfulExamAttemptsWithoutErrors(), userStatisticsWebData.getBestTimeExamPassingInSecondsInThisMonth(), userStatisticsWebData.getSuccessfulTwentyAttemptsWithoutErrors());
        getQuestionsStatistics().setup(userStatisticsWebData.getTwentyFiveInRow(), userStatisticsWebData.getExamFiveInRow(),
                userStatisticsWebData.getTwentySevenInRow(), userStatisticsWebData.getExamSevenInRow(),
                userStatisticsWebData.getTwentyTenInRow(), userStatisticsWebData.getExamTenInRow(),
                userStatisticsWebData.getTwentyFifteenInRow(), userStatisticsWebData.getExamFifteenInRow(),
                userStatisticsWebData.getTwentyEighteenInRow(), userStatisticsWebData.getExamEighteenInRow(),
                userStatisticsWebData.getRightExamAnswerCount(), userStatisticsWebData.getErrorExamAnswerCount(),
                userStatisticsWebData.getRightTwentyAnswerCount(), userStatisticsWebData.getErrorTwentyAnswerCount(),
                userStatisticsWebData.getNumberSharedQuestions(), userStatisticsWebData.getNumberRatedQuestions(),
                userStatisticsWebData.getDoneQuestionIdList(), userStatisticsWebData.getErrorQuestionIdList());
        getTestingTimeStatistics().setup(userStatisticsWebData.getTotalTestingTimeInSeconds(), userStatisticsWebData.getTotalTestingTimeInSecondsInExamMode());
        getOtherStatistics().setup(userStatisticsWebData.getLinkedSocialNetworkCount());
    }

    public void combineChanges(UserStatistics other) {
        HashMap<StatisticTypeEnum, Statistics> currentStatistics = statistics.getStatisticsHashMap();
        HashMap<StatisticTypeEnum, Statistics> otherStatistics = other.getStatisticsHashMap();

        // This object's own sections drive the merge: each one receives the section of the same
        // type from the other object. A type missing from the other map passes null, and types
        // present only in the other object are ignored. The loop variable hides the statistics
        // field.
        for(Statistics statistics : currentStatistics.values()) {
            statistics.combineChanges(otherStatistics.get(statistics.getType()));
        }
    }
}
