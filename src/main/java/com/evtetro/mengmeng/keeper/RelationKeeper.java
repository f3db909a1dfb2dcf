/*
 * Caches the current user's relation to the selected child, with the uid and chid it belongs to,
 * in memory and in the "relation" preferences file. updateRelation compares that pair with
 * UserKeeper and ChildKeeper. On a match it only stores a given relation. On a change it records
 * the new pair and fetches the relation through ChildHttpService, saving it when the request
 * succeeds.
 */
package com.evtetro.mengmeng.keeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.ResultVO;

/**
 * 家庭关系保管工具类
 * 
 */
public class RelationKeeper {

	private static final String RELATION_PREFERENCES_NAME = "relation";

	private static SharedPreferences mpref = MengmengConstant.getContext()
			.getSharedPreferences(RELATION_PREFERENCES_NAME,
					Context.MODE_APPEND);

	private static String relation;

	/**
	 * uid and chid are loaded only by refreshCurrRelation, so before the first getRelation they
	 * are 0 and updateRelation fetches.
	 */
	private static long uid;

	private static long chid;

	/**
	 * 获取当前关系
	 * 
	 * @return 当前关系。可能为""
	 */
	public static String getRelation() {
		// Nothing stored yields "", which is cached and not reread.
		if (relation == null) {
			refreshCurrRelation();
		}
		return relation;
	}

	/**
	 * 清空数据
	 */
	public static void clean() {
		relation = null;
		uid = 0;
		chid = 0;
		Editor e = mpref.edit();
		e.clear();
		e.commit();
	}

	/**
	 * 刷新当前的家庭关系
	 */
	private static void refreshCurrRelation() {
		relation = mpref.getString("relation", "");
		uid = mpref.getLong("uid", 0L);
		chid = mpref.getLong("chid", 0L);
	}

	/**
	 * 保存当前的家庭关系
	 * 
	 * @param relation
	 */
	private static void saveCurrRelation(String relation) {
		RelationKeeper.relation = relation;
		Editor editor = mpref.edit();
		editor.putString("relation", relation);
		// The pair is saved with the relation so a reload knows which user and child it belongs
		// to.
		editor.putLong("uid", uid);
		editor.putLong("chid", chid);
		editor.commit();
	}

	/**
	 * 更新家庭关系
	 * 
	 * @param relation
	 *            新的当前关系。为null表示同步家庭关系信息
	 */
	public static synchronized void updateRelation(String relation) {
		if (UserKeeper.getCurrUserVO() == null
				|| ChildKeeper.getCurrChildVO() == null) {
			return;
		}
		long mUid = UserKeeper.getCurrUserVO().getUid();
		long mChid = ChildKeeper.getCurrChildVO().getChid();
		if (uid == mUid && chid == mChid) {// 对集合没变
			if (relation != null) {// 有传进来则直接更新
				saveCurrRelation(relation);
			}
			return;
		}
		// 呼应上述注释,对集合在变化中，如有传入的relation会丢失

		uid = mUid;
		chid = mChid;

		ChildHttpService.getFamily(chid, uid, false,
				new SingleCallBackHandler<FamilyUserVO>() {

					@Override
					public void onResult(ResultVO resultVO, FamilyUserVO obj) {
						if (resultVO.isOk() && obj != null) {
							saveCurrRelation(obj.getRelation());
						}
					}
				});
	}
}
