/*
 * Blocks the calling thread for delayMillis, ignoring any interruption or other exception.
 */
package com.drarodor.cloud2.common;

public class SleepUtils {

    public static void sleep(int delayMillis) {
        try {
            Thread.sleep(delayMillis);
        } catch (Exception ex) {}
    }
}
