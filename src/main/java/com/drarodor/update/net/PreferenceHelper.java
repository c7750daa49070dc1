/*
 * Static access to one SharedPrefStore backed by the private preference file "saveUpdateData". It
 * holds the post token, timeout, connection time and base URL. init must run before anything else,
 * because the store reads and writes nothing until it is opened.
 */
package com.drarodor.update.net;

import android.content.Context;

/**
 * 获取数据最终操作
 * 
 */
public class PreferenceHelper {

    private static SharedPrefStore store = new SharedPrefStore();
    /**
     * 存放token的数据名字
     */
    public static final String PREFS_NAME = "saveUpdateData";

    /**
     * token的key
     */
    public static final String KEY_POST_TOKEN = "post_token";
    /**
     * 超时时间的key
     */
    public static final String KEY_TIMEOUT = "timeout";
    /**
     * 连接时间的key
     */
    public static final String KEY_CONN_TIME = "connTime";

    /**
     * 基础地址的key
     */
    public static final String KEY_BASIC_URL = "basicURL";

    /**
     * 清理token数据用的
     */
    public static void clearToken() {
        if (store != null) {
            // Storing null through SharedPreferences removes the key, so later reads return their
            // default once the store is open.
            store.putString(KEY_POST_TOKEN, null);
            store.putString(KEY_TIMEOUT, null);
            store.putString(KEY_CONN_TIME, null);
        }
    }

    /*
     * 从本地读取数据
     */
    public static String getString(String key, String def) {
        // The null check on store never fails, since the field is created at load. Before init,
        // the value comes from SharedPrefStore, which returns null and ignores def.
        return ((store != null) ? store.getString(key, def) : null);
    }

    /*
     * 保存数据到本地
     */
    public static boolean putString(String key, String value) {
        return ((store != null) ? store.putString(key, value) : false);
    }

    /**
     * 初始化数据
     * 
     * @param context
     */
    public static void init(Context context) {
        store.open(context, PREFS_NAME);
    }
}
