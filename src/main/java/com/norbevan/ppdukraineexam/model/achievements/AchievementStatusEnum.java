/*
 * Stored achievement states; any value makes isDone true, and only OPENED_LETTER stops isNew.
 */
package com.norbevan.ppdukraineexam.model.achievements;

public enum AchievementStatusEnum {
    DONE, WATCHED, OPENED_LETTER
}
