/*
 * refreshMessages recreates whichever activity is on top of the AppManager stack. It posts to that
 * activity's UI thread, so it can be called from any thread.
 */
package com.drarodor.cloud2.common;

import android.app.Activity;

/**
 * 推送到达时刷新正在显示的消息页面
 */
public class AppCommon {

    private static AppCommon instance = new AppCommon();

    public static AppCommon getInstance() {
        return instance;
    }

    /** 重建栈顶的消息页面，使其重新读取消息 */
    public void refreshMessages() {
        final Activity activity = AppManager.getInstance().currentActivity();
        // When the stack is empty, nothing happens.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.recreate();
                }
            });
        }
    }

    public interface RetryListener {
        void onRetry();
    }
}
