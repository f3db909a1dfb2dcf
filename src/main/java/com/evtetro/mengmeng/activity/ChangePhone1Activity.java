/*
 * The first step of changing the account phone. It shows the current number and lets the user pick
 * a country, whose dialing code is shown with a leading plus. The next-step button is enabled only
 * while the typed number passes StringUtil.isPhone. On next step it checks the number again,
 * rejects the current phone, and asks the server to send a code; on success it opens
 * ChangePhone2Activity_ with the phone and the numeric country code.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.StringUtil;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.PublicHeader;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(value = R.layout.account_phone_update_1_activity)
public class ChangePhone1Activity extends BaseActivity {

	private static final String TAG = ".activity." + Register1Activity.class.getSimpleName();

	@ViewById(R.id.header)
	PublicHeader publicHeader;
	@ViewById(R.id.country_value)
	Spinner countrySpinner;
	@ViewById(R.id.country_code)
	TextView countryCodeTextView;
	@ViewById(R.id.phone)
	EditText phoneEditText;
	@ViewById(R.id.cur_phone)
	TextView curPhone;
	@ViewById(R.id.publicheader_right_text)
	TextView nextStep;
	
	@StringArrayRes(R.array.country)
	String[] countries;
	@StringArrayRes(R.array.country_code)
	String[] countryCodes;
	
	@AfterViews
	void afterViews(){
        curPhone.setText(getString(R.string.cur_phone, UserKeeper.getCurrUserVO().getPhone()));
		// The button stays disabled until onPhoneChange sees a valid number.
		nextStep.setEnabled(false);
	}
	
	@AfterTextChange(R.id.phone)
    void onPhoneChange(){
		String phone = phoneEditText.getText().toString();
		if (!StringUtil.isPhone(phone)) {
        	nextStep.setEnabled(false);
        }
		else {
			nextStep.setEnabled(true);
		}
    }
	
	@ItemSelect(R.id.country_value)
	void onCountriesChanged(boolean selected, int pos) {
		// pos indexes countryCodes, so that array must line up with the country array shown in the
		// spinner. For example, code "86" is shown as "+86".
		updateCountryCode(countryCodes[pos]);
	}
	
	void updateCountryCode(String countryCode) {
        countryCodeTextView.setText("+" + countryCode);
    }
	
	@Click(R.id.headbar_left_imgbtn)
	void cancel() {
		finish();
	}
	
	@Click(R.id.publicheader_right_text)
	synchronized void nextStep() {
		// The button is disabled at once so repeated taps don't send several requests. Each early
		// return and the server callback enable it again.
		nextStep.setEnabled(false);
		String phone = phoneEditText.getText().toString();
		// The code is read back from the label with the plus removed, so "+86" parses to 86.
		// parseInt throws if what is left isn't a number.
		final int country = Integer.parseInt(countryCodeTextView.getText().toString().replace("+", ""));
		if (!StringUtil.isPhone(phone)) {
			phoneEditText.requestFocus();
			Toast.makeText(getActivity(), R.string.phone_error, Toast.LENGTH_SHORT).show();
			nextStep.setEnabled(true);
			return;
		}
		
		// Entering the number already on the account is refused before any request is sent.
		if (phone.equals(UserKeeper.getCurrUserVO().getPhone())) {
			Toast.makeText(this, R.string.same_phone, Toast.LENGTH_SHORT).show();
			nextStep.setEnabled(true);
			return;
		}
		
		UserHttpService.sendCode(phone, country, true, new SingleCallBackHandler<Object>() {
			@Override
			public void onResult(ResultVO result, Object obj) {
				// The button is enabled again in both outcomes, so the user can retry after an
				// error.
				nextStep.setEnabled(true);
				if (result.isOk()) {
					Intent intent = new Intent(ChangePhone1Activity.this, ChangePhone2Activity_.class);
	           		intent.putExtra("phone", phone);
	           		intent.putExtra("country", country);
	           		startActivity(intent);
				}
				else {
					Log.e(TAG, result.toString());
					Toast.makeText(ChangePhone1Activity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
