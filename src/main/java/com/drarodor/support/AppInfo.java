/*
 * Reads the app's own package info to give its version code and name, falling back to 0 and an
 * empty string when the lookup throws.
 */
package com.drarodor.support;

import android.app.Activity;
import android.content.pm.PackageInfo;

/**
 * 功 能：应用版本信息
 **/
public class AppInfo {

	public static int getVersion(Activity activity) {
		PackageInfo info = getPackageInfo(activity);
		return info != null ? info.versionCode : 0;
	}

	public static String getVersionName(Activity activity) {
		PackageInfo info = getPackageInfo(activity);
		return info != null ? info.versionName : "";
	}

	private static PackageInfo getPackageInfo(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
