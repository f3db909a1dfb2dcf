/*
 * The last step of the phone change. It shows a success message with the phone now stored in
 * UserKeeper, and its next-step button opens AccountManageActivity_.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.widget.PublicHeader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(value = R.layout.account_phone_update_3_activity)
public class ChangePhone3Activity extends BaseActivity {
	
	@ViewById(R.id.header)
	PublicHeader publicHeader;
	@ViewById(R.id.change_phone_result)
	TextView changePhoneResult;
	
	@AfterViews
	void afterViews(){
		// The phone is read from UserKeeper, which ChangePhone2Activity updated before starting
		// this screen.
		changePhoneResult.setText(getString(R.string.change_phone_success, UserKeeper.getCurrUserVO().getPhone()));
	}
	
	@Click(R.id.publicheader_right_text)
	void nextStep() {
		Intent intent = new Intent(this, AccountManageActivity_.class);
        startActivity(intent);
	}
}
