/*
 * Holds a user's statistics as the server sends them: exam and "twenty" attempt and answer counts,
 * timing totals and best times, streak counters, counts of linked networks and of shared and rated
 * questions, and two lists of question ids. Gson fills it by matching short JSON keys to fields.
 * The getters return the values unchanged, except that either id list is created empty on first
 * access when the reply lacked it. For example, a body of {"ea":5} gives getExamAttempts() == 5, 0
 * or an empty list from every other getter, and getError() null.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norbevan.ppdukraineexam.model.statistics.UserStatisticsParams;

import java.util.ArrayList;
import java.util.List;

public class UserStatisticsWebData implements UserStatisticsParams {

    /**
     * Null unless the reply has an ERROR key; Gson still fills any statistics keys that come with
     * it.
     */
    @SerializedName("ERROR")
    @Expose
    private String error;

    /**
     * Each int field keeps Java's default 0 when its key is absent or null. A value outside int
     * range, or one with a fraction, makes Gson throw JsonSyntaxException for the whole object.
     */
    @SerializedName("ea")
    @Expose
    private int examAttempts;

    @SerializedName("sea")
    @Expose
    private int successfulExamAttempts;

    @SerializedName("seawe")
    @Expose
    private int successfulExamAttemptsWithoutErrors;

    @SerializedName("eeac")
    @Expose
    private int errorExamAnswerCount;

    @SerializedName("reac")
    @Expose
    private int rightExamAnswerCount;

    /**
     * The time totals and best times are plain ints with no unit conversion in this class, so
     * their getters return exactly the numbers that were sent.
     */
    @SerializedName("ttt")
    @Expose
    private int totalTestingTimeInSeconds;

    @SerializedName("tttiem")
    @Expose
    private int totalTestingTimeInSecondsInExamMode;

    @SerializedName("btep")
    @Expose
    private int bestTimeExamPassingInSeconds;

    @SerializedName("btepitm")
    @Expose
    private int bestTimeExamPassingInSecondsInThisMonth;

    @SerializedName("ta")
    @Expose
    private int twentyAttempts;

    @SerializedName("stawe")
    @Expose
    private int successfulTwentyAttemptsWithoutErrors;

    /**
     * When the key holds an array, Gson builds a list of Integer. A null element in that array
     * stays null in the list, and unboxing it to int throws.
     */
    @SerializedName("eqs")
    @Expose
    private List<Integer> errorQuestionIdList;

    @SerializedName("dqs")
    @Expose
    private List<Integer> doneQuestionIdList;

    /**
     * The InRow counters come in exam and twenty pairs for five, seven, ten, fifteen and eighteen,
     * each under its own short key. No relation between them is enforced here.
     */
    @SerializedName("etir")
    @Expose
    private int examTenInRow;

    @SerializedName("efir")
    @Expose
    private int examFiveInRow;

    @SerializedName("tsir")
    @Expose
    private int twentySevenInRow;

    @SerializedName("esir")
    @Expose
    private int examSevenInRow;

    @SerializedName("teir")
    @Expose
    private int twentyEighteenInRow;

    @SerializedName("eeir")
    @Expose
    private int examEighteenInRow;

    @SerializedName("tfifir")
    @Expose
    private int twentyFifteenInRow;

    @SerializedName("efifir")
    @Expose
    private int examFifteenInRow;

    @SerializedName("ttir")
    @Expose
    private int twentyTenInRow;

    @SerializedName("tfir")
    @Expose
    private int twentyFiveInRow;

    /**
     * The passedExam fields are separate counts read from the keys pefsbe through peism; nothing
     * here checks them against each other or against examAttempts.
     */
    @SerializedName("pefsbe")
    @Expose
    private int passedExamFiveSecondBeforeEnd;

    @SerializedName("peosbe")
    @Expose
    private int passedExamOneSecondBeforeEnd;

    @SerializedName("peits")
    @Expose
    private int passedExamInThirtySeconds;

    @SerializedName("peiom")
    @Expose
    private int passedExamInOneMinutes;

    @SerializedName("peitm")
    @Expose
    private int passedExamInTwoMinutes;

    @SerializedName("peifm")
    @Expose
    private int passedExamInFourMinutes;

    @SerializedName("peism")
    @Expose
    private int passedExamInSixMinutes;

    @SerializedName("lsnc")
    @Expose
    private int linkedSocialNetworkCount;

    @SerializedName("nsq")
    @Expose
    private int numberSharedQuestions;

    @SerializedName("nrq")
    @Expose
    private int numberRatedQuestions;

    @SerializedName("rtac")
    @Expose
    private int rightTwentyAnswerCount;

    @SerializedName("etac")
    @Expose
    private int errorTwentyAnswerCount;

    /**
     * Returns btep unchanged; since a missing key also gives 0, a best time of 0 cannot be told
     * apart from no data.
     */
    public int getBestTimeExamPassingInSeconds() {
        return bestTimeExamPassingInSeconds;
    }

    public int getExamAttempts() {
        return examAttempts;
    }

    public int getSuccessfulExamAttempts() {
        return successfulExamAttempts;
    }

    public int getTotalTestingTimeInSeconds() {
        return totalTestingTimeInSeconds;
    }

    public int getSuccessfulExamAttemptsWithoutErrors() {
        return successfulExamAttemptsWithoutErrors;
    }

    public int getRightExamAnswerCount() {
        return rightExamAnswerCount;
    }

    /**
     * Replaces a missing list with an empty ArrayList and stores it, so this never returns null
     * and later calls return that same instance; changing the list changes this object. Example:
     * for a reply without dqs this returns [], and after the caller adds 42 the next call returns
     * [42].
     */
    public List<Integer> getDoneQuestionIdList() {
        if (doneQuestionIdList == null) {
            doneQuestionIdList = new ArrayList<>();
        }
        return doneQuestionIdList;
    }

    /**
     * Fills a missing eqs list the same lazy way as getDoneQuestionIdList; a reply with
     * "eqs":[3,7] returns that parsed list untouched.
     */
    public List<Integer> getErrorQuestionIdList() {
        if (errorQuestionIdList == null) {
            errorQuestionIdList = new ArrayList<>();
        }
        return errorQuestionIdList;
    }

    public String getError() {
        return error;
    }

    public int getBestTimeExamPassingInSecondsInThisMonth() {
        return bestTimeExamPassingInSecondsInThisMonth;
    }

    public int getTwentyAttempts() {
        return twentyAttempts;
    }

    public int getTotalTestingTimeInSecondsInExamMode() {
        return totalTestingTimeInSecondsInExamMode;
    }

    public int getSuccessfulTwentyAttemptsWithoutErrors() {
        return successfulTwentyAttemptsWithoutErrors;
    }

    public int getTwentyFiveInRow() {
        return twentyFiveInRow;
    }

    public int getExamFiveInRow() {
        return examFiveInRow;
    }

    public int getTwentySevenInRow() {
        return twentySevenInRow;
    }

    public int getExamSevenInRow() {
        return examSevenInRow;
    }

    public int getTwentyTenInRow() {
        return twentyTenInRow;
    }

    public int getExamTenInRow() {
        return examTenInRow;
    }

    public int getTwentyFifteenInRow() {
        return twentyFifteenInRow;
    }

    public int getExamFifteenInRow() {
        return examFifteenInRow;
    }

    public int getTwentyEighteenInRow() {
        return twentyEighteenInRow;
    }

    public int getExamEighteenInRow() {
        return examEighteenInRow;
    }

    public int getPassedExamOneSecondBeforeEnd() {
        return passedExamOneSecondBeforeEnd;
    }

    public int getPassedExamFiveSecondBeforeEnd() {
        return passedExamFiveSecondBeforeEnd;
    }

    public int getPassedExamInThirtySeconds() {
        return passedExamInThirtySeconds;
    }

    public int getPassedExamInOneMinutes() {
        return passedExamInOneMinutes;
    }

    public int getPassedExamInTwoMinutes() {
        return passedExamInTwoMinutes;
    }

    public int getPassedExamInFourMinutes() {
        return passedExamInFourMinutes;
    }

    public int getPassedExamInSixMinutes() {
        return passedExamInSixMinutes;
    }

    public int getNumberSharedQuestions() {
        return numberSharedQuestions;
    }

    public int getNumberRatedQuestions() {
        return numberRatedQuestions;
    }

    public int getErrorExamAnswerCount() {
        return errorExamAnswerCount;
    }

    public int getRightTwentyAnswerCount() {
        return rightTwentyAnswerCount;
    }

    public int getErrorTwentyAnswerCount() {
        return errorTwentyAnswerCount;
    }

    public int getLinkedSocialNetworkCount() {
        return linkedSocialNetworkCount;
    }
}
