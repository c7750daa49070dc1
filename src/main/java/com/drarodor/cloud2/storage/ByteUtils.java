/*
 * Converts bytes to lowercase hex, two characters per byte; an empty array gives an empty string.
 */
package com.drarodor.cloud2.storage;

public class ByteUtils {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/** 字节数组转十六进制字符串（小写） */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask removes sign extension: byte 0xA5 shifts to 0xFFFFFFFA, masks to 0xA and
			// gives 'a', then the low nibble gives '5'.
			sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
			sb.append(HEX_DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}
}
