/*
 * Pins how TimeUtils formats millisecond positions and how it maps between a position and a 0 to
 * 100 progress value, including truncation at both ends and values near the int limit.
 */
package utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeUtilsTest {

    private final TimeUtils time = new TimeUtils();

    @Test
    public void formatsMinutesAndSecondsWithHoursOnlyWhenThereAreAny() {
        // 999 ms is under one second, so the seconds truncate and the result is 0:00.
        assertEquals("0:00", time.formatTime(999));
        assertEquals("3:05", time.formatTime(185000));
        assertEquals("59:59", time.formatTime(3599000));
        // 3725000 ms is 1 h 2 min 5 s; once an hours field appears, the minutes take two digits.
        assertEquals("1:02:05", time.formatTime(3725000));
    }

    @Test
    public void percentageAndPositionAreInverses() {
        assertEquals(50, time.getProgressPercentage(92500, 185000));
        assertEquals(92500, time.progressToPosition(50, 185000));
        assertEquals(100, time.getProgressPercentage(185000, 185000));
        assertEquals(185000, time.progressToPosition(100, 185000));
        // Long tones neither overflow nor lose their end.
        assertEquals(2000000000, time.progressToPosition(100, 2000000000));
        // One millisecond short of the end truncates to 99, not 100.
        assertEquals(99, time.getProgressPercentage(1999999999, 2000000000));
        // Before the player knows the duration.
        assertEquals(0, time.getProgressPercentage(0, 0));
    }
}
