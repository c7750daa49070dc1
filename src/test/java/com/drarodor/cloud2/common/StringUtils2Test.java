/*
 * Pins down how StringUtils2 tells empty (null or zero length) from blank (also whitespace only),
 * and how it formats money with two decimals.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtils2Test {

    @Test
    public void emptyOnlyMeansNullOrZeroLengthWhileBlankAlsoMeansWhitespace() {
        assertTrue(StringUtils2.isEmpty(null));
        assertTrue(StringUtils2.isEmpty(""));
        assertFalse(StringUtils2.isEmpty(" "));
        assertTrue(StringUtils2.isNotEmpty(" "));
        // A single space is not empty but is blank, so the two checks disagree on it.
        assertFalse(StringUtils2.isNotBlank(" "));
        assertTrue(StringUtils2.isNotEmpty("0"));
        assertFalse(StringUtils2.isNotEmpty(null));
    }

    @Test
    public void moneyHasTwoDecimals() {
        assertEquals("3.50", StringUtils2.formatMoney(3.5));
        assertEquals("0.00", StringUtils2.formatMoney(0));
        // 1234.567 rounds to .57, and 0 still shows two decimal places.
        assertEquals("1234.57", StringUtils2.formatMoney(1234.567));
    }

}
