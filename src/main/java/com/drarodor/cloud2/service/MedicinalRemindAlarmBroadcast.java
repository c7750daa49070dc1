/*
 * Handles the medication-reminder alarm broadcast. If this app's own process is in the foreground,
 * it first opens a reminder dialog activity. In every case it then posts a status-bar notification
 * whose text comes from the NotificationDetailBean carried in the intent. Finally it calls
 * MedicinalRemindNotifier.refreshReminder. The receiving context is kept in mContext, and each
 * helper reads it from there.
 */
package com.drarodor.cloud2.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.medicalwisdom.MedicinalRemindDialogActivity;
import com.drarodor.cloud2.activity.multiregion.MyMessageActivity;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

/**
 * 
 * 描述：服药提醒提醒广播
 */
public class MedicinalRemindAlarmBroadcast extends BroadcastReceiver {

    /**
     * Key of the boolean extra, set to true on the intent that opens MyMessageActivity when the
     * notification is tapped.
     */
    public static final String EXTRA_MEDICINAL_REMIND_NOTICE = "medicinalRemindNotice";

    /** 上下文 */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be assigned before anything else: isAppInForeground, showRemindDialog,
        // showNotification and launchRemindTask all read mContext.
        mContext = context;
        //若app在前端，则弹出对话框提醒用户；同时发出通知栏提醒
        if (isAppInForeground()) {
            showRemindDialog();
        }
        NotificationDetailBean notificationDetailBean = intent.getParcelableExtra("NotificationDetailBean");
        // Stays empty when the intent carries no bean, so showNotification falls back to its
        // built-in reminder text.
        String content = "";
        if (notificationDetailBean != null) {
            content = notificationDetailBean.getContext();
        }
        showNotification(content);
        launchRemindTask();
    }

    /**
     * 显示通知栏提示
     * 
     * @param content
     *            提示内容
     */
    private void showNotification(String content) {
        String notificationContent = content;
        // Blank content is replaced with a fixed default reminder sentence, so the notification
        // never shows empty text.
        if (StringUtils2.isBlank(content)) {
            notificationContent = "你的健康小助手提醒您按时服药";
        }
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        Intent start = new Intent(mContext, MyMessageActivity.class);
        start.putExtra(EXTRA_MEDICINAL_REMIND_NOTICE, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, start, 0);
        // The title is read from stored preferences under "app_name" and falls back to an empty
        // string.
        builder.setSmallIcon(com.drarodor.cloud2.R.drawable.logo_icon).setContentTitle(AppPrefs.getString("app_name", "")).setContentText(notificationContent)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent).setOngoing(true).setWhen(0).setAutoCancel(true);
        Notification notification = builder.build();
        // The current time, truncated to int, serves as the notification id, so each alarm adds
        // its own notification instead of replacing the last one; two alarms a second apart get
        // ids that differ by 1000.
        int i = (int) System.currentTimeMillis();
        nm.notify(i, notification);
    }

    /**
     * 开始提醒任务
     */
    private void launchRemindTask() {
        MedicinalRemindNotifier notifier = new MedicinalRemindNotifier();
        // A fresh notifier is created for each broadcast and given the broadcast's context.
        notifier.refreshReminder(mContext);
    }

    /**
     * 用来弹出对话框提醒用户
     */
    private void showRemindDialog() {
        Intent intent = new Intent();
        intent.setClass(mContext, MedicinalRemindDialogActivity.class);
        // 必须加此行代码判定在当前应用之上弹出此dialog窗口
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 用来判断应用是否在前台.
     * 
     * @return true 在前台 false 不在前台
     */
    public boolean isAppInForeground() {
        // Scans the running processes for a foreground-importance process whose name equals this
        // app's package name; a null list, or a match under any other name, yields false.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String topActivityClassName = null;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && mContext.getPackageName().equals(process.processName)) {
                    topActivityClassName = process.processName;//进程名（包名）
                }
            }
        }
        // The name is only set when it already equals the package name, so this test reduces to
        // whether the loop found a match.
        if (topActivityClassName != null && topActivityClassName.equals(mContext.getPackageName())) {
            // 程序在栈顶
            Log.e("Foreground", "true");
            return true;
        } else {
            Log.e("Foreground", "false");
            return false;
        }
    }
}
