package com.evtetro.mengmeng.util;

public class TimeUtil {

	/**
	 * TODO 统一各种简略时间显示
	 */
	public static String getTimeFromNow(int time) {
		// Always returns the same fixed text whatever time is passed in.
		return "3天前";
	}
}
