/*
 * Keeps one process-wide stack of open pages, shared through an eagerly created singleton. Pages
 * are pushed once each in the order they register, and the most recent one is the top.
 * finishAllActivity empties the stack and finishes every page that is not already finishing.
 * Methods that change the stack hold the instance lock.
 */
package com.drarodor.cloud2.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 页面栈管理：打开的页面都加入栈中，退出或注销时统一关闭
 */
public class AppManager {

    private static AppManager instance = new AppManager();

    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // contains relies on equals, which for Activity is identity, so registering the same page
        // twice keeps one entry at its original position.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void register(Activity activity) {
        addActivity(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** 移出已销毁的页面（在 onDestroy 中调用时即正在销毁的页面） */
    public synchronized void removeDestroyedActivities() {
        for (Iterator<Activity> it = activityStack.iterator(); it.hasNext(); ) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
    }

    /** 栈顶页面，栈空时为 null */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** 关闭栈中所有页面 */
    public void finishAllActivity() {
        List<Activity> activities;
        synchronized (this) {
            // The stack is copied and cleared under the lock, and pages are finished outside it.
            // The loop therefore walks a private list that pages removing themselves during finish
            // cannot disturb, and the stack is already empty when they do.
            activities = new ArrayList<Activity>(activityStack);
            activityStack.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivities() {
        finishAllActivity();
    }

    public void finishAll() {
        finishAllActivity();
    }

    public void finishActivities() {
        finishAllActivity();
    }

    public void exitApp() {
        finishAllActivity();
    }
}
