/*
 * Shows a settings menu. When a child is stored, it also shows badges for unread comment and
 * invite counts, the account phone number and the app version. Its entries open the comment,
 * invite, account, child, feedback and about screens, and can also run a manual update check.
 * Leaving through the header's left button or the back key writes the red-dot result to
 * DataTranslator. MainPicListActivity reads that result in its onRestart.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.widget.LinerPicSelector;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.SimpleHeaderInterface;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.more_activity)
public class MoreActivity extends BaseActivity {
	@ViewById(R.id.more_header)
	PublicHeader header;
	
	@ViewById(R.id.comment2me)
	LinerPicSelector comment2me;
	
	@ViewById(R.id.check_update_lps)
	LinerPicSelector checkUpdate;
	
	@ViewById(R.id.invite2me)
	LinerPicSelector invite2me;
	
	@ViewById(R.id.account_manage)
	LinerPicSelector accountManage;
	
	@ViewById(R.id.my_child)
	LinerPicSelector mychild;

	@AfterViews
	void initData() {
		initHeaderBar();
		// With no current child, the comment and child entries are made unclickable. The badges,
		// phone and version are not filled in.
		if (ChildKeeper.getCurrChildVO()==null) {
			initWithNoChild();
		} else {
			initNormal();
		}
	}

	/** 没有当前孩子时，评论和我的孩子按钮不可点击 */
	private void initWithNoChild() {
		comment2me.setClickable(false);
		mychild.setClickable(false);
	}

	private void initNormal() {
		// 设置评论和邀请按钮上未读消息个数角标
		setCommentNum(UserMsgManager.getCommentTotalCount());
		setInviteNum(UserMsgManager.getInviteCount());
		accountManage.setRightText(UserKeeper.getCurrUserVO().getPhone());
		checkUpdate.setRightText(MengmengConstant.getAppVersionName());

	}

	/**
	 * 设置邀请按钮角标
	 * @param inviteCount
	 */
	private void setInviteNum(int inviteCount) {
		// Zero hides the badge; any other value is shown as a number.
		if (inviteCount == 0) {
			invite2me.hideRightNum();
		}else{
			invite2me.setRightNum(inviteCount);
		}
	}

	private void setCommentNum(int commentCount) {
		if (commentCount!=0) {
			comment2me.setRightNum(commentCount);
		}else{
			comment2me.hideRightNum();
		}
	}

	private void initHeaderBar() {
		header.setmParent(this);
		header.setmInterface(new SimpleHeaderInterface() {
			public boolean leftClick(View v) {
				// The return data is written before finish so the main screen sees it when it
				// restarts.
				initDataBeforeBack2Main();
				MoreActivity.this.finish();
				return true;
			}
		});
	}
	/**
	 * 返回时刷新评论和邀请按钮上的角标消息
	 * 
	 */
	public void onRestart() {
		super.onRestart();
		
		// Counts are read again from UserMsgManager on every return from a sub-screen, so the
		// badges follow what those screens changed.
		setCommentNum(UserMsgManager.getCommentTotalCount());
		setInviteNum(UserMsgManager.getInviteCount());
	}

	/**
	 * 拦截Back按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The data is written before super handles the key, and the back event is still passed
			// on.
			initDataBeforeBack2Main();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回主界面必须的数据
	 * <li>是否显示小红点
	 */
	private void initDataBeforeBack2Main(){
		// The main screen keeps its red dot unless both badges are hidden. For example, 0 comments
		// and 2 invites keep the dot on.
		boolean mainPicShowRed = true;
		if (comment2me.isRightHide() && invite2me.isRightHide()) {
			mainPicShowRed = false;
		}
		// clean runs first so the two fields set next are not wiped.
		DataTranslator.clean();
		DataTranslator.needResume = mainPicShowRed;
		DataTranslator.BackFrom = DataTranslator.more;
	}
	
	@Click(R.id.comment2me)
	void comment(){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, NewCommentActivity_.class);
		intent.putExtras(bundle);
		DataTranslator.clean();
		startActivity(intent);
	}
	
	@Click(R.id.invite2me)
	void invite(){
		Intent intent=new Intent(this,InviteMeActivity_.class);
		Bundle bundle = new Bundle();
		DataTranslator.clean();
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Click(R.id.account_manage)
	void manageAccount(){
		Intent intent=new Intent(this,AccountManageActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.my_child)
	void child(){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this,MyChildActivity_.class);
		intent.putExtras(bundle);
		DataTranslator.clean();
		startActivity(intent);
	}
	@Click(R.id.check_update_lps)
	void onCheckUpdate() {
		// The manual check turns off the automatic popup and installs a listener that shows the
		// dialog or a status toast itself. MainPicListActivity's background check restores both
		// settings.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					UmengUpdateAgent.showUpdateDialog(MoreActivity.this.getActivity(), updateInfo);
					break;
				case UpdateStatus.No: // has no update
					Toast.makeText(MoreActivity.this.getActivity(), R.string.already_latest, Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.NoneWifi: // none wifi
					Toast.makeText(MoreActivity.this.getActivity(), R.string.no_wifi, Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout: // time out
					Toast.makeText(MoreActivity.this.getActivity(), R.string.timeout, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		// Called through forceUpdate, unlike the update call in MainPicListActivity's background
		// check.
		UmengUpdateAgent.forceUpdate(MoreActivity.this.getActivity());
	}
	
	@Click(R.id.suggest)
	void suggest(){
		WelcomeActivity.agent.startFeedbackActivity();//调用反馈
	}

	@Click(R.id.about)
	void about(){
		startActivity(new Intent(this, AboutActivity_.class));
	}
}
