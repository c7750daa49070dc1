package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoUtilsTest {

    @Test
    public void md5IsUpperCaseHexAndPasswordsAreDigestedTwice() {
        // 32 upper-case hex digits, the 128-bit digest.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CryptoUtils.md5("abc"));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", CryptoUtils.md5(""));
        // the login password sent to the server: digest of the digest
        assertEquals("F59BD65F7EDAFB087A81D4DCA06C4910", CryptoUtils.encrypt(CryptoUtils.encrypt("123456")));
    }
}
