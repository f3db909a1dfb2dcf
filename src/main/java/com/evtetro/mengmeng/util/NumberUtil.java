/*
 * A possibly null count as text, with null shown as "0".
 */
package com.evtetro.mengmeng.util;

/**
 * 数字显示
 */
public class NumberUtil {

	public static String parseNum(Integer num) {
		return num == null ? "0" : String.valueOf(num);
	}
}
