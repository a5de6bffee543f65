/*
 * Holds a set of integer counters and two lists of question ids, and converts them to and from a
 * flat JSON object whose keys come from UserStatisticsParams. An instance starts empty, is loaded
 * from JSON, or is filled through setup or the setters. combineChanges then adds another
 * instance's counters into this one and merges its id lists, so an incoming id is added to one
 * list and removed from the other. isHasChanges reports whether any counter sum or list holds
 * data. toString writes only positive counters and non-empty lists, so a zeroed instance
 * serializes as "{}" and reads back as the same zero state.
 */
package com.norbevan.ppdukraineexam.model.statistics;

import com.norbevan.ppdukraineexam.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsStatistics implements Statistics {
    /**
     * The paired twenty and exam counters below start at zero. Each one is read, written and
     * summed under its own JSON key, independently of the others.
     */
    private int twentyFiveInRow = 0;
    private int examFiveInRow = 0;
    private int twentySevenInRow = 0;
    private int examSevenInRow = 0;
    private int twentyTenInRow = 0;
    private int examTenInRow = 0;
    private int twentyFifteenInRow = 0;
    private int examFifteenInRow = 0;
    private int twentyEighteenInRow = 0;
    private int examEighteenInRow = 0;
    private int rightExamAnswerCount = 0;
    private int errorExamAnswerCount = 0;
    private int rightTwentyAnswerCount = 0;
    private int errorTwentyAnswerCount = 0;
    private int numberSharedQuestions = 0;
    private int numberRatedQuestions = 0;
    /**
     * Ids collected by combineChanges. Both lists start empty rather than null, because
     * combineChanges and toString call methods on them directly.
     */
    private List<Integer> doneQuestionIdList = new ArrayList<>();
    private List<Integer> errorQuestionIdList = new ArrayList<>();

    /**
     * Leaves every counter at zero and both lists empty, so isHasChanges is false until something
     * is set or merged in.
     */
    public QuestionsStatistics(){

    }

    /**
     * Reads each field only when its key is present, so a missing key keeps the zero or empty-list
     * default. Because toString omits zero values, a round trip restores the same state. A key
     * that is present but holds a non-integer makes getInt throw JSONException out of the
     * constructor, and UserStatistics catches that. The object may hold keys of other statistic
     * types too; they are ignored here.
     */
    public QuestionsStatistics(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(TWENTY_FIVE_IN_ROW)){
            twentyFiveInRow = jsonObject.getInt(TWENTY_FIVE_IN_ROW);
        }

        if (jsonObject.has(EXAM_FIVE_IN_ROW)){
            examFiveInRow = jsonObject.getInt(EXAM_FIVE_IN_ROW);
        }

        if (jsonObject.has(TWENTY_SEVEN_IN_ROW)){
            twentySevenInRow = jsonObject.getInt(TWENTY_SEVEN_IN_ROW);
        }

        if (jsonObject.has(EXAM_SEVEN_IN_ROW)){
            examSevenInRow = jsonObject.getInt(EXAM_SEVEN_IN_ROW);
        }

        if (jsonObject.has(TWENTY_TEN_IN_ROW)){
            twentyTenInRow = jsonObject.getInt(TWENTY_TEN_IN_ROW);
        }

        if (jsonObject.has(EXAM_TEN_IN_ROW)){
            examTenInRow = jsonObject.getInt(EXAM_TEN_IN_ROW);
        }

        if (jsonObject.has(TWENTY_FIFTEEN_IN_ROW)){
            twentyFifteenInRow = jsonObject.getInt(TWENTY_FIFTEEN_IN_ROW);
        }

        if (jsonObject.has(EXAM_FIFTEEN_IN_ROW)){
            examFifteenInRow = jsonObject.getInt(EXAM_FIFTEEN_IN_ROW);
        }

        if (jsonObject.has(TWENTY_EIGHTEEN_IN_ROW)){
            twentyEighteenInRow = jsonObject.getInt(TWENTY_EIGHTEEN_IN_ROW);
        }

        if (jsonObject.has(EXAM_EIGHTEEN_IN_ROW)){
            examEighteenInRow = jsonObject.getInt(EXAM_EIGHTEEN_IN_ROW);
        }

        if (jsonObject.has(RIGHT_EXAM_ANSWER_COUNT)){
            rightExamAnswerCount = jsonObject.getInt(RIGHT_EXAM_ANSWER_COUNT);
        }

        if (jsonObject.has(ERROR_EXAM_ANSWER_COUNT)){
            errorExamAnswerCount = jsonObject.getInt(ERROR_EXAM_ANSWER_COUNT);
        }

        if (jsonObject.has(RIGHT_TWENTY_ANSWER_COUNT)){
            rightTwentyAnswerCount = jsonObject.getInt(RIGHT_TWENTY_ANSWER_COUNT);
        }

        if (jsonObject.has(ERROR_TWENTY_ANSWER_COUNT)){
            errorTwentyAnswerCount = jsonObject.getInt(ERROR_TWENTY_ANSWER_COUNT);
        }

        if (jsonObject.has(NUMBER_SHARED_QUESTIONS)){
            numberSharedQuestions = jsonObject.getInt(NUMBER_SHARED_QUESTIONS);
        }

        if (jsonObject.has(NUMBER_RATED_QUESTIONS)){
            numberRatedQuestions = jsonObject.getInt(NUMBER_RATED_QUESTIONS);
        }

        // The list is fetched with getString and converted by Tools.parseData, which replaces the
        // default empty list with whatever that helper returns.
        if (jsonObject.has(DONE_QUESTION_ID_LIST)){
            doneQuestionIdList = Tools.parseData(jsonObject.getString(DONE_QUESTION_ID_LIST));
        }

        if (jsonObject.has(ERROR_QUESTION_ID_LIST)){
            errorQuestionIdList = Tools.parseData(jsonObject.getString(ERROR_QUESTION_ID_LIST));
        }
    }

    /**
     * Overwrites every field in one call. The two list arguments are stored by reference, so later
     * changes the caller makes to those lists are seen here, and combineChanges will modify them.
     */
    public void setup(int twentyFiveInRow, int examFiveInRow, int twentySevenInRow, int examSevenInRow, int twentyTenInRow, int examTenInRow, int twentyFifteenInRow, int examFifteenInRow, int twentyEighteenInRow, int examEighteenInRow, int rightExamAnswerCount, int errorExamAnswerCount, int rightTwentyAnswerCount, int errorTwentyAnswerCount, int numberSharedQuestions, int numberRatedQuestions, List<Integer> doneQuestionIdList, List<Integer> errorQuestionIdList) {
        this.twentyFiveInRow = twentyFiveInRow;
        this.examFiveInRow = examFiveInRow;
        this.twentySevenInRow = twentySevenInRow;
        this.examSevenInRow = examSevenInRow;
        this.twentyTenInRow = twentyTenInRow;
        this.examTenInRow = examTenInRow;
        this.twentyFifteenInRow = twentyFifteenInRow;
        this.examFifteenInRow = examFifteenInRow;
        this.twentyEighteenInRow = twentyEighteenInRow;
        this.examEighteenInRow = examEighteenInRow;
        this.rightExamAnswerCount = rightExamAnswerCount;
        this.errorExamAnswerCount = errorExamAnswerCount;
        this.rightTwentyAnswerCount = rightTwentyAnswerCount;
        this.errorTwentyAnswerCount = errorTwentyAnswerCount;
        this.numberSharedQuestions = numberSharedQuestions;
        this.numberRatedQuestions = numberRatedQuestions;
        this.doneQuestionIdList = doneQuestionIdList;
        this.errorQuestionIdList = errorQuestionIdList;
    }

    public void setTwentyFiveInRow(int twentyFiveInRow) {
        this.twentyFiveInRow = twentyFiveInRow;
    }

    public void setExamFiveInRow(int examFiveInRow) {
        this.examFiveInRow = examFiveInRow;
    }

    public void setTwentySevenInRow(int twentySevenInRow) {
        this.twentySevenInRow = twentySevenInRow;
    }

    public void setExamSevenInRow(int examSevenInRow) {
        this.examSevenInRow = examSevenInRow;
    }

    public void setTwentyTenInRow(int twentyTenInRow) {
        this.twentyTenInRow = twentyTenInRow;
    }

    public void setExamTenInRow(int examTenInRow) {
        this.examTenInRow = examTenInRow;
    }

    public void setTwentyFifteenInRow(int twentyFifteenInRow) {
        this.twentyFifteenInRow = twentyFifteenInRow;
    }

    public void setExamFifteenInRow(int examFifteenInRow) {
        this.examFifteenInRow = examFifteenInRow;
    }

    public void setTwentyEighteenInRow(int twentyEighteenInRow) {
        this.twentyEighteenInRow = twentyEighteenInRow;
    }

    public void setExamEighteenInRow(int examEighteenInRow) {
        this.examEighteenInRow = examEighteenInRow;
    }

    public void setRightExamAnswerCount(int rightExamAnswerCount) {
        this.rightExamAnswerCount = rightExamAnswerCount;
    }

    public void setErrorExamAnswerCount(int errorExamAnswerCount) {
        this.errorExamAnswerCount = errorExamAnswerCount;
    }

    public void setRightTwentyAnswerCount(int rightTwentyAnswerCount) {
        this.rightTwentyAnswerCount = rightTwentyAnswerCount;
    }

    public void setErrorTwentyAnswerCount(int errorTwentyAnswerCount) {
        this.errorTwentyAnswerCount = errorTwentyAnswerCount;
    }

    /**
     * Stores the reference as given; a null here is tolerated by isHasChanges but not by
     * combineChanges or toString, which call methods on this list.
     */
    public void setDoneQuestionIdList(List<Integer> doneQuestionIdList) {
        this.doneQuestionIdList = doneQuestionIdList;
    }

    public void setErrorQuestionIdList(List<Integer> errorQuestionIdList) {
        this.errorQuestionIdList = errorQuestionIdList;
    }

    public int getRightExamAnswerCount() {
        return rightExamAnswerCount;
    }

    /**
     * Returns the live list, not a copy; combineChanges iterates the other instance's list through
     * this getter.
     */
    public List<Integer> getDoneQuestionIdList() {
        return doneQuestionIdList;
    }

    public List<Integer> getErrorQuestionIdList() {
        return errorQuestionIdList;
    }

    public int getTwentyFiveInRow() {
        return twentyFiveInRow;
    }

    public int getExamFiveInRow() {
        return examFiveInRow;
    }

    public int getTwentySevenInRow() {
        return twentySevenInRow;
    }

    public int getExamSevenInRow() {
        return examSevenInRow;
    }

    public int getTwentyTenInRow() {
        return twentyTenInRow;
    }

    public int getExamTenInRow() {
        return examTenInRow;
    }

    public int getTwentyFifteenInRow() {
        return twentyFifteenInRow;
    }

    public int getExamFifteenInRow() {
        return examFifteenInRow;
    }

    public int getTwentyEighteenInRow() {
        return twentyEighteenInRow;
    }

    public int getExamEighteenInRow() {
        return examEighteenInRow;
    }

    public int getNumberSharedQuestions() {
        return numberSharedQuestions;
    }

    public int getNumberRatedQuestions() {
        return numberRatedQuestions;
    }

    public int getErrorExamAnswerCount() {
        return errorExamAnswerCount;
    }

    public int getRightTwentyAnswerCount() {
        return rightTwentyAnswerCount;
    }

    public int getErrorTwentyAnswerCount() {
        return errorTwentyAnswerCount;
    }

    @Override
    public StatisticTypeEnum getType() {
        return StatisticTypeEnum.QUESTIONS;
    }

    /**
     * Answers false only when the sum of all sixteen counters is zero or less and both lists are
     * null or empty. For example, all counters 0 with done list [3] gives true, and a single
     * counter of 2 with empty lists gives true.
     */
    @Override
    public boolean isHasChanges() {
        int value = twentyFiveInRow +
                examFiveInRow +
                twentySevenInRow +
                examSevenInRow +
                twentyTenInRow +
                examTenInRow +
                twentyFifteenInRow +
                examFifteenInRow +
                twentyEighteenInRow +
                examEighteenInRow +
                rightExamAnswerCount +
                errorExamAnswerCount +
                rightTwentyAnswerCount +
                errorTwentyAnswerCount +
                numberSharedQuestions +
                numberRatedQuestions;
        // A null list counts as empty here, so this check does not fail when a list was set to
        // null.
        if (value <= 0 && (doneQuestionIdList == null || doneQuestionIdList.size() <= 0) && (errorQuestionIdList == null || errorQuestionIdList.size() <= 0)){
            return false;
        }
        return true;
    }

    /**
     * Merges another QuestionsStatistics into this one and returns true only when it did so. Null
     * input, input without changes, or input of another Statistics type returns false and leaves
     * this object untouched. Counters are added field by field. The other object's done ids are
     * processed before its error ids. For example, with this done [1], error [2], and other done
     * [2], error [1]: after the first loop done is [1,2] and error is []; after the second, done
     * is [2] and error is [1].
     */
    @Override
    public boolean combineChanges(Statistics statistics) {
        if (statistics == null){
            return false;
        }
        // Checked before the type test, so even a QuestionsStatistics with nothing in it is
        // rejected and false is returned.
        if (!statistics.isHasChanges()){
            return false;
        }
        if (!(statistics instanceof QuestionsStatistics)){
            return false;
        }
        QuestionsStatistics questionsStatistics = (QuestionsStatistics)statistics;
        // Plain int addition, so each counter keeps growing with every merge; no counter is reset
        // or capped here.
        twentyFiveInRow += questionsStatistics.getTwentyFiveInRow();
        examFiveInRow += questionsStatistics.getExamFiveInRow();
        twentySevenInRow += questionsStatistics.getTwentySevenInRow();
        examSevenInRow += questionsStatistics.getExamSevenInRow();
        twentyTenInRow += questionsStatistics.getTwentyTenInRow();
        examTenInRow += questionsStatistics.getExamTenInRow();
        twentyFifteenInRow += questionsStatistics.getTwentyFifteenInRow();
        examFifteenInRow += questionsStatistics.getExamFifteenInRow();
        twentyEighteenInRow += questionsStatistics.getTwentyEighteenInRow();
        examEighteenInRow += questionsStatistics.getExamEighteenInRow();
        rightExamAnswerCount += questionsStatistics.getRightExamAnswerCount();
        errorExamAnswerCount += questionsStatistics.getErrorExamAnswerCount();
        rightTwentyAnswerCount += questionsStatistics.getRightTwentyAnswerCount();
        errorTwentyAnswerCount += questionsStatistics.getErrorTwentyAnswerCount();
        numberSharedQuestions += questionsStatistics.getNumberSharedQuestions();
        numberRatedQuestions += questionsStatistics.getNumberRatedQuestions();

        // A done id from the other object is appended once, without duplicating an existing entry.
        // It is then taken out of this error list.
        if (questionsStatistics.getDoneQuestionIdList() != null) {
            for (Integer questionId : questionsStatistics.getDoneQuestionIdList()){
                if (!doneQuestionIdList.contains(questionId)){
                    doneQuestionIdList.add(questionId);
                }
                if (errorQuestionIdList.contains(questionId)){
                    // questionId is an Integer, so List.remove(Object) is chosen and the matching
                    // value is removed. An int here would call remove(int) and remove by position
                    // instead.
                    errorQuestionIdList.remove(questionId);
                }
            }
        }

        // Runs after the done loop. If an id appears in both of the other object's lists, it ends
        // in this error list and not in the done list.
        if (questionsStatistics.getErrorQuestionIdList() != null) {
            for (Integer questionId : questionsStatistics.getErrorQuestionIdList()){
                if (doneQuestionIdList.contains(questionId)){
                    doneQuestionIdList.remove(questionId);
                }
                if (!errorQuestionIdList.contains(questionId)){
                    errorQuestionIdList.add(questionId);
                }
            }
        }

        return true;
    }

    /**
     * Builds a JSON object holding only counters greater than zero and non-empty lists, so missing
     * keys mean zero or empty to the constructor. UserStatistics strips the outer braces of this
     * result and concatenates it with the other types' output.
     */
    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (twentyFiveInRow > 0){
                jsonObject.put(TWENTY_FIVE_IN_ROW, twentyFiveInRow);
            }
            if (examFiveInRow > 0){
                jsonObject.put(EXAM_FIVE_IN_ROW, examFiveInRow);
            }
            if (twentySevenInRow > 0){
                jsonObject.put(TWENTY_SEVEN_IN_ROW, twentySevenInRow);
            }
            if (examSevenInRow > 0){
                jsonObject.put(EXAM_SEVEN_IN_ROW, examSevenInRow);
            }
            if (twentyTenInRow > 0){
                jsonObject.put(TWENTY_TEN_IN_ROW, twentyTenInRow);
            }
            if (examTenInRow > 0){
                jsonObject.put(EXAM_TEN_IN_ROW, examTenInRow);
            }
            if (twentyFifteenInRow > 0){
                jsonObject.put(TWENTY_FIFTEEN_IN_ROW, twentyFifteenInRow);
            }
            if (examFifteenInRow > 0){
                jsonObject.put(EXAM_FIFTEEN_IN_ROW, examFifteenInRow);
            }
            if (twentyEighteenInRow > 0){
                jsonObject.put(TWENTY_EIGHTEEN_IN_ROW, twentyEighteenInRow);
            }
            if (examEighteenInRow > 0){
                jsonObject.put(EXAM_EIGHTEEN_IN_ROW, examEighteenInRow);
            }
            if (rightExamAnswerCount > 0){
                jsonObject.put(RIGHT_EXAM_ANSWER_COUNT, rightExamAnswerCount);
            }
            if (errorExamAnswerCount > 0){
                jsonObject.put(ERROR_EXAM_ANSWER_COUNT, errorExamAnswerCount);
            }
            if (rightTwentyAnswerCount > 0){
                jsonObject.put(RIGHT_TWENTY_ANSWER_COUNT, rightTwentyAnswerCount);
            }
            if (errorTwentyAnswerCount > 0){
                jsonObject.put(ERROR_TWENTY_ANSWER_COUNT, errorTwentyAnswerCount);
            }
            if (numberSharedQuestions > 0){
                jsonObject.put(NUMBER_SHARED_QUESTIONS, numberSharedQuestions);
            }
            if (numberRatedQuestions > 0){
                jsonObject.put(NUMBER_RATED_QUESTIONS, numberRatedQuestions);
            }
            // The array is built by parsing List.toString, e.g. [4, 7] becomes the JSON array
            // [4,7]; this relies on Integer elements printing as plain numbers.
            if (doneQuestionIdList.size() > 0){
                jsonObject.put(DONE_QUESTION_ID_LIST, new JSONArray(doneQuestionIdList.toString()));
            }
            if (errorQuestionIdList.size() > 0){
                jsonObject.put(ERROR_QUESTION_ID_LIST, new JSONArray(errorQuestionIdList.toString()));
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the method falls through to return
            // an empty string instead of JSON.
            e.printStackTrace();
        }
        return "";
    }
}
