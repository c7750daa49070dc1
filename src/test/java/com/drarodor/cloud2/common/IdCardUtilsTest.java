/*
 * Verifies IdCardUtils' checks of identity card numbers, in both the 18-character form with a
 * check character and the 15-digit form. It also checks what is derived from a number: a gender
 * code, the birth date in two formats, and the upgrade from 15 to 18 digits. The last test covers
 * the name, mobile number and password-character checks kept in the same class.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardUtilsTest {

    @Test
    public void idCardNumbersNeedLengthBirthdayAndCheckDigit() {
        assertTrue(IdCardUtils.isValidIdCard("440524188001010014"));
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002X"));
        // A lower-case x check character is accepted just like X.
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002x"));
        // The 15-digit form has no check character and is still accepted.
        assertTrue(IdCardUtils.isValidIdCard("110105801231002"));
        assertFalse(IdCardUtils.isValidIdCard("440524188001010015"));   // wrong check digit
        assertFalse(IdCardUtils.isValidIdCard("110105199902310010"));   // 31 Feb
        assertFalse(IdCardUtils.isValidIdCard("110105209901010012"));   // born in the future
        assertFalse(IdCardUtils.isValidIdCard("44052418800101001"));    // 17 digits
        // A letter among the leading 17 positions is rejected; only the last position may hold X.
        assertFalse(IdCardUtils.isValidIdCard("4405241880010100A4"));
        assertFalse(IdCardUtils.isValidIdCard(""));
        assertFalse(IdCardUtils.isValidIdCard(null));
    }

    @Test
    public void genderBirthdayAndUpgradeComeFromTheNumber() {
        // The codes returned are "1" and "2"; an input too short to read gives "".
        assertEquals("1", IdCardUtils.getGender("440524188001010014"));
        assertEquals("2", IdCardUtils.getGender("11010519491231002X"));
        assertEquals("2", IdCardUtils.getGender("110105801231002"));
        assertEquals("", IdCardUtils.getGender("1234"));
        assertEquals("1949-12-31", IdCardUtils.getBirthDate("11010519491231002X"));
        assertEquals("19491231", IdCardUtils.getBirthDateCompact("11010519491231002X"));
        // The upgrade adds the century 19 after the six-digit area code, turning 80 into 1980, and
        // appends a computed check character, here 2. The result passes validation.
        assertEquals("110105198012310022", IdCardUtils.upgradeTo18Digits("110105801231002"));
        assertTrue(IdCardUtils.isValidIdCard(IdCardUtils.upgradeTo18Digits("110105801231002")));
    }

    @Test
    public void namesPhonesAndPasswordCharacters() {
        assertTrue(IdCardUtils.isValidName("张三"));
        assertTrue(IdCardUtils.isValidName("阿依古丽·买买提"));
        // A single character is too short, and Latin letters are rejected.
        assertFalse(IdCardUtils.isValidName("张"));
        assertFalse(IdCardUtils.isValidName("Tom"));
        assertTrue(IdCardUtils.isValidPhone("13812345678"));
        // A mobile number needs 11 digits and an accepted second digit; 128… fails on the digit
        // and the ten-digit number fails on length.
        assertFalse(IdCardUtils.isValidPhone("12812345678"));
        assertFalse(IdCardUtils.isValidPhone("1381234567"));
        assertFalse(IdCardUtils.hasIllegalChars("abc@123"));
        // A space and non-ASCII characters count as illegal, while @ does not.
        assertTrue(IdCardUtils.hasIllegalChars("abc 123"));
        assertTrue(IdCardUtils.hasIllegalChars("密码123"));
    }
}
