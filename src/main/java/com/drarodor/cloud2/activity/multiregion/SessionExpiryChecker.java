/*
 * Reports the session as expired when the stored timeout (seconds) or login time (milliseconds) is
 * blank, when more than timeout seconds have passed since connTime, or when no token is stored.
 */
package com.drarodor.cloud2.activity.multiregion;

import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

/**
 * 会话是否过期
 */
public class SessionExpiryChecker {
    public static boolean isSessionExpired() {
        String validTime = AppPrefs.getString("timeout", "");
        String loginTime = AppPrefs.getString("connTime", "");
        return StringUtils2.isBlank(validTime) || StringUtils2.isBlank(loginTime) ||
                (System.currentTimeMillis() - Long.parseLong(loginTime)) > Long.parseLong(validTime) * 1000 ||
                AppPrefs.getString("token", null) == null;
    }
}
