/*
 * Checks how TicketsController builds tickets. Random exam tickets draw from per-slot section
 * lists keyed by the user's categories. Section tickets come in order or shuffled. There are also
 * mistakes tickets and tickets built from an id list. Questions come from AppHost.giveQuestions.
 * answer, which SectionStatisticsControllerTest also uses, seeds the user statistics the way a
 * finished test does.
 */
package com.norbevan.ppdukraineexam.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.model.CategoryEnum;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.SelectedSection;
import com.norbevan.ppdukraineexam.model.TicketData;
import com.norbevan.ppdukraineexam.model.statistics.QuestionsStatistics;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TicketsControllerTest {

    /** Records answers as a finished test does on the device: done (right) and error ids into the user statistics. */
    static void answer(List<Integer> done, List<Integer> errors) {
        // delta holds only these answers. Passing it to updateDataOnLocal merges it into the
        // stored statistics rather than replacing them, and repeated calls rely on that: a later
        // done answer removes an earlier error.
        UserStatistics delta = new UserStatistics();
        // The question statistics are reached through a controller over delta, so the setters
        // below fill delta itself.
        QuestionsStatistics questions = new UserStatisticsController(delta).getQuestionsStatistics();
        questions.setDoneQuestionIdList(new ArrayList<>(done));
        questions.setErrorQuestionIdList(new ArrayList<>(errors));
        DataController.getInstance().updateDataOnLocal(DataProviderEnum.USER_STATISTICS, delta);
    }

    /**
     * Also asserts that each question's number equals its position, so every caller checks the
     * numbering 0..size−1.
     */
    private static List<Integer> ids(TicketData ticket) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < ticket.getSize(); i++) {
            assertEquals(i, ticket.getQuestion(i).getQuestionNumber());
            ids.add(ticket.getQuestion(i).getId());
        }
        return ids;
    }

    @Test
    public void examTicketTakesOneQuestionPerSlotOfTheUsersCategories() {
        AppHost.startHome();
        AppHost.giveQuestions(1, 8, 5);
        // Each slot is a ';'-separated list of section ids allowed at that position. The user's
        // default categories give 20 slots.
        List<String> slots = new SectionsController().getSectionIdListByCategories(DataControllerHelper.getUserQuestionsCategories());
        assertEquals(20, slots.size());
        // Over 30 random tickets, each must hold 20 distinct ids, and question i must come from
        // one of slot i's sections. The assertion message names the slot and the section.
        for (int n = 0; n < 30; n++) {
            TicketData ticket = new TicketsController().createRandomTicket();
            assertEquals(20, new HashSet<>(ids(ticket)).size());
            for (int i = 0; i < 20; i++) {
                String section = String.valueOf(ticket.getQuestion(i).getSectionId());
                assertTrue(slots.get(i) + " " + section, Arrays.asList(slots.get(i).split(";")).contains(section));
            }
        }

        // one question per section: slots sharing a section stay short rather than repeat one
        DataControllerHelper.getQuestions().clear();
        AppHost.giveQuestions(1, 8, 1);
        Set<Integer> few = new HashSet<>(ids(new TicketsController().createRandomTicket()));
        // The expected set is the first question of each of sections 1 to 8.
        assertEquals(new HashSet<>(Arrays.asList(101, 201, 301, 401, 501, 601, 701, 801)), few);

        // more slots than an exam holds: cut to 20
        DataControllerHelper.getQuestions().clear();
        AppHost.giveQuestions(1, 8, 5);
        List<String> many = new ArrayList<>(slots);
        many.addAll(slots);
        // "A,T" is the comma-joined category list. Saving categories A and T makes the controller
        // look up this doubled list of 40 slots, which is cut to 20.
        DataControllerHelper.getExamSectionsForQuestions().put("A,T", many);
        DataController.getInstance().saveDataToLocal(DataProviderEnum.USER_QUESTIONS_CATEGORIES,
                new ArrayList<>(Arrays.asList(CategoryEnum.A, CategoryEnum.T)));
        assertEquals(20, ids(new TicketsController().createRandomTicket()).size());

        // a combination with no entry gives an empty ticket
        DataControllerHelper.getExamSectionsForQuestions().remove("A,T");
        assertEquals(0, new TicketsController().createRandomTicket().getSize());
    }

    @Test
    public void sectionMistakesAndFavoritesTickets() {
        AppHost.startHome();
        AppHost.giveQuestions(1, 3, 6);
        SelectedSection section = new SelectedSection(new SectionsController().getSection(2), false);
        TicketsController tickets = new TicketsController();
        // An unshuffled section 2 ticket returns its ids in order, 201 to 206.
        assertEquals(Arrays.asList(201, 202, 203, 204, 205, 206), ids(tickets.createTicket(section)));
        boolean shuffled = false;
        // A shuffled ticket must keep the same set of ids. The loop allows up to 10 tries for a
        // differing order, because one shuffle of 6 items can return the original order (1 in
        // 720).
        for (int n = 0; n < 10 && !shuffled; n++) {
            List<Integer> ids = ids(tickets.createTicket(new SelectedSection(section, true)));
            assertEquals(new HashSet<>(Arrays.asList(201, 202, 203, 204, 205, 206)), new HashSet<>(ids));
            shuffled = !ids.equals(Arrays.asList(201, 202, 203, 204, 205, 206));
        }
        assertTrue(shuffled);

        // The second call marks 205 done, so 203 is the only section 2 error left. 301 belongs to
        // another section, and 101 was never answered wrongly.
        answer(Arrays.asList(201, 202, 101), Arrays.asList(203, 205, 301));
        answer(Arrays.asList(205), new ArrayList<>());
        assertEquals(Arrays.asList(203), ids(tickets.getExceptionsTicket(section)));

        // An id-list ticket keeps the given order and skips 9999, which matches no question.
        assertEquals(Arrays.asList(302, 104), ids(tickets.createTicket(Arrays.asList(302, 9999, 104))));
    }
}
