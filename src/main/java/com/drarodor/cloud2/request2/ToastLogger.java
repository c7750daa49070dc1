/*
 * Thin static wrappers that show a short Toast or write to android.util.Log at error, info or
 * debug level, passing the given tag and text straight through.
 */
package com.drarodor.cloud2.request2;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ToastLogger {

    public final static void showToast(Context context, final String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

    public final static void logError(final String tag, final String text) {
        Log.e(tag, text);
	}

    public final static void logInfo(final String tag, final String text) {
        Log.i(tag, text);
	}

    public final static void logDebug(final String tag, final String text) {
        Log.d(tag, text);
	}
}
