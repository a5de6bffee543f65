/*
 * Checks the Tools string and time helpers in plain JUnit. removeLastSymbol drops one trailing
 * character and leaves an empty string empty. parseData must return a list that accepts add.
 * fromSecondsToString must format 3725 seconds the same way whatever the default time zone is.
 */
package com.norbevan.ppdukraineexam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class ToolsTest {

    @Test
    public void separatorsIdListsAndDurationsTheJobsRestOn() {
        assertEquals("", Tools.removeLastSymbol(""));
        assertEquals("3,7", Tools.removeLastSymbol("3,7,"));

        // statistics merge answers into the parsed id lists
        List<Integer> ids = Tools.parseData("[3, 7]");
        // add would throw on a fixed-size or immutable list, so this proves parseData returns a
        // growable list, even for "[]".
        ids.add(9);
        assertEquals(Arrays.asList(3, 7, 9), ids);
        List<Integer> none = Tools.parseData("[]");
        none.add(1);
        assertEquals(Arrays.asList(1), none);

        TimeZone zone = TimeZone.getDefault();
        try {
            // The two zones sit on opposite sides of GMT, and one has a half-hour part, so any
            // formatting done in local time would show. 3725 = 3600 + 120 + 5. Under "mm:ss" the
            // minutes run past 59 to 62.
            for (String id : new String[]{"GMT+05:30", "GMT-08:00"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                assertEquals("01:02:05", Tools.fromSecondsToString(3725, "HH:mm:ss"));
                assertEquals("62:05", Tools.fromSecondsToString(3725, "mm:ss"));
                assertEquals("00:00:00", Tools.fromSecondsToString(0, "HH:mm:ss"));
            }
        } finally {
            // The default time zone is JVM-wide, so it is restored for later tests.
            TimeZone.setDefault(zone);
        }
    }
}
