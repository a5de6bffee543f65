/*
 * Groups one Statistics object per StatisticTypeEnum in a map and stores them all as a single flat
 * JSON string. Parsing hands the same JSON object to every statistic type, each picking out its
 * own keys. toString does the reverse by splicing each statistic's JSON body into one object. This
 * works because every type draws its keys from UserStatisticsParams, whose values do not collide.
 */
package com.norbevan.ppdukraineexam.model.statistics;

import com.norbevan.ppdukraineexam.Tools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatistics {
    private HashMap<StatisticTypeEnum, Statistics> statisticsHashMap = new HashMap<>();

    /**
     * Fills all five types with empty instances, so get never returns null for any enum value.
     */
    public UserStatistics(){
        statisticsHashMap.put(StatisticTypeEnum.ATTEMPTS, new AttemptsStatistics());
        statisticsHashMap.put(StatisticTypeEnum.PASSED_TESTS, new PassedTestsStatistics());
        statisticsHashMap.put(StatisticTypeEnum.QUESTIONS, new QuestionsStatistics());
        statisticsHashMap.put(StatisticTypeEnum.TESTING_TIME, new TestingTimeStatistics());
        statisticsHashMap.put(StatisticTypeEnum.OTHER, new OtherStatistics());
    }

    /**
     * Only the given types are present, and get returns null for the rest. If two arguments report
     * the same type, the later one replaces the earlier.
     */
    public UserStatistics(Statistics... param){
        for (Statistics statistics : param){
            statisticsHashMap.put(statistics.getType(), statistics);
        }
    }

    /**
     * Every statistic reads from the same object, which works because their keys differ. If
     * parsing or any constructor throws JSONException, all five types are reset to empty
     * instances, discarding any that were already built. The map is always fully populated
     * afterwards.
     */
    public UserStatistics(String param){
        AttemptsStatistics attemptsStatistics;
        PassedTestsStatistics passedTestsStatistics;
        QuestionsStatistics questionsStatistics;
        TestingTimeStatistics testingTimeStatistics;
        OtherStatistics otherStatistics;

        try {
            JSONObject jsonObject = new JSONObject(param);

            attemptsStatistics = new AttemptsStatistics(jsonObject);
            passedTestsStatistics = new PassedTestsStatistics(jsonObject);
            questionsStatistics = new QuestionsStatistics(jsonObject);
            testingTimeStatistics = new TestingTimeStatistics(jsonObject);
            otherStatistics = new OtherStatistics(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();

            attemptsStatistics = new AttemptsStatistics();
            passedTestsStatistics = new PassedTestsStatistics();
            questionsStatistics = new QuestionsStatistics();
            testingTimeStatistics = new TestingTimeStatistics();
            otherStatistics = new OtherStatistics();
        }

        statisticsHashMap.put(StatisticTypeEnum.ATTEMPTS, attemptsStatistics);
        statisticsHashMap.put(StatisticTypeEnum.PASSED_TESTS, passedTestsStatistics);
        statisticsHashMap.put(StatisticTypeEnum.QUESTIONS, questionsStatistics);
        statisticsHashMap.put(StatisticTypeEnum.TESTING_TIME, testingTimeStatistics);
        statisticsHashMap.put(StatisticTypeEnum.OTHER, otherStatistics);
    }

    /**
     * True as soon as any contained statistic reports changes.
     */
    public boolean isHasChanges(){
        for (Statistics statistics : statisticsHashMap.values()){
            if (statistics.isHasChanges()){
                return true;
            }
        }
        return false;
    }

    public Statistics get(StatisticTypeEnum type){
        return statisticsHashMap.get(type);
    }

    /**
     * Exposes the live map; changes made through it alter this object's state.
     */
    public HashMap<StatisticTypeEnum, Statistics> getStatisticsHashMap() {
        return statisticsHashMap;
    }

    /**
     * Each part is JSON such as {"ttt":5}; substring drops the first and last characters to leave
     * "ttt":5, and empty bodies from "{}" are skipped. The parts are joined with commas, the
     * trailing comma is removed, and the result is rewrapped in braces. Key order follows HashMap
     * iteration, which is unspecified, but JSON readers do not depend on it.
     */
    @Override
    public String toString() {
        String result = "";
        for (Statistics statistics : statisticsHashMap.values()){
            String jsonObjectParams = statistics.toString();
            String correctJsonObjectParams = jsonObjectParams.substring(1, jsonObjectParams.length() - 1);
            if (correctJsonObjectParams.length() > 0) {
                result += correctJsonObjectParams + ",";
            }
        }
        if (result.length() > 0) {
            result = Tools.removeLastSymbol(result);
        }
        return "{" + result + "}";
    }
}
