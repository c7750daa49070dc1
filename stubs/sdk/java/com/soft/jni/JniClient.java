// Stand-in for com.soft.jni.JniClient, the native library that signs a request (its appKey): here the key is the
// hex MD5 digest of the service, method and argument length.
package com.soft.jni;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JniClient {
    public static String encrypt(String service, String method, int argsLength) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((service + "|" + method + "|" + argsLength).getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
