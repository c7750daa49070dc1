/*
 * Converts bytes or strings to Base64 text and back with android.util.Base64.
 */
package com.drarodor.cloud2.common;

import android.util.Base64;

/**
 * Base64编解码
 */
public class ByteCodec {

    public static String encode(byte[] data) {
        // NO_WRAP produces one line without newlines; decode with DEFAULT accepts both wrapped and
        // unwrapped input.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String data) {
        return encode(data.getBytes());
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
