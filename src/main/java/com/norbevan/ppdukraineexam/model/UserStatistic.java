/*
 * Tracks which question ids a user has done and which they have answered, as two separate sets
 * filled from QuestionData ids and queried by id.
 */
package com.norbevan.ppdukraineexam.model;

import com.norbevan.ppdukraineexam.model.question.QuestionData;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class UserStatistic implements Serializable {
    private Set<Integer> userDoneQuestionIdList;
    private Set<Integer> userAnsweredQuestionIdList;

    public UserStatistic() {
        userDoneQuestionIdList = new HashSet<>();
        userAnsweredQuestionIdList = new HashSet<>();
    }

    public boolean isDone(int id) {
        return userDoneQuestionIdList.contains(id);
    }

    /**
     * Returns false when the id was already present, so repeated calls never count a question
     * twice.
     */
    public boolean addDoneQuestion(QuestionData questionData) {
        return userDoneQuestionIdList.add(questionData.getId());
    }

    public boolean addAnsweredQuestion(QuestionData questionData) {
        return userAnsweredQuestionIdList.add(questionData.getId());
    }

    public boolean isAnswered(int id) {
        return userAnsweredQuestionIdList.contains(id);
    }
}
