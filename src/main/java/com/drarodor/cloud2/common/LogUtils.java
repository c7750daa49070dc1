/*
 * Routes error, info and verbose messages to android.util.Log, using the tag "me" when none is
 * given, and gates every call on the DEBUG flag.
 */
package com.drarodor.cloud2.common;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "me";

    /**
     * DEBUG is a compile-time constant. Setting it to false lets the compiler drop each guarded
     * Log call, which silences all output from this class.
     */
    private static final boolean DEBUG = true;

    public static void logError(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void logError(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, msg, tr);
        }
    }

    public static void logInfo(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.i(tag, msg, tr);
        }
    }

    public static void logVerbose(String msg) {
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    // 同一方法的其它名称
    public static void error(String msg) { logError(msg); }
    /**
     * Short aliases: log maps to info, and debug maps to verbose, not to Log.d.
     */
    public static void log(String msg) { logInfo(msg); }
    public static void debug(String msg) { logVerbose(msg); }
    public static void debug(String tag, String msg) { logVerbose(tag, msg); }

}
