/*
 * Short JSON key names shared by all statistic types. UserStatistics merges every type into one
 * flat object, so these values must stay distinct across the whole interface, and currently they
 * are. Changing a value changes the stored format: strings saved under the old key are no longer
 * read for that field and load as zero.
 */
package com.norbevan.ppdukraineexam.model.statistics;

public interface UserStatisticsParams {
    String EXAM_ATTEMPTS = "ea";
    String TWENTY_ATTEMPTS = "ta";
    String SUCCESSFUL_EXAM_ATTEMPTS = "sea";
    String SUCCESSFUL_EXAM_ATTEMPTS_WITHOUT_ERRORS = "seawe";
    String SUCCESSFUL_TWENTY_ATTEMPTS_WITHOUT_ERRORS = "stawe";

    String PASSED_EXAM_IN_THIRTY_SECONDS = "peits";
    String PASSED_EXAM_IN_ONE_MINUTES = "peiom";
    String PASSED_EXAM_ONE_SECOND_BEFORE_END = "peosbe";
    String PASSED_EXAM_FIVE_SECOND_BEFORE_END = "pefsbe";
    String PASSED_EXAM_IN_TWO_MINUTES = "peitm";
    String PASSED_EXAM_IN_FOUR_MINUTES = "peifm";
    String PASSED_EXAM_IN_SIX_MINUTES = "peism";

    String TWENTY_FIVE_IN_ROW = "tfir";
    String EXAM_FIVE_IN_ROW = "efir";
    String TWENTY_SEVEN_IN_ROW = "tsir";
    String EXAM_SEVEN_IN_ROW = "esir";
    String TWENTY_TEN_IN_ROW = "ttir";
    String EXAM_TEN_IN_ROW = "etir";
    String TWENTY_FIFTEEN_IN_ROW = "tfifir";
    String EXAM_FIFTEEN_IN_ROW = "efifir";
    String TWENTY_EIGHTEEN_IN_ROW = "teir";
    String EXAM_EIGHTEEN_IN_ROW = "eeir";

    String RIGHT_EXAM_ANSWER_COUNT = "reac";
    String ERROR_EXAM_ANSWER_COUNT = "eeac";
    String RIGHT_TWENTY_ANSWER_COUNT = "rtac";
    String ERROR_TWENTY_ANSWER_COUNT = "etac";

    String NUMBER_SHARED_QUESTIONS = "nsq";
    String NUMBER_RATED_QUESTIONS = "nrq";

    String DONE_QUESTION_ID_LIST = "dqs";
    String ERROR_QUESTION_ID_LIST = "eqs";

    String BEST_TIME_EXAM_PASSING_IN_SECONDS = "btep";
    String BEST_TIME_EXAM_PASSING_IN_SECONDS_IN_THIS_MONTH = "btepitm";
    String TOTAL_TESTING_TIME_IN_SECONDS = "ttt";
    String TOTAL_TESTING_TIME_IN_SECONDS_IN_EXAM_MODE = "tttiem";

    String LINKED_SOCIAL_NETWORK_COUNT = "lsnc";
    String RATING_BEFORE_AND_AFTER = "rbaa";
}
