/*
 * Holds one client setting as a primitive boolean, so an unset value reads as false.
 */
package com.evtetro.mengmeng.vo;

/**
 * 配置
 */
public class SettingsVO {
	private boolean wifiAutoUpdate; // wifi上传

	public boolean isWifiAutoUpdate() {
		return wifiAutoUpdate;
	}

	public void setWifiAutoUpdate(boolean wifiAutoUpdate) {
		this.wifiAutoUpdate = wifiAutoUpdate;
	}

}
