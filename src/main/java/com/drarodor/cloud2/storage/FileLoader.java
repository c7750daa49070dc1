/*
 * Reads a whole file into memory and decodes it, returning null instead of throwing on failure;
 * the data stores use the UTF-8 form to load JSON.
 */
package com.drarodor.cloud2.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileLoader {
	private static final String CHARSET_UTF8 = "utf-8";
	
	/**
	 * Returns null if the path is missing or not a regular file, if one read call yields fewer
	 * bytes than the file length, or on an exception; an empty file gives an empty array.
	 */
	public static byte[] readFileBytes(String path) {
		byte[] s = null;
		try {
			File f = new File(path);
			if (f.exists() && f.isFile()) {
				InputStream instream = new FileInputStream(f);
				if (instream != null) {
					int len = (int)f.length();
					byte[] readBytes = new byte[len];
					if(instream.read(readBytes, 0, len) == len) {
						s = readBytes;
					}
					instream.close();
				}
			}
		} catch (Exception e) {
			try {
				String emsg = "readFile:readSmallFile:" + e.getMessage().trim() + ":" + path;
			} catch (Exception ex) {
			}
		}
		return s;
	}
	
	public static String readUtf8Text(String path) {
		return readTextWithCharset(path,CHARSET_UTF8);
	}
	
	/**
	 * Null when no bytes were read or charSet is not a supported encoding name.
	 */
	public static String readTextWithCharset(String path,String charSet) {
		String resultS = null;
		byte[] bs = readFileBytes(path);
		if (bs != null) {
			try {
				resultS = new String(bs, charSet);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return resultS;
	}
}
