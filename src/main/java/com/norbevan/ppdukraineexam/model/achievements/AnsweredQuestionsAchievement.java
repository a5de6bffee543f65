/*
 * Counts 1 once the user's question total reaches the number of active questions, and 0 before
 * that.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.QuestionsController;

import org.json.JSONObject;

public class AnsweredQuestionsAchievement extends Achievement {

    public AnsweredQuestionsAchievement(JSONObject dbObject) {
        super(dbObject);
    }

    @Override
    public String getProgressString() {
        return countDone + "/" + countToDone;
    }

    @Override
    public void calculateCountDone() {
        QuestionsController questionsController = new QuestionsController();
        int allCount = questionsController.getAllActiveQuestions().size();

        // This id compares the done count and every other id the answered count; as countDone is
        // only 0 or 1, counting can finish it only when countToDone is 1 or less.
        if (id.equals("questions-answered-all-correct")) {
            countDone = (questionsController.getTotalDoneQuestionsCount() >= allCount) ? 1 : 0;
        } else {
            countDone = (questionsController.getTotalAnsweredQuestionsCount() >= allCount) ? 1 : 0;
        }
    }
}
