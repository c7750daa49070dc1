/*
 * Writes bytes or text to a file path, replacing any existing content, because FileOutputStream
 * opens the file truncated.
 */
package com.drarodor.cloud2.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileUtils {
	private static final String CHARSET = "utf-8";

	/**
	 * Returns false only when opening or writing throws; with a null array the file is still
	 * created empty and the result is true.
	 */
	public static boolean writeBytes(String filePath, byte[] bytes) {
		boolean success = true;
		try {
			File file = new File(filePath);
			OutputStream output = new FileOutputStream(file);
			if (output != null && bytes != null) {
				output.write(bytes);
				output.close();
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	public static void writeText(String filePath, String text) {
		writeTextWithCharset(filePath, text, CHARSET);
	}

	/**
	 * Failures, including an unknown charset name, are swallowed, and the caller gets no result.
	 */
	public static void writeTextWithCharset(String filePath, String text, String charset) {
		try {
			File file = new File(filePath);
			OutputStream output = new FileOutputStream(file);
			if (output != null && text != null) {
				output.write(text.getBytes(charset));
				output.close();
			}
		} catch (Exception e) {
		}
	}

}
