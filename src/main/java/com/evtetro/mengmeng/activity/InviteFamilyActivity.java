/*
 * Shows a child's family as fixed relation slots (two sets of grandparents, father, mother, other)
 * plus a slot for the child. initInvitedFamilies takes the families extra, fills each of the six
 * named slots with the first member whose relation text matches, and marks the filled slots as
 * selected. Clicking a filled slot opens that member's detail screen with the member and the
 * child. Clicking an empty slot or the other slot opens a dialog that offers an invitation from
 * phone contacts or an invite code shared to WeChat. The child slot opens the child info screen.
 */
package com.evtetro.mengmeng.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.FamilyInviteItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.family_invite_activity)
public class InviteFamilyActivity extends BaseActivity{
	@ViewById(R.id.grandpa_f_fii)FamilyInviteItem grandpaFitem;
	@ViewById(R.id.grandma_f_fii)FamilyInviteItem grandmaFitem;
	@ViewById(R.id.grandpa_m_fii)FamilyInviteItem grandpaMitem;
	@ViewById(R.id.grandma_m_fii)FamilyInviteItem grandmaMitem;
	@ViewById(R.id.father_fii)FamilyInviteItem fatherItem;
	@ViewById(R.id.mother_fii)FamilyInviteItem motherItem;
	@ViewById(R.id.other_fii)FamilyInviteItem otherItem;
	@ViewById(R.id.child_fii)FamilyInviteItem childItem;
	/**
	 * May be null, in which case no slot is marked and every named slot opens the invite dialog.
	 */
	@Extra ArrayList<FamilyUserVO> families;
	@Extra ChildVO child;
	/**
	 * Each holds the first member found for that relation; null means the slot is empty and
	 * clicking it starts an invitation.
	 */
	FamilyUserVO grandpaF,grandmaF,grandpaM,grandmaM,father,mother;
	
	@AfterViews
	void afterViews(){
		initInvitedFamilies();
		childItem.text.setText(child.getName());
		// The avatar image is shown only for a non-empty URL; otherwise its visibility is left as
		// the layout sets it.
		if(child.getAvatar() != null && child.getAvatar().length() > 0){
			childItem.realAvatar.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(child.getAvatar(), childItem.realAvatar, Constants.DEFAULT_CHILD_AVATAR_OPTS);
		}
	}
	
	void initInvitedFamilies(){
		if(families == null){
			return;
		}
		for (FamilyUserVO familyUserVO : families) {
			// Relations are compared with localized resource strings, so only an exact text match
			// fills a slot. The null checks keep the first match, and later duplicates or unknown
			// relations are not placed in any slot.
			if(grandpaF == null && getString(R.string.grandpa_f).equals(familyUserVO.getRelation())){
				grandpaF = familyUserVO;
			} else if(grandmaF == null && getString(R.string.grandma_f).equals(familyUserVO.getRelation())){
				grandmaF = familyUserVO;
			} else if(grandpaM == null && getString(R.string.grandpa_m).equals(familyUserVO.getRelation())){
				grandpaM = familyUserVO;
			} else if(grandmaM == null && getString(R.string.grandma_m).equals(familyUserVO.getRelation())){
				grandmaM = familyUserVO;
			} else if(father == null && getString(R.string.father).equals(familyUserVO.getRelation())){
				father = familyUserVO;
			} else if(mother == null && getString(R.string.mother).equals(familyUserVO.getRelation())){
				mother = familyUserVO;
			}
		}
		
        if(grandpaF != null){    
        	grandpaFitem.onSelect();
        }
        if(grandmaF != null){    
        	grandmaFitem.onSelect();
        }
        if(grandpaM != null){    
        	grandpaMitem.onSelect();
        }
        if(grandmaM != null){    
        	grandmaMitem.onSelect();
        }
        if(father != null){    
        	fatherItem.onSelect();
        }
        if(mother != null){    
        	motherItem.onSelect();
        }
	}
	
	@Click(R.id.grandpa_f_fii)
	void onInviteGrandpaF() {
		onFamilyClick(grandpaF);
	}

	@Click(R.id.grandma_f_fii)
	void onInviteGrandmaF() {
		onFamilyClick(grandmaF);
	}

	@Click(R.id.grandpa_m_fii)
	void onInviteGrandpaM() {
		onFamilyClick(grandpaM);
	}

	@Click(R.id.grandma_m_fii)
	void onInviteGrandmaM() {
		onFamilyClick(grandmaM);
	}

	@Click(R.id.father_fii)
	void onInviteFather() {
		onFamilyClick(father);
	}

	@Click(R.id.mother_fii)
	void onInviteMother() {
		onFamilyClick(mother);
	}

	@Click(R.id.other_fii)
	void onInviteOther() {
		// Passing null forces the invite dialog, so the other slot never opens an existing member.
		onFamilyClick(null);
	}

	@Click(R.id.child_fii)
	void toChildInfo() {
		Intent intent = new Intent(getActivity(),ChildInfoNumActivity_.class);
		// The static hand-off is cleared before the child is stored, so nothing left from an
		// earlier screen travels with it.
		DataTranslator.clean();
		DataTranslator.childVO = child;
		startActivity(intent);
	}

	private void onFamilyClick(FamilyUserVO user) {
		if (user != null) {
			Intent intent = new Intent(getActivity(), FamilyDetailActivity_.class);
			intent.putExtra("user", user);
			intent.putExtra("child", child);
			startActivity(intent);
		} else {
			// Item index 0 of invite_type opens the contacts invitation screen and index 1 shares
			// an invite code; any other index just closes the dialog.
			new AlertDialog.Builder(getActivity())
					.setItems(R.array.invite_type, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {// 移动通讯录邀请
								Intent intent = new Intent(getActivity(), InviteContactsActivity_.class);
								intent.putExtra("child", child);
								startActivity(intent);
							} else if (which == 1) {
								// 微信分享邀请码
								UserHttpService.createInviteCode(
										child.getChid(),
										new SingleCallBackHandler<String>() {
											@Override
											public void onResult(
													ResultVO resultVO,
													String code) {
												// Only after the server returns a code is the share
												// text set and a direct WeChat share started; the
												// share listener's callbacks are empty, so the
												// outcome of the share is not reported.
												if (resultVO.isOk()) {
													Constants.mController
															.setShareContent(getString(
																	R.string.invite_detail,
																	child
																			.getName(),
																	code));

													Constants.mController
															.directShare(
																	getActivity(),
																	SHARE_MEDIA.WEIXIN,
																	new SocializeListeners.SnsPostListener() {
																		@Override
																		public void onStart() {
																		}

																		@Override
																		public void onComplete(
																				SHARE_MEDIA arg0,
																				int arg1,
																				SocializeEntity arg2) {
																		}
																	});
												} else {
													Toast.makeText(
															getActivity(),
															resultVO.getMessage(),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
							}
							// The dialog closes right after either choice, while the invite-code
							// request is still running.
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
		}
	}
	
	@Click(R.id.back)
	void onCancel(){
		// Back goes through onBackPressed rather than finish, so any back handling in the activity
		// chain still applies.
		onBackPressed();
	}
}
