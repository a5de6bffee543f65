/*
 * A user's rating of a comment: none, dislike or like.
 */
package com.norbevan.ppdukraineexam.model;

public enum RateStatusEnum {
    NEUTRAL, DISLIKE, LIKE
}
