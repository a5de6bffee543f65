/*
 * Tracks counters for passed exams, some by finishing time and some by success or error-free
 * success, plus two best-time values, all saved as a compact JSON object and merged across
 * instances. Counters start at zero and grow by addition. The two best times start at
 * MAX_EXAM_TIME, which marks "no time recorded", and on merge they only move down to the lower
 * value. isHasChanges, toString and the JSON constructor rely on the same defaults: a field is
 * written only when it differs from its default, and a missing key restores the default. So
 * toString output fed back into the JSON constructor rebuilds the same positive counts and best
 * times below MAX_EXAM_TIME.
 */
package com.norbevan.ppdukraineexam.model.statistics;

import com.norbevan.ppdukraineexam.model.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MAX_EXAM_TIME, used unqualified below, comes through the implemented interfaces.
 */
public class PassedTestsStatistics implements Statistics, Constants {

    /**
     * These seven timing counters and the three success counters are plain counts that merge by
     * addition.
     */
    private int passedExamOneSecondBeforeEnd;
    private int passedExamFiveSecondBeforeEnd;
    private int passedExamInThirtySeconds;
    private int passedExamInOneMinutes;
    private int passedExamInTwoMinutes;
    private int passedExamInFourMinutes;
    private int passedExamInSixMinutes;
    /**
     * Lowest exam passing time in seconds seen so far; MAX_EXAM_TIME means unset, and merging
     * keeps the smaller of two values.
     */
    private int bestTimeExamPassingInSeconds;
    private int successfulExamAttempts;
    private int successfulExamAttemptsWithoutErrors;
    /**
     * Kept and merged like the all-time best time, but as a separate value with its own JSON key;
     * nothing in this class resets it.
     */
    private int bestTimeExamPassingInSecondsInThisMonth;
    private int successfulTwentyAttemptsWithoutErrors;


    /**
     * Sets every counter to zero and both best times to MAX_EXAM_TIME, the exact state in which
     * isHasChanges is false and toString yields "{}".
     */
    public PassedTestsStatistics() {
        passedExamOneSecondBeforeEnd = 0;
        passedExamFiveSecondBeforeEnd = 0;
        passedExamInThirtySeconds = 0;
        passedExamInOneMinutes = 0;
        passedExamInTwoMinutes = 0;
        passedExamInFourMinutes = 0;
        passedExamInSixMinutes = 0;
        // 1200 seconds means no best time has been recorded
        bestTimeExamPassingInSeconds = MAX_EXAM_TIME;
        successfulExamAttempts = 0;
        successfulExamAttemptsWithoutErrors = 0;
        bestTimeExamPassingInSecondsInThisMonth = MAX_EXAM_TIME;
        successfulTwentyAttemptsWithoutErrors = 0;
    }

    /**
     * Applies the no-argument defaults first, so each key missing from the JSON keeps its default
     * while a present key overrides it. A non-numeric value makes getInt throw JSONException. The
     * keys must match those written by toString.
     */
    public PassedTestsStatistics(JSONObject json) throws JSONException {
        passedExamOneSecondBeforeEnd = 0;
        passedExamFiveSecondBeforeEnd = 0;
        passedExamInThirtySeconds = 0;
        passedExamInOneMinutes = 0;
        passedExamInTwoMinutes = 0;
        passedExamInFourMinutes = 0;
        passedExamInSixMinutes = 0;
        bestTimeExamPassingInSeconds = MAX_EXAM_TIME;
        successfulExamAttempts = 0;
        successfulExamAttemptsWithoutErrors = 0;
        bestTimeExamPassingInSecondsInThisMonth = MAX_EXAM_TIME;
        successfulTwentyAttemptsWithoutErrors = 0;

        if (json.has("peosbe")) {
            passedExamOneSecondBeforeEnd = json.getInt("peosbe");
        }

        if (json.has("pefsbe")) {
            passedExamFiveSecondBeforeEnd = json.getInt("pefsbe");
        }

        if (json.has("peits")) {
            passedExamInThirtySeconds = json.getInt("peits");
        }

        if (json.has("peiom")) {
            passedExamInOneMinutes = json.getInt("peiom");
        }

        if (json.has("peitm")) {
            passedExamInTwoMinutes = json.getInt("peitm");
        }

        if (json.has("peifm")) {
            passedExamInFourMinutes = json.getInt("peifm");
        }

        if (json.has("peism")) {
            passedExamInSixMinutes = json.getInt("peism");
        }

        // A stored "btep" value is taken as is, even if it is MAX_EXAM_TIME or higher; only a
        // smaller value counts as a recorded time later.
        if (json.has("btep")) {
            bestTimeExamPassingInSeconds = json.getInt("btep");
        }

        if (json.has("sea")) {
            successfulExamAttempts = json.getInt("sea");
        }

        if (json.has("seawe")) {
            successfulExamAttemptsWithoutErrors = json.getInt("seawe");
        }

        if (json.has("btepitm")) {
            bestTimeExamPassingInSecondsInThisMonth = json.getInt("btepitm");
        }

        if (json.has("stawe")) {
            successfulTwentyAttemptsWithoutErrors = json.getInt("stawe");
        }
    }

    /**
     * Overwrites all twelve fields at once in declared order. Unlike combineChanges it does not
     * keep the smaller best time, so a larger value replaces an existing best.
     */
    public void setup(int passedExamOneSecondBeforeEnd, int passedExamFiveSecondBeforeEnd,
                      int passedExamInThirtySeconds, int passedExamInOneMinutes,
                      int passedExamInTwoMinutes, int passedExamInFourMinutes,
                      int passedExamInSixMinutes, int bestTimeExamPassingInSeconds,
                      int successfulExamAttempts, int successfulExamAttemptsWithoutErrors,
                      int bestTimeExamPassingInSecondsInThisMonth,
                      int successfulTwentyAttemptsWithoutErrors) {
        this.passedExamOneSecondBeforeEnd = passedExamOneSecondBeforeEnd;
        this.passedExamFiveSecondBeforeEnd = passedExamFiveSecondBeforeEnd;
        this.passedExamInThirtySeconds = passedExamInThirtySeconds;
        this.passedExamInOneMinutes = passedExamInOneMinutes;
        this.passedExamInTwoMinutes = passedExamInTwoMinutes;
        this.passedExamInFourMinutes = passedExamInFourMinutes;
        this.passedExamInSixMinutes = passedExamInSixMinutes;
        this.bestTimeExamPassingInSeconds = bestTimeExamPassingInSeconds;
        this.successfulExamAttempts = successfulExamAttempts;
        this.successfulExamAttemptsWithoutErrors = successfulExamAttemptsWithoutErrors;
        this.bestTimeExamPassingInSecondsInThisMonth = bestTimeExamPassingInSecondsInThisMonth;
        this.successfulTwentyAttemptsWithoutErrors = successfulTwentyAttemptsWithoutErrors;
    }

    public int getBestTimeExamPassingInSeconds() {
        return bestTimeExamPassingInSeconds;
    }

    public void setPassedExamOneSecondBeforeEnd(int passedExamOneSecondBeforeEnd) {
        this.passedExamOneSecondBeforeEnd = passedExamOneSecondBeforeEnd;
    }

    public void setPassedExamFiveSecondBeforeEnd(int passedExamFiveSecondBeforeEnd) {
        this.passedExamFiveSecondBeforeEnd = passedExamFiveSecondBeforeEnd;
    }

    public void setPassedExamInThirtySeconds(int passedExamInThirtySeconds) {
        this.passedExamInThirtySeconds = passedExamInThirtySeconds;
    }

    public void setPassedExamInOneMinutes(int passedExamInOneMinutes) {
        this.passedExamInOneMinutes = passedExamInOneMinutes;
    }

    public void setPassedExamInTwoMinutes(int passedExamInTwoMinutes) {
        this.passedExamInTwoMinutes = passedExamInTwoMinutes;
    }

    public void setPassedExamInFourMinutes(int passedExamInFourMinutes) {
        this.passedExamInFourMinutes = passedExamInFourMinutes;
    }

    public void setPassedExamInSixMinutes(int passedExamInSixMinutes) {
        this.passedExamInSixMinutes = passedExamInSixMinutes;
    }

    public void setSuccessfulExamAttempts(int successfulExamAttempts) {
        this.successfulExamAttempts = successfulExamAttempts;
    }

    public void setSuccessfulExamAttemptsWithoutErrors(int successfulExamAttemptsWithoutErrors) {
        this.successfulExamAttemptsWithoutErrors = successfulExamAttemptsWithoutErrors;
    }

    public void setBestTimeExamPassingInSecondsInThisMonth(int bestTimeExamPassingInSecondsInThisMonth) {
        this.bestTimeExamPassingInSecondsInThisMonth = bestTimeExamPassingInSecondsInThisMonth;
    }

    public void setSuccessfulTwentyAttemptsWithoutErrors(int successfulTwentyAttemptsWithoutErrors) {
        this.successfulTwentyAttemptsWithoutErrors = successfulTwentyAttemptsWithoutErrors;
    }

    /**
     * Replaces the best time directly; only combineChanges applies the keep-the-minimum rule.
     */
    public void setBestTimeExamPassingInSeconds(int bestTimeExamPassingInSeconds) {
        this.bestTimeExamPassingInSeconds = bestTimeExamPassingInSeconds;
    }

    public int getSuccessfulExamAttempts() {
        return successfulExamAttempts;
    }

    public int getSuccessfulExamAttemptsWithoutErrors() {
        return successfulExamAttemptsWithoutErrors;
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

    public int getBestTimeExamPassingInSecondsInThisMonth() {
        return bestTimeExamPassingInSecondsInThisMonth;
    }

    public int getSuccessfulTwentyAttemptsWithoutErrors() {
        return successfulTwentyAttemptsWithoutErrors;
    }

    @Override
    public StatisticTypeEnum getType() {
        return StatisticTypeEnum.PASSED_TESTS;
    }

    @Override
    public boolean isHasChanges() {
        // Counters count as changes only when positive, best times only when below MAX_EXAM_TIME,
        // so a freshly constructed instance reports false.
        return  passedExamOneSecondBeforeEnd > 0 || passedExamFiveSecondBeforeEnd > 0
             || passedExamInThirtySeconds > 0 || passedExamInOneMinutes > 0
             || passedExamInTwoMinutes > 0 || passedExamInFourMinutes > 0
             || passedExamInSixMinutes > 0 || bestTimeExamPassingInSeconds < MAX_EXAM_TIME
             || successfulExamAttempts > 0 || successfulExamAttemptsWithoutErrors > 0
             || bestTimeExamPassingInSecondsInThisMonth < MAX_EXAM_TIME
             || successfulTwentyAttemptsWithoutErrors > 0;
    }

    @Override
    public boolean combineChanges(Statistics statistics) {
        // Returns false with nothing changed for null, for an argument with nothing to merge, or
        // for another Statistics type. Because isHasChanges is checked before the instanceof test,
        // an argument of any Statistics type is asked isHasChanges first.
        boolean hasChanges = false;
        if (statistics == null) return hasChanges;

        if (!statistics.isHasChanges()) return hasChanges;

        if (!(statistics instanceof PassedTestsStatistics)) {
            return hasChanges;
        }

        PassedTestsStatistics passedTestsStatistics = (PassedTestsStatistics) statistics;

        // All ten counters are added without any check, so an argument's zero or negative counts
        // are added too.
        passedExamOneSecondBeforeEnd += passedTestsStatistics.getPassedExamOneSecondBeforeEnd();
        passedExamFiveSecondBeforeEnd += passedTestsStatistics.getPassedExamFiveSecondBeforeEnd();
        passedExamInThirtySeconds += passedTestsStatistics.getPassedExamInThirtySeconds();
        passedExamInOneMinutes += passedTestsStatistics.getPassedExamInOneMinutes();
        passedExamInTwoMinutes += passedTestsStatistics.getPassedExamInTwoMinutes();
        passedExamInFourMinutes += passedTestsStatistics.getPassedExamInFourMinutes();
        passedExamInSixMinutes += passedTestsStatistics.getPassedExamInSixMinutes();
        successfulExamAttempts += passedTestsStatistics.getSuccessfulExamAttempts();
        successfulExamAttemptsWithoutErrors += passedTestsStatistics.getSuccessfulExamAttemptsWithoutErrors();
        successfulTwentyAttemptsWithoutErrors
                += passedTestsStatistics.getSuccessfulTwentyAttemptsWithoutErrors();

        // Sums the argument's own counters, not this object's totals; e.g. counters of 1 and 2
        // with the rest zero give 3, so the merge reports a change.
        final int totalPassedExamInTime
                = passedTestsStatistics.getPassedExamOneSecondBeforeEnd()
                + passedTestsStatistics.getPassedExamFiveSecondBeforeEnd()
                + passedTestsStatistics.getPassedExamInThirtySeconds()
                + passedTestsStatistics.getPassedExamInOneMinutes()
                + passedTestsStatistics.getPassedExamInTwoMinutes()
                + passedTestsStatistics.getPassedExamInFourMinutes()
                + passedTestsStatistics.getPassedExamInSixMinutes()
                + passedTestsStatistics.getSuccessfulExamAttempts()
                + passedTestsStatistics.getSuccessfulExamAttemptsWithoutErrors()
                + passedTestsStatistics.getSuccessfulTwentyAttemptsWithoutErrors();

        // Counters alone decide the result here; the best-time checks below can still set it to
        // true.
        hasChanges = totalPassedExamInTime > 0;

        // Keeps the lower time: if this best is 300 and the argument's is 250, it becomes 250 and
        // the call returns true. An argument best of 400 leaves 300, and with zero counters the
        // call then returns false even though the argument reported changes.
        if (bestTimeExamPassingInSeconds
                > passedTestsStatistics.getBestTimeExamPassingInSeconds()) {
            bestTimeExamPassingInSeconds
                    = passedTestsStatistics.getBestTimeExamPassingInSeconds();
            hasChanges = true;
        }

        // The monthly best follows the same minimum rule, separately from the all-time best, so
        // either one alone can make the call return true.
        if (bestTimeExamPassingInSecondsInThisMonth
                > passedTestsStatistics.getBestTimeExamPassingInSecondsInThisMonth()) {
            bestTimeExamPassingInSecondsInThisMonth
                    = passedTestsStatistics.getBestTimeExamPassingInSecondsInThisMonth();
            hasChanges = true;
        }

        return hasChanges;
    }

    @Override
    public String toString() {
        // The empty string is returned only if building the JSON throws; an instance holding only
        // default values gives "{}".
        String statisticString = "";

        try {

            JSONObject statisticJson = new JSONObject();

            // Each counter is written only when positive, so a zero count leaves no key and reads
            // back as zero.
            if (passedExamOneSecondBeforeEnd > 0) {
                statisticJson.put("peosbe", passedExamOneSecondBeforeEnd);
            }

            if (passedExamFiveSecondBeforeEnd > 0) {
                statisticJson.put("pefsbe", passedExamFiveSecondBeforeEnd);
            }

            if (passedExamInThirtySeconds > 0) {
                statisticJson.put("peits", passedExamInThirtySeconds);
            }

            if (passedExamInOneMinutes > 0) {
                statisticJson.put("peiom", passedExamInOneMinutes);
            }

            if (passedExamInTwoMinutes > 0) {
                statisticJson.put("peitm", passedExamInTwoMinutes);
            }

            if (passedExamInFourMinutes > 0) {
                statisticJson.put("peifm", passedExamInFourMinutes);
            }

            if (passedExamInSixMinutes > 0) {
                statisticJson.put("peism", passedExamInSixMinutes);
            }

            // Written only when below MAX_EXAM_TIME, matching isHasChanges, so a default best time
            // is left out and the JSON constructor restores it as MAX_EXAM_TIME.
            if (bestTimeExamPassingInSeconds < MAX_EXAM_TIME) {
                statisticJson.put("btep", bestTimeExamPassingInSeconds);
            }

            if (successfulExamAttempts > 0) {
                statisticJson.put("sea", successfulExamAttempts);
            }

            if (successfulExamAttemptsWithoutErrors > 0) {
                statisticJson.put("seawe", successfulExamAttemptsWithoutErrors);
            }

            if (bestTimeExamPassingInSecondsInThisMonth < MAX_EXAM_TIME) {
                statisticJson.put("btepitm", bestTimeExamPassingInSecondsInThisMonth);
            }

            if (successfulTwentyAttemptsWithoutErrors > 0) {
                statisticJson.put("stawe", successfulTwentyAttemptsWithoutErrors);
            }

            statisticString = statisticJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statisticString;
    }
}
