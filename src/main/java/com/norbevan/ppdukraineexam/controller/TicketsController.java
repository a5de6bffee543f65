/*
 * Builds the question lists (tickets) the user works through, taken from the loaded questions in
 * DataControllerHelper. Random tickets draw one question per slot of the user's categories,
 * favorite tickets look questions up by id, and section tickets filter by section. For mistakes,
 * section tickets also filter by UserStatisticsController's answered and done flags. Each builder
 * calls setupIndex() last, after every add, shuffle or crop.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.Constants;
import com.norbevan.ppdukraineexam.model.SelectedSection;
import com.norbevan.ppdukraineexam.model.TicketData;
import com.norbevan.ppdukraineexam.model.question.QuestionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TicketsController {

    /**
     * One generator for the controller's life, reused for every draw.
     */
    private Random random = new Random();

    /**
     * The exam (and random) ticket: one random question for each slot of the user's categories in
     * json/exam_sections_for_questions.json, from the sections the slot lists, never twice the
     * same question; at most Constants.EXAM_SIZE questions. Empty for an unknown combination.
     */
    public TicketData createRandomTicket() {
        TicketData ticket = new TicketData(1);
        List<String> slots = new SectionsController().getSectionIdListByCategories(DataControllerHelper.getUserQuestionsCategories());
        if (slots != null) {
            List<QuestionData> questions = DataControllerHelper.getQuestions();
            for (String slot : slots) {
                // Spaces are removed first, so a slot such as "3; 4" becomes ["3", "4"]; section
                // ids are compared as text.
                List<String> sectionIds = Arrays.asList(slot.replace(" ", "").split(";"));
                List<QuestionData> candidates = new ArrayList<>();
                for (QuestionData question : questions) {
                    // Skipping questions already drawn keeps a question shared by two slots from
                    // appearing twice.
                    if (sectionIds.contains(String.valueOf(question.getSectionId())) && !ticket.getQuestions().contains(question)) {
                        candidates.add(question);
                    }
                }
                // A slot whose sections have no unused question adds nothing, so the ticket can
                // come out shorter than its slots.
                if (!candidates.isEmpty()) {
                    ticket.addQuestion(candidates.get(random.nextInt(candidates.size())));
                }
            }
        }
        if (ticket.getSize() > Constants.EXAM_SIZE) {
            ticket.cropQuestions(Constants.EXAM_SIZE);
        }
        ticket.setupIndex();
        return ticket;
    }

    /**
     * The loaded questions among the favorite ids, in the ids' order.
     */
    public TicketData createTicket(List favoriteIds) {
        QuestionsController questionsController = new QuestionsController();
        TicketData ticket = new TicketData(1);
        for (Object id : favoriteIds) {
            // Each id must be an Integer or the cast throws; ids with no loaded question are
            // skipped.
            QuestionData question = questionsController.getQuestion((Integer) id);
            if (question != null) {
                ticket.addQuestion(question);
            }
        }
        ticket.setupIndex();
        return ticket;
    }

    /**
     * All questions of the section, shuffled when the section asks for it.
     */
    public TicketData createTicket(SelectedSection section) {
        return createSectionTicket(section, false);
    }

    /**
     * The section's mistakes: questions answered but not done.
     */
    public TicketData getExceptionsTicket(SelectedSection section) {
        return createSectionTicket(section, true);
    }

    private TicketData createSectionTicket(SelectedSection section, boolean isOnlyExceptions) {
        UserStatisticsController statisticsController = new UserStatisticsController();
        TicketData ticket = new TicketData(1);
        for (QuestionData question : DataControllerHelper.getQuestions()) {
            // && binds tighter than ||, so every question of the section passes when
            // isOnlyExceptions is false; otherwise only questions answered and not done pass.
            if (question.getSectionId() == section.getId() && (!isOnlyExceptions
                    || statisticsController.isAnswered(question.getId()) && !statisticsController.isDone(question.getId()))) {
                ticket.addQuestion(question);
            }
        }
        if (section.isUseShuffle()) {
            ticket.shuffleQuestions();
        }
        ticket.setupIndex();
        return ticket;
    }
}
