/*
 * JSON field names read from each achievement record; TYPE is read only by AchievementFactory and
 * the rest by the Achievement constructor.
 */
package com.norbevan.ppdukraineexam.model.achievements;

public interface AchievementKeys {
    String ID = "id";
    String TYPE = "type";
    String TITLE = "title";
    String CONDITION = "condition";
    String DESCRIPTION = "description";
    String POINTS = "points";
    String COUNT_TO_DONE = "countToDone";
    String IS_REPEATABLE = "isRepeatable";
    String IS_CAN_BE_OFFLINE = "isCanBeOffline";
    String DONE_IMAGE_SRC = "doneImageSrc";
    String IS_ACTIVE = "isActive";
}
