/*
 * Ranking measure sent with rating requests: points or times.
 */
package com.norbevan.ppdukraineexam.view.rating;

public enum ValueTypeEnum {
    POINTS,
    TIMES
}
