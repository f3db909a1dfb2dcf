/*
 * Holds the selected child as a cached ChildVO backed by the "child" preferences file.
 * getCurrChildVO reloads from preferences only while the cache is null, changeChid replaces the
 * cache and persists it, and clean wipes both. Changing the child also asks RelationKeeper to
 * resync the relation for the new user and child pair.
 */
package com.evtetro.mengmeng.keeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;

/**
 * 保管宝贝信息的工具类
 */
public class ChildKeeper {
	private static ChildVO mChildVO;

	private static final String CHILD_PREFERENCES_NAME = "child";

	/**
	 * Opened once when the class loads, so MengmengConstant.getContext() must already return a
	 * context by then.
	 */
	private static SharedPreferences mpref = MengmengConstant.getContext()
			.getSharedPreferences(CHILD_PREFERENCES_NAME,
					Context.MODE_APPEND);

	/**
	 * 获取当前登陆的宝宝
	 * 
	 * @return 当前登陆的宝宝
	 */
	public static ChildVO getCurrChildVO() {
		// Returns null when nothing is stored, and then rereads preferences on every call until a
		// child is saved.
		if (mChildVO == null) {
			refreshCurrChild();
		}
		return mChildVO;
	}

	/**
	 * 清空数据
	 */
	public static void clean() {
		mChildVO = null;
		Editor e = mpref.edit();
		e.clear();
		e.commit();
	}

	/**
	 * 刷新当前选择的登陆宝宝
	 */
	private static void refreshCurrChild() {
		ChildVO vo = new ChildVO();

		Long chid = mpref.getLong("chid", 0L);
		// A stored chid of 0 means no child, so the cache stays null.
		if (chid != 0L) {

			String name = mpref.getString("name", "");
			String avatar = mpref.getString("avatar", "");
			Integer gender = mpref.getInt("gender", 0);
			Integer birth = mpref.getInt("birth", 0);
			Integer familyNum = mpref.getInt("familyNum", 0);

			vo.setChid(chid);
			vo.setName(name);
			vo.setAvatar(avatar);
			vo.setGender(gender);
			vo.setBirth(birth);
			vo.setFamilyNum(familyNum);

			long createUid = mpref.getLong("create_uid", 0L);
			FamilyUserVO createUser = new FamilyUserVO();
			// Without a positive creator uid the child still gets an empty FamilyUserVO, so
			// getCreateUser() is non-null after a reload.
			if (createUid > 0L) {
				String createRelation = mpref.getString("create_relation", "");
				createUser.setUid(createUid);
				createUser.setRelation(createRelation);
			}
			vo.setCreateUser(createUser);
			mChildVO = vo;
		}

	}

	/**
	 * 保存当前选择的登陆宝宝
	 */
	public static void saveCurrChild() {
		if (mChildVO != null) {
			Editor editor = mpref.edit();
			editor.putLong("chid", mChildVO.getChid());
			editor.putString("name", mChildVO.getName());
			editor.putString("avatar", mChildVO.getAvatar());
			// gender, birth and familyNum are unboxed here, so a null value throws instead of
			// being saved.
			editor.putInt("gender", mChildVO.getGender().intValue());
			editor.putInt("birth", mChildVO.getBirth().intValue());
			editor.putInt("familyNum", mChildVO.getFamilyNum().intValue());
			if (mChildVO.getCreateUser() != null && mChildVO.getCreateUser().getUid() != null) {
				editor.putLong("create_uid",
						mChildVO.getCreateUser().getUid().longValue());
				editor.putString("create_relation", mChildVO.getCreateUser()
						.getRelation());
			}

			editor.commit();
		}
	}

	/**
	 * 变更当前选择的登陆宝宝
	 * 
	 * @param childVO
	 */
	public static void changeChid(ChildVO childVO) {
		// Fields are copied into a fresh object, so later edits to the caller's fields are not
		// seen here; the creator object itself is shared.
		ChildVO vo = new ChildVO();
		vo.setChid(childVO.getChid());
		vo.setName(childVO.getName());
		vo.setAvatar(childVO.getAvatar());
		vo.setGender(childVO.getGender());
		vo.setBirth(childVO.getBirth());
		vo.setCreateUser(childVO.getCreateUser());
		vo.setFamilyNum(childVO.getFamilyNum());
		mChildVO = vo;
		saveCurrChild();// 宝贝的信息在本地持久化
		// Passing null asks RelationKeeper to fetch the relation from the server when the user and
		// child pair has changed.
		RelationKeeper.updateRelation(null);
	}

}
