/*
 * Four insurance choices: none, either of two kinds, or both combined.
 */
package com.norbevan.ppdukraineexam.model;

public enum InsuranceEnum {
    NO,
    OSAGO,
    KASKO,
    OSAGO_WITH_KASKO;
}
