/*
 * Reads one string entry from the application's manifest meta-data by name; every other method
 * here is an alias of getMetaData.
 */
package com.drarodor.cloud2.request2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 按名称读取清单文件中的 meta-data 配置（app_name 等）
 */
public class AppConfigUtil {

    public static String getMetaData(String name, Context context) {
        try {
            // GET_META_DATA is required; without it, ApplicationInfo.metaData is not filled in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a missing name or for a value that is not stored
            // as a string, such as a number. Callers can therefore get null as well as the empty
            // string returned when the lookup fails.
            return appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getValue(String name, Context context) {
        return getMetaData(name, context);
    }

    public static String getConfig(String name, Context context) {
        return getMetaData(name, context);
    }

    public static String getConfigValue(String name, Context context) {
        return getMetaData(name, context);
    }

    public static String getStringByName(String name, Context context) {
        return getMetaData(name, context);
    }

    public static String getResString(String name, Context context) {
        return getMetaData(name, context);
    }

    public static String getResourceString(String name, Context context) {
        return getMetaData(name, context);
    }
}
