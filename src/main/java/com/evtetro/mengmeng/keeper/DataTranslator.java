/*
 * Static holders for values shared across the app; clean resets most of them to null, false or
 * zero, and two helpers add items to a list.
 */
package com.evtetro.mengmeng.keeper;

import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.InviteVO;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.TimePhotoVO;

import java.util.List;

public class DataTranslator {

	public static final int more = 1;

	public static boolean needReload = false;

	public static boolean needResume = false;

	public static PsetVO psetVO;

	public static List<PhotoVO> photos;

	public static TimePhotoVO timePhotoVO;

	public static ChildVO childVO;

	public static List<ChildVO> children;

	public static List<TimePhotoVO> timePhotoVOList;

	public static int selectNum = 0;

	//自定义的返回标志
	public static Integer BackFrom;
	
	public static boolean delPset = false;
	
	public static List<InviteVO> inviteVOs;

	public static List<FamilyUserVO> familyUserVOs;
	
	/**
	 * BackFrom and familyUserVOs are left as they are.
	 */
	public static void clean() {
		psetVO = null;
		photos = null;
		timePhotoVO = null;
		childVO = null;
		children = null;
		inviteVOs = null;
		timePhotoVOList = null;
		delPset = false;
		selectNum = 0;
		needResume = false;
		needReload = false;
	}

	/**
	 * tobeAdded must be non-null; its items are appended in their order.
	 */
	public static <T> void addDataLast(List<T> addToList, List<T> tobeAdded) {
		addToList.addAll(tobeAdded);
	}

	/**
	 * Inserts at index 0, shifting every existing item one place later.
	 */
	public static <T> void addDataFirst(List<T> addToList, T toBeAdded) {
		addToList.add(0, toBeAdded);
	}

}
