package com.evtetro.mengmeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import com.evtetro.mengmeng.JobTest;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.GuideActivity_;
import com.evtetro.mengmeng.activity.LoginActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.widget.ImageInputer;

/**
 * J3: log in with phone and password; the local checks and the server's refusal keep the user on Login, and so
 * does a failed child list after the login, with its message.
 */
public class LoginTest extends JobTest {

	@Test
	public void wrongPasswordIsRefusedThenTheRightOneLogsIn() throws Exception {
		new Api().register("13800000001", "secret").addChild("小米", "妈妈");
		new Api().register("13800000002", "secret");
		launch();
		click(next(GuideActivity_.class), R.id.toLogin);
		LoginActivity_ login = next(LoginActivity_.class);
		ImageInputer phone = login.findViewById(R.id.phone);
		ImageInputer password = login.findViewById(R.id.password);

		type(phone.value, "1380000");
		click(login, R.id.loginBtn);
		assertEquals(login.getString(R.string.phone_error), waitForToast());

		type(phone.value, "13800000001");
		click(login, R.id.loginBtn);
		assertEquals(login.getString(R.string.password_error), waitForToast());

		type(password.value, "wrong");
		click(login, R.id.loginBtn);
		assertEquals("密码错误", waitForToast());

		type(phone.value, "13800000002"); // no child yet, and the network drops as the login comes back
		type(password.value, "secret");
		click(login, R.id.loginBtn);
		offline(true);
		assertEquals(login.getString(R.string.net_error), waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		offline(false);

		type(phone.value, "13800000001");
		type(password.value, "secret");
		click(login, R.id.loginBtn);
		next(MainPicListActivity_.class);
		settle();
	}
}
