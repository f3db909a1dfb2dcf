/*
 * The external storage root, an absolute path without a trailing slash, and whether that storage
 * is mounted with read and write access.
 */
package com.evtetro.mengmeng.util;

import android.os.Environment;

/**
 * SD卡
 */
public class SDcardConstant {

	/**
	 * SD卡根目录(结尾没有/)
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isSDcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
