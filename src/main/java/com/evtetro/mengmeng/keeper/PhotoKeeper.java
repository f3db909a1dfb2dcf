/*
 * Caches one PhotoVO and mirrors its pid, url, uploader relation and take time in the "photo"
 * preferences file. getCurrPhotoVO reloads from there only while the cache is null, and clean
 * wipes both.
 */
package com.evtetro.mengmeng.keeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.PhotoVO;

public class PhotoKeeper {
	private static PhotoVO mPhotoVO;

	private static final String PHOTO_PREFERENCES_NAME = "photo";

	private static SharedPreferences mpref = MengmengConstant.getContext()
			.getSharedPreferences(PHOTO_PREFERENCES_NAME,
					Context.MODE_APPEND);

	public static PhotoVO getCurrPhotoVO() {
		if (mPhotoVO == null) {
			refreshCurrPhoto();
		}
		return mPhotoVO;
	}

	public static void clean() {
		mPhotoVO = null;
		Editor e = mpref.edit();
		e.clear();
		e.commit();
	}

	private static void refreshCurrPhoto() {
		PhotoVO vo = new PhotoVO();
		// A stored pid of 0 means nothing was saved, and getCurrPhotoVO then returns null.
		long pid = mpref.getLong("pid", 0L);
		if (pid != 0L) {
			String name = mpref.getString("name", "");
			String url = mpref.getString("url", "");
			Integer time = mpref.getInt("time", 0);
			vo.setPid(pid);
			vo.setUrl(url);
			vo.setTakeTime(time);

			FamilyUserVO createUser = new FamilyUserVO();
			// Only the relation is restored, read back from the "name" key.
			createUser.setRelation(name);
			vo.setUser(createUser);
			mPhotoVO = vo;
		}

	}

	private static void saveCurrPhoto(PhotoVO photo) {
		Editor editor = mpref.edit();
		editor.putLong("pid", photo.getPid());
		editor.putString("url", photo.getUrl());
		// photo and its user must be non-null, and so must the pid that is unboxed here.
		editor.putString("name", photo.getUser().getRelation());
		editor.putInt("time", photo.getTakeTimeNoNull());
		editor.commit();
	}

	public static void changePhoto(PhotoVO photo) {
		PhotoVO vo = new PhotoVO();
		vo.setUrl(photo.getUrl());
		FamilyUserVO uservo = new FamilyUserVO();
		uservo.setRelation(photo.getUser().getRelation());
		vo.setUser(uservo);
		vo.setTakeTime(photo.getTakeTimeNoNull());
		// Preferences get the photo as passed, while the cached copy holds its url, relation and
		// take time.
		saveCurrPhoto(photo);
		mPhotoVO = vo;
	}

}
