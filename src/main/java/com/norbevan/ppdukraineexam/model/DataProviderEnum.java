/*
 * Keys for each kind of data provider, returned by DataProvider.getTypeEnum and carried in
 * SyncData to mark which provider a change belongs to.
 */
package com.norbevan.ppdukraineexam.model;

public enum DataProviderEnum {
    ACHIEVEMENTS,
    ACHIEVEMENT_STATISTICS,
    EXAM_SECTIONS_FOR_QUESTIONS,
    FAVORITES,
    LOCALE,
    QUESTIONS,
    REGIONS,
    SECTIONS,
    TOTAL_USERS_COUNT,
    USER,
    USER_QUESTIONS_CATEGORIES,
    USER_STATISTICS,
    SYNC,
    CITIES, DRIVING_SCHOOLS, LOCAL_PROPERTIES, REPAIR_MANUAL_PROMO, QUESTION_BANK_TYPE, QUESTION_BANK_LAST_UPDATE_TIME
}
