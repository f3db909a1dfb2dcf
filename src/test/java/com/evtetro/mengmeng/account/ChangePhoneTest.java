/*
 * Drives the phone-change job from start to finish. It creates a server account with a child, logs
 * in, then goes from the main list through More and account management into the three change-phone
 * screens. On the way it types the SMS code the test server recorded for the new number, then
 * checks the result text, the account row and a login with the new phone. A restart follows, and
 * the account row must still show the new number, so the change has to reach stored state as well
 * as the open screens.
 */
package com.evtetro.mengmeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.AccountManageActivity_;
import com.evtetro.mengmeng.activity.ChangePhone1Activity_;
import com.evtetro.mengmeng.activity.ChangePhone2Activity_;
import com.evtetro.mengmeng.activity.ChangePhone3Activity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;

/** J6: change the phone by SMS code; the account shows and logs in with the new phone, also after a restart. */
public class ChangePhoneTest extends AccountJobTest {

	@Test
	public void phoneIsChangedByCode() throws Exception {
		// The child makes the login land on the main list, which is where More is opened from,
		// instead of the no-child screen.
		new Api().register("13800000061", "secret").addChild("小米", "妈妈");
		logIn("13800000061", "secret");
		click(more(next(MainPicListActivity_.class)), R.id.account_manage);
		click(next(AccountManageActivity_.class), R.id.manage_phone);
		ChangePhone1Activity_ step1 = next(ChangePhone1Activity_.class);
		assertEquals("+86", ((TextView) step1.findViewById(R.id.country_code)).getText().toString());
		type(step1.findViewById(R.id.phone), "13800000062");
		click(step1, R.id.publicheader_right_text);
		ChangePhone2Activity_ step2 = next(ChangePhone2Activity_.class);
		// The code is read for the new number, so the SMS has to have been requested for that
		// number and not the old one.
		type(step2.findViewById(R.id.verify_code), server.lastCode("13800000062"));
		click(step2, R.id.publicheader_right_text);
		ChangePhone3Activity_ step3 = next(ChangePhone3Activity_.class);
		assertEquals("手机号已更换为13800000062", ((TextView) step3.findViewById(R.id.change_phone_result)).getText().toString());
		click(step3, R.id.publicheader_right_text);
		// Finishing step 3 leads back to account management, whose phone row must already show the
		// new number.
		assertEquals("13800000062", rightText(next(AccountManageActivity_.class), R.id.change_phone));
		assertTrue(logsIn("13800000062", "secret"));

		restart();
		click(more(next(MainPicListActivity_.class)), R.id.account_manage);
		assertEquals("13800000062", rightText(next(AccountManageActivity_.class), R.id.change_phone));
	}

	/**
	 * The row id only finds the row's layout; the nested lookup then reaches the right_text view
	 * inside it that holds the value.
	 */
	private static String rightText(Activity activity, int row) {
		return ((TextView) activity.findViewById(row).findViewById(R.id.right_text)).getText().toString();
	}
}
