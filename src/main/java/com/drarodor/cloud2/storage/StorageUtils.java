/*
 * Resolves the app's file root, preferring external app storage when it is mounted and falling
 * back to internal storage. It also provides helpers that create directories and add a trailing
 * separator.
 */
package com.drarodor.cloud2.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/** 应用文件根目录（以分隔符结尾）：有外部存储时用外部存储的应用目录 */
	public static String getAppDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir == null ? null : appendSeparator(dir.getAbsolutePath());
	}

	/** 目录不存在时创建，返回目录是否存在 */
	public static boolean ensureDir(String dirPath) {
		File dir = new File(dirPath);
		// An existing directory short-circuits; otherwise the result is whether mkdirs created it,
		// which is false when a file occupies the path.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static String appendSeparator(String path) {
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
