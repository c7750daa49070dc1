/*
 * A thin wrapper over one SharedPreferences file for boolean, int, long and string values. Every
 * put commits synchronously and returns the result of commit. Until open is called, gets return
 * false, 0 or null regardless of the default passed in, and puts return false without storing
 * anything.
 */
package com.drarodor.update.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 这里是存储数据更实用的类
 * 
 */
public class SharedPrefStore {
	/**
	 * Static, so every instance shares whichever file was opened last; opening a different name on
	 * any instance redirects all of them.
	 */
	private static SharedPreferences prefs = null;

	public void open(Context context, String sharedPrefsName) {
		prefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean def) {
		// The def argument only applies once a file is open; before that the result is always
		// false.
		return (prefs != null ? prefs.getBoolean(key, def) : false);
	}

	public boolean putBoolean(String key,
			boolean value) {
		boolean result = false;
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			// commit writes to disk on the calling thread and returns false if the write failed.
			result = editor.commit();
		}
		return result;
	}

	public int getInt(String key, int def) {
		return (prefs != null ? prefs.getInt(key, def) : 0);
	}

	public boolean putInt(String key, int value) {
		boolean result = false;
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			result = editor.commit();
		}
		return result;
	}

	public String getString(String key, String def) {
		return (prefs != null ? prefs.getString(key, def) : null);
	}

	public boolean putString(String key,
			String value) {
		boolean result = false;
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			result = editor.commit();
		}
		return result;
	}

	public long getLong(String key, long def) {
		return (prefs != null ? prefs.getLong(key, def) : 0);
	}

	public boolean putLong(String key, long value) {
		boolean result = false;
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, value);
			result = editor.commit();
		}
		return result;
	}

}
