/*
 * Sets up process-wide state when the app starts. onCreate initializes preferences and the root,
 * temp and download directories before any screen runs, caches the notification service and
 * creates the location manager. The static fields and the static instance let other classes reach
 * this state without a Context. The login, logout and refresh hooks each build a new
 * MedicinalRemindNotifier, which either re-arms or cancels the reminder alarm.
 */
package com.drarodor.cloud2.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.drarodor.cloud2.service.BaiduLocationManager;
import com.drarodor.cloud2.service.MedicinalRemindNotifier;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

/**
 * App的Application：初始化存储、通知和定位，保存全局状态
 */
public class RCApplication extends Application {

    public static String clientId = "";                 // 个推推送的clientId
    /**
     * These four flags start true in every new process, so each home screen treats its parameters
     * as not yet loaded after a launch.
     */
    public static boolean needLoadParams = true;        // 首页是否需要请求系统参数
    public static boolean needSyncParams = true;        // 区域首页是否需要同步参数
    public static boolean needSysParams = true;         // 自动布局首页是否需要请求系统参数
    public static boolean needUpdateParams = true;      // 个人首页是否需要更新参数
    public static int notificationId = 0;               // 推送通知的id
    public static NotificationManager notificationManager;
    public static List<Object> sharedList;

    private static RCApplication instance;

    public BaiduLocationManager locationManager;        // 百度定位

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before the init calls so that getInstance and getContext already
        // work for code they reach; before onCreate, getContext throws a NullPointerException
        // because instance is null.
        instance = this;
        AppPrefs.initPrefs(this);
        AppDataStore.initRootDir(this);
        AppDataStore.initTmpDir(this);
        AppDataStore.initDownloadDir(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        locationManager = new BaiduLocationManager(getApplicationContext());
    }

    public static RCApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    /** 登录成功后，按当前用户设定用药提醒 */
    public void onUserLogin() {
        refreshMedicinalReminders();
    }

    /** 退出登录：取消当前用户的用药提醒 */
    public void logout() {
        new MedicinalRemindNotifier().cancelAlarm(this);
    }

    /** 用药提醒有变化时，重新设定下一次提醒的闹钟 */
    public void refreshMedicinalReminders() {
        new MedicinalRemindNotifier().refreshReminder(this);
    }
}
