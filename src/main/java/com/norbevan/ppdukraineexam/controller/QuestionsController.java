/*
 * Serves the loaded question bank to the screens. It offers lookup by id and counts of answered
 * and done questions, both overall and within the sections unlocked for the user's categories. It
 * also gives the share of a section open to non-PRO users and the bank's last update date. The
 * constructor loads the bank once into a list and an id map. Each count builds a fresh
 * UserStatisticsController, and category counts recompute the unlocked sections on every call.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.question.QuestionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionsController {

    /**
     * Null when the controller is built with false; the id map then stays empty, so lookups give
     * null or false, but the counts and getAllActiveQuestions need a loaded bank.
     */
    private List<QuestionData> questions;
    private Map<Integer, QuestionData> questionMap = new HashMap<>();

    public QuestionsController() {
        this(true);
    }

    /**
     * With false the question bank is not touched, for callers that only read its update time
     * (the splash screen asks before the bank type is known).
     */
    public QuestionsController(boolean isNeedToLoadQuestions) {
        if (isNeedToLoadQuestions) {
            questions = DataControllerHelper.getQuestions();
            for (QuestionData question : questions) {
                // A repeated id keeps the later question in the map, while the list keeps both.
                questionMap.put(question.getId(), question);
            }
        }
    }

    /**
     * All questions of the loaded bank.
     */
    public List<QuestionData> getAllActiveQuestions() {
        return questions;
    }

    public QuestionData getQuestion(int id) {
        return questionMap.get(id);
    }

    public boolean isLoadedQuestion(int id) {
        return questionMap.containsKey(id);
    }

    public int getTotalDoneQuestionsCount() {
        return getCount(questions, true);
    }

    public int getTotalAnsweredQuestionsCount() {
        return getCount(questions, false);
    }

    public int getTotalDoneQuestionsCountByCategories() {
        return getCount(getQuestionsByCategories(), true);
    }

    public int getTotalQuestionsCountByCategories() {
        return getQuestionsByCategories().size();
    }

    /**
     * The questions of the sections unlocked for the user's categories.
     */
    private List<QuestionData> getQuestionsByCategories() {
        Set<Integer> sectionIds = new SectionsController().getUnlockedSectionSet();
        List<QuestionData> result = new ArrayList<>();
        for (QuestionData question : questions) {
            if (sectionIds.contains(question.getSectionId())) {
                result.add(question);
            }
        }
        return result;
    }

    private int getCount(List<QuestionData> list, boolean isDone) {
        UserStatisticsController statisticsController = new UserStatisticsController();
        int count = 0;
        for (QuestionData question : list) {
            // isDone chooses the check; false counts answered questions instead.
            if (isDone ? statisticsController.isDone(question.getId()) : statisticsController.isAnswered(question.getId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * A non-PRO user gets 70% of a section's questions, rounded.
     */
    public int getUnlockedSize(int size) {
        // For example, 9 questions give 6.3, so 6 are open; 10 give 7; 0 gives 0.
        return MainActivity.getInstance().isProAccount() ? size : Math.round(size * 0.7f);
    }

    /**
     * The date of the bank's last update, null while none is known.
     */
    public String getQuestionBankLastUpdateTime() {
        int time = DataControllerHelper.getQuestionBankLastUpdateTime();
        // Zero from the helper means unknown; any other value is seconds, formatted as a date in
        // the device's zone.
        return time == 0 ? null : Tools.fromSecondsToString(time, "dd.MM.yyyy");
    }
}
