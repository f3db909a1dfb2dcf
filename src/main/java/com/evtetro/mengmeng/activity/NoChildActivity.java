/*
 * Screen for a user without a child: both the center picture and the add button open
 * ChildInfoActivity_, and the More area opens MoreActivity_. init places a non-clickable image
 * button inside the RightUpRedView, so taps fall through to the wrapper's R.id.more click handler.
 * A red marker appears on More only when the invite query succeeds and reports a nonzero total.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.widget.ImageButton;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.vo.InviteVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.RightUpRedView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.child_nochild_activity)
public class NoChildActivity extends BaseActivity {
	
	@ViewById(R.id.more)
	RightUpRedView moreWrapper;
	
	ImageButton mRightBtn;
	
	@AfterViews
	void init() {
		mRightBtn = new ImageButton(this);
		mRightBtn.setImageResource(R.drawable.r_btn);
		mRightBtn.setBackgroundColor(0);
		mRightBtn.setClickable(false);
		moreWrapper.setRealView(mRightBtn);
		// The marker starts hidden and is shown only by a successful invite query.
		moreWrapper.hideRed();
		UserHttpService.queryInvite(null, null, new ListCallBackHandler<InviteVO>() {
			@Override
			public void onListResult(ResultVO resultVO, List<InviteVO> vo, int total) {
				if(resultVO.isOk() && total != 0){
					moreWrapper.showRed(10);
				}
			}
		});
	}
	
	@Click({R.id.center_pic, R.id.add_child})
	void onAddChild(){
		Intent intent = new Intent(getActivity(), ChildInfoActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.more)
	void more() {
		Intent intent = new Intent(this, MoreActivity_.class);
		startActivity(intent);
	}
}
