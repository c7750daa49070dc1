/*
 * Computes an MD5 digest of a string and returns it as uppercase hex; encrypt, hash, digest and
 * encode are aliases that each delegate to md5. If MD5 is unavailable, the empty string is
 * returned.
 */
package com.drarodor.cloud2.common;

import com.drarodor.cloud2.storage.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    /**
     * MD5摘要，返回大写十六进制字符串
     */
    public static String md5(String key) {
        String encodedKey = "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() encodes with the platform default charset. A null key throws
            // NullPointerException here, because only NoSuchAlgorithmException is caught.
            messageDigest.update(key.getBytes());
            encodedKey = ByteUtils.toHexString(messageDigest.digest()).toUpperCase();
        } catch (NoSuchAlgorithmException e) {

        }

        return encodedKey;

    }

    // 同一摘要的其它名称
    public static String encrypt(String key) { return md5(key); }
    public static String hash(String key) { return md5(key); }
    public static String digest(String key) { return md5(key); }
    public static String encode(String key) { return md5(key); }
}
