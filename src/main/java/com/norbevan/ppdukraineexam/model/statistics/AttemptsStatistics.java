/*
 * Holds two attempt counters, exam and "twenty", that are read from and written to a small JSON
 * object and merged by addition. The JSON constructor and toString share the keys "ea" and "ta".
 * toString writes only positive counts, and the constructor reads a missing key as zero, so a zero
 * count round-trips without a key.
 */
package com.norbevan.ppdukraineexam.model.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class AttemptsStatistics implements Statistics {

    private int examAttempts;
    private int twentyAttempts;

    public AttemptsStatistics() {

    }

    public AttemptsStatistics(int examAttempts, int twentyAttempts) {
        setup(examAttempts, twentyAttempts);
    }

    /**
     * Both fields start at zero, so a key missing from the JSON leaves that count at zero; getInt
     * throws JSONException if a present value is not numeric.
     */
    public AttemptsStatistics(JSONObject json) throws JSONException {
        examAttempts = 0;
        twentyAttempts = 0;

        if (json.has("ea")) {
            examAttempts = json.getInt("ea");
        }

        if (json.has("ta")) {
            twentyAttempts = json.getInt("ta");
        }
    }

    public void setup(int examAttempts, int twentyAttempts) {
        this.examAttempts = examAttempts;
        this.twentyAttempts = twentyAttempts;
    }

    public void setExamAttempts(int examAttempts) {
        this.examAttempts = examAttempts;
    }

    public void setTwentyAttempts(int twentyAttempts) {
        this.twentyAttempts = twentyAttempts;
    }

    public int getExamAttempts() {
        return examAttempts;
    }

    public int getTwentyAttempts() {
        return twentyAttempts;
    }

    @Override
    public boolean isHasChanges() {
        return examAttempts > 0 || twentyAttempts > 0;
    }

    @Override
    public StatisticTypeEnum getType() {
        return StatisticTypeEnum.ATTEMPTS;
    }

    @Override
    public boolean combineChanges(Statistics statistics) {
        // Returns false and leaves this object unchanged for null, for an argument with no
        // positive count, or for another Statistics type. Otherwise both counts are added, e.g. 2
        // and 1 plus 3 and 0 gives 5 and 1, and it returns true.
        if (statistics == null) return false;

        if (!statistics.isHasChanges()) return false;

        if (!(statistics instanceof AttemptsStatistics)) {
            return false;
        }

        AttemptsStatistics attemptsStatistics = (AttemptsStatistics) statistics;

        examAttempts += attemptsStatistics.getExamAttempts();
        twentyAttempts += attemptsStatistics.getTwentyAttempts();

        return true;
    }

    @Override
    public String toString() {
        // With no positive count the result is "{}"; the empty string is returned only if building
        // the JSON throws.
        String statisticString = "";

        try {

            JSONObject statisticJson = new JSONObject();

            if (examAttempts > 0) {
                statisticJson.put("ea", examAttempts);
            }

            if (twentyAttempts > 0) {
                statisticJson.put("ta", twentyAttempts);
            }

            statisticString = statisticJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statisticString;
    }
}
