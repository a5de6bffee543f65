/*
 * Checks PassedTestsStatistics.combineChanges and its JSON round trip. Stored values are read from
 * the keys "sea" and "btep". Combining adds the attempts (2 + 1 = 3) and keeps the smaller best
 * time (600 rather than 845). Reading toString back gives the same values.
 */
package com.norbevan.ppdukraineexam.model.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class PassedTestsStatisticsTest {

    @Test
    public void combineSumsCountersKeepsBestTimeAndRoundTrips() throws Exception {
        PassedTestsStatistics stored = new PassedTestsStatistics(new JSONObject("{\"sea\":2,\"btep\":600}"));
        PassedTestsStatistics delta = new PassedTestsStatistics();
        delta.setSuccessfulExamAttempts(1);
        delta.setBestTimeExamPassingInSeconds(845);

        assertTrue(stored.combineChanges(delta));
        PassedTestsStatistics back = new PassedTestsStatistics(new JSONObject(stored.toString()));
        assertEquals(3, back.getSuccessfulExamAttempts());
        assertEquals(600, back.getBestTimeExamPassingInSeconds());
        assertEquals(1200, back.getBestTimeExamPassingInSecondsInThisMonth());

        // An empty delta changes nothing, so combineChanges returns false.
        assertFalse(stored.combineChanges(new PassedTestsStatistics()));
    }
}
