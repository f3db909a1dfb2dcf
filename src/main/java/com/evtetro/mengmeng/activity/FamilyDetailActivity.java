/*
 * Shows one family member of a child. From here the user can rename the member's relation label,
 * read their visit and upload counts, open their visit log, or delete them. afterViews sets two
 * flags: isCreator (the current user created the child) and isSelf (the member is the current
 * user). These decide whether the more button shows and whether the relation row can be tapped.
 * Counts come from a fresh getFamily request and are applied on the UI thread. Relation edits come
 * back from SetRelationActivity. A deletion needs two confirmations, and its result depends on
 * which flag is set.
 */
package com.evtetro.mengmeng.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.LinerSelector;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.PullDownMenuView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.family_detail_activity)
public class FamilyDetailActivity extends BaseActivity {

	@ViewById(R.id.header)
	PublicHeader header;

	@ViewById(R.id.avatar)
	ImageView avatar;

	@ViewById(R.id.relation)
	LinerSelector relation;

	@ViewById(R.id.last_visit)
	LinerSelector lastVisit;

	@ViewById(R.id.visit_num)
	LinerSelector visitNum;

	@ViewById(R.id.upload_num)
	LinerSelector uploadNum;

	/**
	 * Required: without it afterViews does nothing and the screen stays blank.
	 */
	@Extra
	FamilyUserVO user;

	/**
	 * Optional: afterViews falls back to ChildKeeper's current child.
	 */
	@Extra
	ChildVO child;

	@ViewById(R.id.publicheader_right_img)
	ImageView more;

	/** 是否为创建者 */
	boolean isCreator = false;

	/** 是否本人 */
	boolean isSelf = false;

	/** 家庭成员 */
	List<FamilyUserVO> familyUserVOs;

	@AfterViews
	void afterViews() {
		if (user != null) {
			if (this.child == null) {
				this.child = ChildKeeper.getCurrChildVO();
			}
			familyUserVOs = DataTranslator.familyUserVOs;

			if (child.getCreateUser().getUid().equals(UserKeeper.getCurrUserVO().getUid())) {
				isCreator = true;
			}
			if (user.getUid().equals(UserKeeper.getCurrUserVO().getUid())) {
				isSelf = true;
			}
			// The more button shows only when exactly one flag is true. The creator viewing
			// another member sees it, and a non-creator viewing their own entry sees it. The
			// creator viewing themselves does not, and neither does an unrelated member.
			if (!(isCreator ^ isSelf)) {
				more.setVisibility(View.GONE);
			}
			// Only the creator or the member themselves can open the relation editor.
			if (!(isCreator || isSelf)) {
				relation.setClickable(false);
			}
			header.setMiddleText(user.getRelation());
			relation.setRightText(user.getRelation());

			ImageLoader.getInstance().displayImage(child.getAvatar(), avatar, Constants.DEFAULT_CHILD_AVATAR_OPTS);
			// updateNum is @UiThread, so the counts land on the main thread whichever thread runs
			// this callback.
			ChildHttpService.getFamily(child.getChid(), user.getUid(), true, new SingleCallBackHandler<FamilyUserVO>() {
				@Override
				public void onResult(ResultVO resultVO, FamilyUserVO obj) {
					if (resultVO.isOk()) {
						updateNum(obj);
					}
				}
			});
		}
	}

	@UiThread
	void updateNum(FamilyUserVO family) {
		if (family != null) {
			// A visit time of 0 or less counts as never visited and shows the none string instead
			// of an elapsed time.
			if (family.getVisitTime() > 0) {
				lastVisit.setRightText(DateUtil.parseAgeExactSecond(DateUtil.getCurrTime(), family.getVisitTime()));
			} else {
				lastVisit.setRightText(getString(R.string.none));
			}
			visitNum.setRightText(getString(R.string.visit_num_pattern, family.getVisitNum()));
			uploadNum.setRightText(getString(R.string.upload_num_pattern, family.getUploadNum()));
		}
	}

	/**
	 * Both count rows open the same visit-log screen.
	 */
	@Click({ R.id.visit_num, R.id.upload_num })
	void turnVisitLog() {

		// 参观记录
		Intent intent = new Intent(this, FamilyVisitLog_.class);
		intent.putExtra("user", user);
		intent.putExtra("child", child);
		startActivity(intent);
	}

	/**
	 * Links onSetRelation's request to the onRelationResult handler.
	 */
	private static final int RELATION_REQUESTCODE = 0x00;

	@Click(R.id.relation)
	void onSetRelation() {
		Intent intent = new Intent(this, SetRelationActivity_.class);
		// Passes the current label so the editor can start from it.
		intent.putExtra("oldRelation",relation.getRightText());
		startActivityForResult(intent, RELATION_REQUESTCODE);
	}

	@Click(R.id.return_img)
	void onBack() {
		onBackPressed();
	}

	@OnActivityResult(RELATION_REQUESTCODE)
	void onRelationResult(int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			String value = intent.getStringExtra("value");
			// A cancelled, empty or unchanged value returns without any update or request.
			if (value != null && value.length() > 0) {
				if(value.equals(relation.getRightText().toString())){
					return;
				}
				relation.setRightText(value);
				header.setMiddleText(value);
				user.setRelation(value);
				// Renames the matching entry in the shared list so the family list shows the new
				// label after returning.
				if (familyUserVOs != null) for (FamilyUserVO f : familyUserVOs) if (f.getUid().equals(user.getUid())) f.setRelation(value);
				FamilyUserVO familyUserVO = new FamilyUserVO();
				familyUserVO.setUid(user.getUid());
				familyUserVO.setRelation(value);
				// Sends only uid and relation. The callback does not read the result, and the
				// screen has already been updated above.
				ChildHttpService.updateFamily(child.getChid(), familyUserVO, new SingleCallBackHandler<Object>() {
					@Override
					public void onResult(ResultVO resultVO, Object obj) {
					}
				});
			}
		}
	}

	// 删除家人
	@Click(2131099904)
	void onDeleteFamily() {
		// The first dialog's confirm only opens a second dialog, and only that second confirm
		// calls delFamily.
		AlertDialog d = new AlertDialog.Builder(FamilyDetailActivity.this).setTitle(R.string.del_family).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// 再次确定
				AlertDialog alertDialog = new AlertDialog.Builder(FamilyDetailActivity.this).setTitle(R.string.del_family)
						.setMessage(R.string.del_family_message)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 删除家人
								// 调用接口

								ChildHttpService.delFamily(user.getUid(), child.getChid(), new SingleCallBackHandler<Object>() {
									@Override
									public void onResult(ResultVO resultVO, Object obj) {
										if (resultVO.isOk()) {
											Toast.makeText(FamilyDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
											// 如果是创建者，则从家人列表中移除被删除的人
											if (isCreator) {
												if (familyUserVOs != null) {
													for (FamilyUserVO familyUserVO : familyUserVOs) {
														if (familyUserVO.getUid().equals(user.getUid())) {
															// The break right after remove ends the for-each, so
															// the iterator never advances over the changed list.
															familyUserVOs.remove(familyUserVO);
															// The family count is lowered and saved only when
															// the deleted member belongs to the current child.
															if (ChildKeeper.getCurrChildVO().getChid().equals(child.getChid())) {
																ChildKeeper.getCurrChildVO().setFamilyNum(
																		ChildKeeper.getCurrChildVO().getFamilyNum() - 1);
																ChildKeeper.saveCurrChild();
															}
															break;
														}
													}
												}
												onBackPressed();
											} else if (isSelf) {
												// 1.如果是最后一个，直接清空或去添加宝宝
												// 2.如果是多个，转频道
												PullDownMenuView.getInstance(getActivity()).deleteChild(child);
												// Leaving a child other than the current one only
												// needs a return to the main list. Leaving the
												// current child requires choosing another one.
												if (ChildKeeper.getCurrChildVO().getChid().longValue() != child.getChid().longValue()) {
													Intent intent = new Intent(getActivity(), MainPicListActivity_.class);
													startActivity(intent);
												} else {
													ChildHttpService.queryChild(UserKeeper.getCurrUserVO().getUid(), null, null, false,
															new ListCallBackHandler<ChildVO>() {
																@Override
																public void onListResult(ResultVO resultVO, List<ChildVO> obj, int total) {
																	if (resultVO.isOk()) {
																		// With children left, the first one becomes current.
																		// With none, ChildKeeper is cleared and the no-child
																		// screen opens.
																		if (obj != null && obj.size() > 0) {
																			PullDownMenuView.getInstance(getActivity()).deleteChild(ChildKeeper.getCurrChildVO());
																			ChildKeeper.changeChid(obj.get(0));
																			Intent intent = new Intent(getActivity(), MainPicListActivity_.class);
																			startActivity(intent);
																		} else {
																			ChildKeeper.clean();

																			Intent intent = new Intent(getActivity(), NoChildActivity_.class);
																			startActivity(intent);
																		}
																	}
																}
															});

												}
											}
										} else {
											// On failure the server's message is shown and the
											// screen stays open.
											Toast.makeText(FamilyDetailActivity.this, resultVO.getMessage(), Toast.LENGTH_SHORT).show();
										}
									}
								});

							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
				alertDialog.show();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		d.show();
	}

}
