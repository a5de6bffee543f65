/*
 * Identifies each statistics group; used as the key in UserStatistics' map.
 */
package com.norbevan.ppdukraineexam.model.statistics;

public enum StatisticTypeEnum {
    ATTEMPTS,
    PASSED_TESTS,
    QUESTIONS,
    TESTING_TIME,
    OTHER
}
