/*
 * Picks the app's files and cache directories once, at class load. External app directories are
 * used when external storage is mounted, and internal ones otherwise. Both are created if missing,
 * and the path helpers join a file name onto them with "/".
 */
package com.drarodor.cloud2.request2;

import android.os.Environment;

import com.drarodor.cloud2.application.RCApplication;

import java.io.File;

public class StoragePaths {

	public static File filesDir;
	public static File cacheDir;
	public static String separator = "/";

	static {
		cacheDir = !isExternalStorageMounted() ? RCApplication.getInstance()
				.getCacheDir()
				: RCApplication.getInstance().getExternalCacheDir();

		filesDir = !isExternalStorageMounted() ? RCApplication.getInstance()
				.getFilesDir()
				: RCApplication.getInstance().getExternalFilesDir("");

		// mkdir creates only the last path level; the app-specific parent directories are not
		// created here.
		if (!filesDir.exists()) {
			filesDir.mkdir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Deletes only the direct children; File.delete does not remove a subdirectory that still has
	 * content.
	 */
	protected static void clearDirectory(File file) {
		if (file != null && file.exists() && file.isDirectory()) {
			File filesList[] = file.listFiles();
			for (File child : filesList) {
				child.delete();
			}
		}
	}

	public static String getCachePath(String fileName) {
		// For example, getCachePath("a.jpg") returns the cache directory's absolute path followed
		// by "/a.jpg".
		return cacheDir.getAbsolutePath() + separator + fileName;
	}

	public static String getFilesPath(String fileName) {
		return filesDir.getAbsolutePath() + separator + fileName;
	}
}
