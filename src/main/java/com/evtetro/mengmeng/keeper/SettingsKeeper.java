/*
 * Caches a SettingsVO holding one flag, wifiAutoUpdate, read from the "settings" preferences file
 * with a default of false. Updating commits the flag and rebuilds the cache.
 */
package com.evtetro.mengmeng.keeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.vo.SettingsVO;

/**
 * 保存设置的工具类
 *
 */
public class SettingsKeeper{
	
	private static final String SETTINGS_PREFERENCES_NAME = "settings";
	
	private static SettingsVO mSettingsVO;
	
	private static SharedPreferences mpref = MengmengConstant.getContext().getSharedPreferences(SETTINGS_PREFERENCES_NAME,Context.MODE_APPEND);
	
	/**
	 * 获取设置
	 * @return 设置
	 */
	public static SettingsVO getSettingsVO() {
		if(mSettingsVO == null){
			refreshSettings();
		}
		return mSettingsVO;
	}
	/**
	 * 更新设置
	 */
	private static void refreshSettings() {
		SettingsVO vo = new SettingsVO();
		Boolean wifiAutoUpdate = mpref.getBoolean("wifiAutoUpdate", false);
		vo.setWifiAutoUpdate(wifiAutoUpdate);
		mSettingsVO = vo;
	}
	/**
	 * 修改Wifi下是否自动保存
	 * @param isWifiAutoUpdate Wifi下是否自动保存
	 */
	public static void updateWifiAutoUpdate(boolean isWifiAutoUpdate){
		Editor e = mpref.edit();
		e.putBoolean("wifiAutoUpdate", isWifiAutoUpdate);
		e.commit();
		// A new SettingsVO replaces the cache, so a reference obtained earlier keeps the old
		// value.
		refreshSettings();
	}
}
