/*
 * The second step of changing the phone: the user enters the code sent to the number in the phone
 * and country extras. A 60-second countdown on the timer button blocks resending until it ends.
 * Tapping the button then sends a new code and restarts the countdown. Next step checks the code
 * with the server, then updates the user's phone on the server. Only when that update succeeds
 * does it store the new phone and country in UserKeeper and open the result screen.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;
import com.evtetro.mengmeng.widget.PublicHeader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(value = R.layout.account_phone_update_2_activity)
public class ChangePhone2Activity extends BaseActivity {

	private static final String TAG = ".activity." + Register2Activity.class.getSimpleName();

	@ViewById(R.id.header)
	PublicHeader publicHeader;
	@ViewById(R.id.verify_code)
	EditText verifyCodeEditText;
	@ViewById(R.id.timer)
	Button timerButton;
	@ViewById(R.id.send_verify_code_result)
	TextView verifyResultTextView;
	
	@Extra
	String phone;
	@Extra
	int country;
	
	@AfterViews
	void afterViews(){
		verifyResultTextView.setText(getString(R.string.send_verify_code_result, phone));
		timerInit();
	}
	
	void timerInit() {
		timerButton.setEnabled(false);
        // 60 is shown at once and timer(59) is scheduled, so the label steps down by one each
        // second.
        timerButton.setText("60" + getString(R.string.second));
        timer(59);
	}
	
	@UiThread(delay=1000)
	void timer(int when) {
		timerButton.setText(when + getString(R.string.second));
		if (when - 1 >= 0) {
			timer(when -1);
		} else {
			timerButton.setEnabled(true);
        	timerButton.setText(R.string.send_again);
		}
	}
	
	@Click(R.id.timer)
	void sendVerifyCode() {
		UserHttpService.sendCode(phone, country, true, new SingleCallBackHandler<Object>() {
			@Override
			public void onResult(ResultVO result, Object obj) {
				if (!result.isOk()) {
					Log.e(TAG, result.toString());
					Toast.makeText(ChangePhone2Activity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The countdown restarts right after the request is sent, whatever the result; a failure
		// only logs and shows a toast.
		timerInit();
	}
	
	@Click(R.id.publicheader_left_text)
	void preStep() {
		finish();
	}
	
	@Click(R.id.publicheader_right_text)
	void nextStep() {
		String verifyCode = verifyCodeEditText.getText().toString();
		// An empty code shows the verify-code error and sends nothing.
		if (verifyCode == null || verifyCode.length() == 0) {
			Toast.makeText(getActivity(), R.string.verify_code_error, Toast.LENGTH_SHORT).show();
        	return;
		}
			
    	UserHttpService.verifyCode(phone, country, verifyCode, new SingleCallBackHandler<Object>() {
    		
			@Override
			public void onResult(ResultVO result, Object obj) {
				if (result.isOk()) {
					UserVO userVO = new UserVO();
					userVO.setPhone(phone);
					// Only the phone field is set on a new UserVO for the update request.
					UserHttpService.updateCurUser(userVO, new SingleCallBackHandler<Object>() {

						@Override
						public void onResult(ResultVO result, Object obj) {
							if (result.isOk()) {
								// The local user is changed only after the server has accepted the
								// new phone. The edited current user is passed to
								// UserKeeper.changeUser.
								UserVO curUser = UserKeeper.getCurrUserVO();
								curUser.setPhone(phone);
								curUser.setCountry(country);
								UserKeeper.changeUser(curUser);
								
								Intent intent = new Intent(ChangePhone2Activity.this, ChangePhone3Activity_.class);
				           		startActivity(intent);
							} else {
								// If the server rejects the update, the phone error is shown and
								// the stored user is left unchanged.
								Toast.makeText(ChangePhone2Activity.this, R.string.phone_error, Toast.LENGTH_SHORT).show();
							}
						}
    	        		
    	        	});
				}
				else {
					Toast.makeText(getActivity(), R.string.verify_code_error, Toast.LENGTH_SHORT).show();
				}
			}
    	});
		
	}
}
