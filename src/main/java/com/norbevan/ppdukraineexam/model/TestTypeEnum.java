/*
 * Test modes: section learning, own mistakes, random, exam and favorites.
 */
package com.norbevan.ppdukraineexam.model;

public enum TestTypeEnum {
    LEARN_SECTION,
    MY_EXCEPTIONS,
    RANDOM,
    EXAM,
    FAVORITES
}
