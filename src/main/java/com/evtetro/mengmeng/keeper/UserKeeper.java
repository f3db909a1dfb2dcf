/*
 * Caches the logged-in user from the "user" preferences file. getCurrUserVO rebuilds it only while
 * the cache is null, changeUser stores a copy and triggers a relation resync, and clean wipes both
 * cache and file.
 */
package com.evtetro.mengmeng.keeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.vo.UserVO;

/**
 * 保管当前登陆用户工具类
 *
 */
public class UserKeeper{
	private static UserVO mUserVO;
	
	private static final String USER_PREFERENCES_NAME = "user";
	
	private static SharedPreferences mpref = MengmengConstant.getContext().getSharedPreferences(USER_PREFERENCES_NAME,Context.MODE_APPEND);
	
	/**
	 * 获取当前登陆用户
	 * @return 当前登陆用户
	 */
	public static UserVO getCurrUserVO() {
		if(mUserVO == null){
			refreshCurrUser();
		}
		return mUserVO;
	}

	/**
	 * 清空数据
	 */
	public static void clean() {
		mUserVO = null;
		Editor e = mpref.edit();
		e.clear();
		e.commit();
	}
	
	/**
	 * 更新当前登陆用户
	 */
	private static void refreshCurrUser() {
		UserVO vo = new UserVO();
		
		Long uid = mpref.getLong("uid", 0l);
		// Only a positive stored uid counts as a user; otherwise null is returned and preferences
		// are reread on the next call.
		if(uid > 0l){
			String phone = mpref.getString("phone", "");
			Integer country = mpref.getInt("country", 0);
			vo.setUid(uid);
			vo.setPhone(phone);
			vo.setCountry(country);
			mUserVO = vo;
		}
	}
	
	/**
	 * 保存当前登陆用户
	 * @param userVO 要保存的用户
	 */
	private static void saveCurrUser(UserVO userVO) {
		Editor editor = mpref.edit();
		// uid and country are unboxed, so both must be non-null.
		editor.putLong("uid", userVO.getUid());
		editor.putString("phone", userVO.getPhone());
		editor.putInt("country", userVO.getCountry());
		editor.commit();
	}
	/**
	 * 修改当前登陆用户
	 * @param userVO 新的当前登陆用户
	 */
	public static void changeUser(UserVO userVO){
		UserVO vo = new UserVO();
		vo.setCountry(userVO.getCountry());
		vo.setUid(userVO.getUid());
		vo.setPhone(userVO.getPhone());
		// Saving before caching and then calling updateRelation(null) lets RelationKeeper see the
		// new uid and fetch the matching relation.
		saveCurrUser(vo);//同步最新的信息
		mUserVO = vo;
		RelationKeeper.updateRelation(null);
	}
	
}
