/*
 * Returns a device identifier that stays the same across calls. The first call derives a UUID from
 * ANDROID_ID, or makes a random one when that value is missing or matches the known bad value, and
 * saves it in private preferences. Later calls return the saved value directly.
 */
package com.drarodor.cloud2.request2;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识：由 ANDROID_ID 生成（取不到时随机生成），首次生成后保存
 */
public class UniqueIdGenerator {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_KEY = "device_id";
    /** 部分设备共用的错误 ANDROID_ID */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private final Context context;

    public UniqueIdGenerator(Context context) {
        this.context = context;
    }

    public String getId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_KEY, null);
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes hashes the bytes, so the same ANDROID_ID always yields the same
            // UUID.
            UUID uuid = androidId != null && !BAD_ANDROID_ID.equals(androidId)
                    ? UUID.nameUUIDFromBytes(androidId.getBytes())
                    : UUID.randomUUID();
            id = uuid.toString();
            // apply writes to disk asynchronously, but the value is already in memory for the next
            // call.
            prefs.edit().putString(PREFS_KEY, id).apply();
        }
        return id;
    }
}
