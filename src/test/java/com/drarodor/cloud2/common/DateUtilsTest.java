/*
 * Checks that DateUtils turns compact digit-string dates and times into display formats, names
 * weekdays, and does day and second arithmetic on formatted strings. Inputs too short for the
 * expected pattern yield null instead of throwing.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void compactDatesAreReformattedAndShortInputGivesNull() {
        assertEquals("2024-03-05", DateUtils.compactToIsoDate("20240305"));
        assertEquals("2024年03月05日", DateUtils.compactToChineseDate("20240305"));
        assertEquals("2024/03/05", DateUtils.compactToSlashDate("20240305"));
        // The short slash form keeps only the month and day.
        assertEquals("03/05", DateUtils.compactToShortSlashDate("20240305"));
        assertEquals("08:30", DateUtils.toHourMinute("0830"));
        assertEquals("2024-03-05 08:30", DateUtils.toIsoDateTime("202403050830"));
        // Six digits hold no day, so the result is null.
        assertNull(DateUtils.compactToIsoDate("202403"));
        assertNull(DateUtils.toHourMinute(""));
    }

    @Test
    public void weekdaysOfCompactDatesStartOnMonday() {
        // 2024-01-01 is a Monday, 2024-01-07 a Sunday
        assertEquals("周一", DateUtils.weekdayName("20240101"));
        assertEquals("周日", DateUtils.weekdayName("20240107"));
        // Index 0 is Monday and 6 is Sunday, matching the names checked above.
        assertEquals(0, DateUtils.weekdayIndex("20240101"));
        assertEquals(6, DateUtils.weekdayIndex("20240107"));
    }

    @Test
    public void dayArithmeticCrossesMonthAndYearEnds() {
        // Going back one day from the first of March lands on the 29th because the year is a leap
        // year.
        assertEquals("2024/02/29", DateUtils.addDaysToString("2024/03/01", -1, DateUtils.slashDateFormat));
        assertEquals("2025-01-01", DateUtils.addDaysFormatted("2024-12-31", DateUtils.isoDateFormat, 1));
        // The result is the first date minus the second, so an earlier first date gives a negative
        // count: two days across the leap day.
        assertEquals(-2, DateUtils.daysDiff("2024-02-28", "2024-03-01", DateUtils.isoDateFormat));
        // Again first minus second: one minute thirty later is 90 seconds.
        assertEquals(90, DateUtils.secondsDiff("10:01:30", "10:00:00", new java.text.SimpleDateFormat("HH:mm:ss")));
        assertTrue(DateUtils.isBeforeCompactDate("20240101", "20240102"));
        // Equal dates are not before each other, so the comparison is strict.
        assertFalse(DateUtils.isBeforeCompactDate("20240102", "20240102"));
        assertEquals(-1, DateUtils.compareDates("2024-01-01", "2024-01-02", "yyyy-MM-dd"));
    }

    @Test
    public void yearMonthDayOfAStringFeedADatePickerWithZeroBasedMonths() {
        assertEquals(2024, DateUtils.yearOf("2024-03-05", DateUtils.isoDateFormat));
        // The month is zero-based, so March gives 2, while the day of the month stays one-based.
        assertEquals(2, DateUtils.monthOf("2024-03-05", DateUtils.isoDateFormat));
        assertEquals(5, DateUtils.dayOfMonth("2024-03-05", DateUtils.isoDateFormat));
    }
}
