/*
 * Joins alternating keys and values into a query-style string.
 */
package com.drarodor.cloud2.common;

/**
 * 拼接请求参数
 */
public class RequestUtils {

    /**
     * @param keyValues 键、值依次排列
     * @return key1=value1&key2=value2...
     */
    public static String buildParams(String... keyValues) {
        StringBuilder sb = new StringBuilder();
        // The loop stops at the last complete pair, so an odd trailing key is dropped: ("a", "1",
        // "b") gives a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        return sb.toString();
    }
}
