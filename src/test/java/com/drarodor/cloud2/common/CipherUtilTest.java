/*
 * Checks that CipherUtil's AES encryption round-trips a JSON payload containing non-ASCII text
 * under one 16-character key. It also checks that encryption changes the text and that another key
 * does not give the input back.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {

    @Test
    public void aesDecryptRestoresInputOnlyWithTheSameKey() throws Exception {
        String text = "{\"idCard\":\"110101199003077777\",\"password\":\"患者\",\"time\":1500000000000}";
        String encrypted = CipherUtil.aesEncrypt(text, "0123456789abcdef");

        assertNotEquals(text, encrypted);
        assertEquals(text, CipherUtil.aesDecrypt(encrypted, "0123456789abcdef"));
        // Under the wrong key the call must return some other string, since a throw would fail the
        // test.
        assertNotEquals(text, CipherUtil.aesDecrypt(encrypted, "fedcba9876543210"));
    }
}
