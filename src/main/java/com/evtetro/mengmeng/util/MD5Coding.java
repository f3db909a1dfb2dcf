/*
 * MD5 of a byte array as 32 uppercase hex characters, two for each of the 16 digest bytes.
 */
package com.evtetro.mengmeng.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5
 */
public class MD5Coding {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节的MD5，大写16进制
	 */
	public static String encode2HexStr(byte[] data) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(md5.length * 2);
			for (byte b : md5) {
				// The high nibble comes first, and & 0xF drops sign extension, so byte -1 gives
				// "FF".
				sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a standard algorithm, so its absence is turned into an unchecked exception
			// rather than declared.
			throw new RuntimeException(e);
		}
	}
}
