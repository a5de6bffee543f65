/*
 * Period filter for rating requests: the whole history or month only.
 */
package com.norbevan.ppdukraineexam.view.rating;

public enum RangeEnum {
    TOTAL,
    MONTHLY
}
