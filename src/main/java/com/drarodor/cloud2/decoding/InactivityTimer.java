/*
 * Finishes the given activity after five minutes without a call to onActivity. The constructor
 * starts the countdown, each onActivity restarts it, and shutdown cancels it. The Handler is bound
 * to the Looper of the constructing thread.
 */
package com.drarodor.cloud2.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * 扫描界面 5 分钟无结果时自动关闭
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler();
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        // Removing the pending task first means only one finish is ever scheduled.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
