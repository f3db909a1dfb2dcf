/*
 * Makes a cache file name by MD5-hashing uid + "_" + uri to lowercase hex and adding .cach; uid 5
 * and uri /api/children hash "5_/api/children".
 */
package com.evtetro.mengmeng.file;

import com.evtetro.mengmeng.util.MD5Coding;

import java.util.Locale;

/**
 * 文件名称
 * 
 */
public final class FileName {
	/**
	 * 文件后缀名
	 */
	public static final String FILE_SUFFIX = ".cach";

	/**
	 * 文件名称
	 * 
	 * @param uri
	 * @param uid
	 *            用户id
	 * @return
	 */
	public static String getFileName(String uri, Long uid) {
		uri = uid + "_" + uri;
		return MD5Coding.encode2HexStr(uri.getBytes()).toLowerCase(
				new Locale("utf-8"))
				+ FILE_SUFFIX;
	}

}
