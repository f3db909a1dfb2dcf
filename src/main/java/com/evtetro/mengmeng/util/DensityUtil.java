/*
 * Converts dp to pixels with the stored density, rounding half up: 10 dp at density 1.5 gives
 * 15.5, truncated to 15.
 */
package com.evtetro.mengmeng.util;

import com.evtetro.mengmeng.application.MengmengConstant;

/**
 * dp与px转换
 */
public class DensityUtil {

	public static int dip2px(float dpValue) {
		return (int) (dpValue * MengmengConstant.getmScreen().getScreenDensity() + 0.5f);
	}
}
