/*
 * Wraps one SharedPreferences store with typed getters and setters. The store lives in a static
 * field, so init on any instance opens it for all instances, and each later init replaces it.
 * Until init runs, getters return false, 0 or null instead of the caller's default, and setters
 * return false. Setters write through commit, so their result tells whether the value reached
 * storage.
 */
package com.drarodor.cloud2.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	/**
	 * SharedPreferences
	 */
	private static SharedPreferences prefs = null;

	public PrefsHelper() {
	}

	/**
	 * 初始化配置
	 */
	public void init(Context context, String grobal) {
		// Opens the named store in private mode; calling this again with another name switches
		// every instance to that store.
		prefs = context.getSharedPreferences(grobal, Context.MODE_PRIVATE);
	}

	/**
	 * 获取Boolean数据
	 *
	 * @param name
	 *            配置名
	 * @param defaultValue
	 *            默认值
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		if (prefs != null) {
			return prefs.getBoolean(name, defaultValue);
		} else {
			return false;
		}
	}

	public boolean putBoolean(String name, boolean value) {
		boolean result = false;

		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(name, value);
			// commit blocks until the value is written and returns false if the write fails; every
			// setter here follows the same pattern.
			result = editor.commit();
		}

		return result;
	}

	/**
	 * 获取int数据
	 *
	 * @param name
	 *            配置名
	 * @param defaultValue
	 *            默认值
	 */
	public int getInt(String name, int defaultValue) {
		if (prefs != null) {
			return prefs.getInt(name, defaultValue);
		} else {
			return 0;
		}
	}

	public boolean putInt(String name, int value) {
		boolean result = false;

		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(name, value);
			result = editor.commit();
		}

		return result;
	}

	/**
	 * 获取String数据
	 *
	 * @param name
	 *            配置名
	 * @param defaultValue
	 *            默认值
	 */
	public String getString(String name, String defaultValue) {
		if (prefs != null) {
			return prefs.getString(name, defaultValue);
		} else {
			return null;
		}
	}

	public boolean putString(String name, String value) {
		boolean result = false;
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(name, value);
			result = editor.commit();
		}
		return result;
	}

	/**
	 * 获取long数据
	 *
	 * @param name
	 *            配置名
	 * @param defaultValue
	 *            默认值
	 */
	public long getLong(String name, long defaultValue) {
		if (prefs != null) {
			return prefs.getLong(name, defaultValue);
		} else {
			return 0;
		}
	}

	public boolean putLong(String name, long value) {
		boolean result = false;

		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(name, value);
			result = editor.commit();
		}

		return result;
	}
}
