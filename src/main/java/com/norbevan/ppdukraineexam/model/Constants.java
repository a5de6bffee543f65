/*
 * Exam rules shared across the app: question count, allowed errors and time limits, plus a channel
 * address.
 */
package com.norbevan.ppdukraineexam.model;

public interface Constants {
    String TELEGRAM_CHANEL_URL = "https://t.me/example_channel";

    int EXAM_SIZE = 20;
    int EXAM_PASS_MAX_ERROR = 2;
    int MAX_EXAM_TIME = 1200;
    int MAX_EXAM_TIME_FOR_TEST = 10;
}
