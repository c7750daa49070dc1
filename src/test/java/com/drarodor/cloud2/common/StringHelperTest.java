/*
 * Checks how StringHelper turns schedule codes into Chinese period and weekday labels, and its
 * check for IPv4 addresses. Unknown codes and null give an empty label.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringHelperTest {

    @Test
    public void scheduleCodesBecomeChineseLabels() {
        assertEquals("上午", StringHelper.periodName("1"));
        assertEquals("下午", StringHelper.periodName("2"));
        assertEquals("昼夜", StringHelper.periodName("5"));
        assertEquals("", StringHelper.periodName("9"));
        assertEquals("周一", StringHelper.weekdayName("1"));
        assertEquals("周日", StringHelper.weekdayName("7"));
        assertEquals("", StringHelper.weekdayName(null));
        // Each digit is one less than a weekday code: 0 gives 周一 and 6 gives 周日, and each label is
        // followed by a space after the prefix.
        assertEquals("可预约:周一 周日 ", StringHelper.formatBookableDates(new StringBuilder("06")));
    }

    @Test
    public void ipAddressesHaveFourPartsUpTo255() {
        assertTrue(StringHelper.isIpAddress("192.168.0.1"));
        // 256 is out of range, three parts are too few, and letters are not numbers.
        assertFalse(StringHelper.isIpAddress("192.168.0.256"));
        assertFalse(StringHelper.isIpAddress("192.168.0"));
        assertFalse(StringHelper.isIpAddress("a.b.c.d"));
    }
}
