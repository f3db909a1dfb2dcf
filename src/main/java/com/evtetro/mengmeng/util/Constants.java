/*
 * Shared statics: child-avatar display options that show light gray while loading, for an empty
 * uri and on failure and cache in memory and on disk, plus the Umeng share controller. The WeChat
 * handlers have no initializer and stay null until assigned.
 */
package com.evtetro.mengmeng.util;

import com.evtetro.mengmeng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 公共常量
 */
public class Constants {

	/**
	 * 孩子头像的显示设置
	 */
	public static DisplayImageOptions DEFAULT_CHILD_AVATAR_OPTS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.light_gray).showImageForEmptyUri(R.color.light_gray)
			.showImageOnFail(R.color.light_gray).cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * 微信分享
	 */
	public static UMWXHandler wxHandler;
	/**
	 * 微信朋友圈分享
	 */
	public static UMWXHandler wxCircleHandler;

	/**
	 * Created when the class loads, the first time Constants is used.
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
}
