/*
 * Builds per-section progress figures from the question bank and the user's statistics. It also
 * counts the sections that reach 70 in mistake-work mode. The list is rebuilt on every call,
 * scanning all questions once per section.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.model.SectionStatistic;
import com.norbevan.ppdukraineexam.model.question.QuestionData;

import java.util.ArrayList;
import java.util.List;

public class SectionStatisticsController {

    /**
     * One entry per section, in section order: its loaded questions, how many of them were
     * answered and how many are done.
     */
    public List<SectionStatistic> createSectionStatisticList() {
        List<QuestionData> questions = DataControllerHelper.getQuestions();
        UserStatisticsController statisticsController = new UserStatisticsController();
        List<SectionStatistic> result = new ArrayList<>();
        for (Section section : DataControllerHelper.getSections()) {
            // A section with no loaded questions still gets an entry with all counts 0.
            int count = 0, answered = 0, done = 0;
            for (QuestionData question : questions) {
                if (question.getSectionId() == section.getId()) {
                    count++;
                    // Answered and done are checked separately, so one question may add to both.
                    if (statisticsController.isAnswered(question.getId())) {
                        answered++;
                    }
                    if (statisticsController.isDone(question.getId())) {
                        done++;
                    }
                }
            }
            result.add(new SectionStatistic(section, count, answered, done));
        }
        return result;
    }

    /**
     * Sections that are green in the work on mistakes: at least 70% of the answered questions done.
     */
    public int getWorkOnExceptionsGreenChapterCount() {
        int count = 0;
        for (SectionStatistic statistic : createSectionStatisticList()) {
            // A value of exactly 70 counts as green.
            if (statistic.getProgressToMyExceptionsMode() >= 70) {
                count++;
            }
        }
        return count;
    }
}
