/*
 * Pairs a question with the option indexes a user chose and judges that choice against the
 * question.
 */
package com.norbevan.ppdukraineexam.model;

import com.norbevan.ppdukraineexam.model.question.QuestionData;

import java.io.Serializable;
import java.util.List;

public class UserAnswerData implements Serializable {

    private QuestionData questionData;
    private String answerOption;
    /**
     * Option indexes chosen by the user; getAnswerIndex and isEquals read only the first one.
     */
    private List<Integer> answer;

    public UserAnswerData(List<Integer> answer, QuestionData questionData) {
        this.answer = answer;
        setQuestionData(questionData);
    }

    /**
     * True when questionData.isRight accepts every chosen index; it stops at the first rejected
     * one, and an empty list yields true because the loop never runs.
     */
    public boolean isCorrect() {
        boolean isAllRight = true;
        for (Integer index : answer) {
            if (!questionData.isRight(index)) {
                isAllRight = false;
                break;
            }
        }
        return isAllRight;
    }

    public String getAnswerOption() {
        return answerOption;
    }

    /**
     * answerOption stays null until this setter runs, as the constructor does not set it.
     */
    public void setAnswerOption(String answerOption) {
        this.answerOption = answerOption;
    }

    public void setAnswer(List<Integer> answer) {
        this.answer = answer;
    }

    public QuestionData getQuestionData() {
        return questionData;
    }

    public void setQuestionData(QuestionData questionData) {
        this.questionData = questionData;
    }

    /**
     * Throws IndexOutOfBoundsException when the answer list is empty.
     */
    public int getAnswerIndex() {
        return answer.get(0);
    }

    public boolean isEquals(int index) {
        return getAnswerIndex() == index;
    }
}
