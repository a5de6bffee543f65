/*
 * Checks SectionStatisticsController's per-section counts, and
 * QuestionsController.getUnlockedSize, against questions from AppHost.giveQuestions and answers
 * recorded through TicketsControllerTest.answer. Each statistic is compared as the tuple
 * questions, answered, done and exceptions, in section order.
 */
package com.norbevan.ppdukraineexam.controller;

import static org.junit.Assert.assertEquals;

import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.model.SectionStatistic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionStatisticsControllerTest {

    @Test
    public void countsPerSectionGreenChaptersAndUnlockedShare() {
        AppHost.startHome();
        AppHost.giveQuestions(1, 3, 10);
        // section 1: 10 answered, 7 done (70%); section 2: 3 answered, 2 done (66%); section 3: none
        TicketsControllerTest.answer(Arrays.asList(101, 102, 103, 104, 105, 106, 107, 201, 202),
                Arrays.asList(108, 109, 110, 203));
        List<SectionStatistic> statistics = new SectionStatisticsController().createSectionStatisticList();
        assertEquals(DataControllerHelper.getSections().size(), statistics.size());
        // Each row is {questions, answered, done, exceptions} for sections 1 to 4. Exceptions
        // equal answered minus done: for section 1 that is 10 − 7 = 3, and for section 2 it is 3 −
        // 2 = 1. Section 4 received no questions, so its row is all zeros.
        int[][] expected = {{10, 10, 7, 3}, {10, 3, 2, 1}, {10, 0, 0, 0}, {0, 0, 0, 0}};
        for (int i = 0; i < expected.length; i++) {
            SectionStatistic s = statistics.get(i);
            assertEquals(i + 1, s.getSection().getId());
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(new int[]{s.getQuestionsCount(),
                    s.getAnsweredQuestionsCount(), s.getDoneQuestionsCount(), s.getExceptionsCount()}));
        }
        // With these answers the green count is 1.
        assertEquals(1, new SectionStatisticsController().getWorkOnExceptionsGreenChapterCount());

        // Answering 203 correctly clears section 2's only exception, which raises the green count
        // from 1 to 2.
        TicketsControllerTest.answer(Arrays.asList(203), Arrays.asList());
        assertEquals(2, new SectionStatisticsController().getWorkOnExceptionsGreenChapterCount());

        QuestionsController questions = new QuestionsController();
        // Expected unlocked sizes for inputs 0, 3, 5, 10 and 20. Past zero each size stays below
        // its input: 10 gives 7 and 20 gives 14.
        assertEquals("[0, 2, 4, 7, 14]", Arrays.toString(new int[]{questions.getUnlockedSize(0),
                questions.getUnlockedSize(3), questions.getUnlockedSize(5), questions.getUnlockedSize(10),
                questions.getUnlockedSize(20)}));
    }
}
