/*
 * Keeps two cumulative second counts, one overall and one for exam mode, and moves them to and
 * from JSON under two keys from UserStatisticsParams. Missing keys load as zero, and toString
 * writes only positive values. isHasChanges and combineChanges follow the same pattern as the
 * other statistic types: a merge adds the other object's values and reports whether it did.
 */
package com.norbevan.ppdukraineexam.model.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class TestingTimeStatistics implements Statistics {
    private int totalTestingTimeInSeconds = 0;

    private int totalTestingTimeInSecondsInExamMode = 0;

    public TestingTimeStatistics() {}

    /**
     * Delegates to setup so both constructors assign the fields in one place.
     */
    public TestingTimeStatistics(int totalTestingTimeInSeconds, int totalTestingTimeInSecondsInExamMode) {
        setup(totalTestingTimeInSeconds, totalTestingTimeInSecondsInExamMode);
    }

    /**
     * Each key is optional; an absent key leaves that counter at zero, and a non-integer value
     * throws JSONException to the caller.
     */
    public TestingTimeStatistics(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(TOTAL_TESTING_TIME_IN_SECONDS)) {
            totalTestingTimeInSeconds = jsonObject.getInt(TOTAL_TESTING_TIME_IN_SECONDS);
        }
        if (jsonObject.has(TOTAL_TESTING_TIME_IN_SECONDS_IN_EXAM_MODE)) {
            totalTestingTimeInSecondsInExamMode = jsonObject.getInt(TOTAL_TESTING_TIME_IN_SECONDS_IN_EXAM_MODE);
        }
    }

    public void setup(int totalTestingTimeInSeconds, int totalTestingTimeInSecondsInExamMode) {
        this.totalTestingTimeInSeconds = totalTestingTimeInSeconds;
        this.totalTestingTimeInSecondsInExamMode = totalTestingTimeInSecondsInExamMode;
    }

    public int getTotalTestingTimeInSeconds() {
        return totalTestingTimeInSeconds;
    }

    public void setTotalTestingTimeInSecondsInExamMode(int totalTestingTimeInSecondsInExamMode) {
        this.totalTestingTimeInSecondsInExamMode = totalTestingTimeInSecondsInExamMode;
    }

    public void setTotalTestingTimeInSeconds(int totalTestingTimeInSeconds) {
        this.totalTestingTimeInSeconds = totalTestingTimeInSeconds;
    }

    @Override
    public StatisticTypeEnum getType() {
        return StatisticTypeEnum.TESTING_TIME;
    }

    public int getTotalTestingTimeInSecondsInExamMode() {
        return totalTestingTimeInSecondsInExamMode;
    }

    /**
     * True when at least one total is positive; negative or zero totals alone count as no change.
     */
    @Override
    public boolean isHasChanges() {
        return totalTestingTimeInSeconds > 0 || totalTestingTimeInSecondsInExamMode > 0;
    }

    /**
     * Rejects null, empty or differently typed input with false. Otherwise it adds both totals,
     * e.g. 120 and 30 merged with 60 and 0 gives 180 and 30.
     */
    @Override
    public boolean combineChanges(Statistics statistics) {
        if (statistics == null){
            return false;
        }
        if (!statistics.isHasChanges()){
            return false;
        }
        if (!(statistics instanceof TestingTimeStatistics)){
            return false;
        }
        TestingTimeStatistics testingTimeStatistics = (TestingTimeStatistics)statistics;
        totalTestingTimeInSeconds += testingTimeStatistics.getTotalTestingTimeInSeconds();
        totalTestingTimeInSecondsInExamMode += testingTimeStatistics.getTotalTestingTimeInSecondsInExamMode();
        return true;
    }

    /**
     * Omits zero or negative totals, so a fresh instance gives "{}". That empty body is skipped
     * when UserStatistics joins the parts. A JSONException yields an empty string.
     */
    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (totalTestingTimeInSeconds > 0){
                jsonObject.put(TOTAL_TESTING_TIME_IN_SECONDS, totalTestingTimeInSeconds);
            }
            if (totalTestingTimeInSecondsInExamMode > 0){
                jsonObject.put(TOTAL_TESTING_TIME_IN_SECONDS_IN_EXAM_MODE, totalTestingTimeInSecondsInExamMode);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
