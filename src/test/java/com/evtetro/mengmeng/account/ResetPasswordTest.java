/*
 * Runs the password reset through the same three screens as registration, but opens step 1 from
 * Login's forgot-password link. It types the existing phone, the code the server sent, and a new
 * password twice. The account already has a child, so the reset ends on the main list. Fresh
 * logins then must accept the new password and refuse the old one.
 */
package com.evtetro.mengmeng.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.GuideActivity_;
import com.evtetro.mengmeng.activity.LoginActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.Register1Activity_;
import com.evtetro.mengmeng.activity.Register2Activity_;
import com.evtetro.mengmeng.activity.Register3Activity_;
import com.evtetro.mengmeng.widget.Inputer;

/** J4: Login's "forgot password", SMS code, new password; logged in with it, the old one refused. */
public class ResetPasswordTest extends AccountJobTest {

	@Test
	public void forgottenPasswordIsResetByCode() throws Exception {
		// The child makes a successful reset land on the main list rather than the add-child form.
		new Api().register("13800000041", "old").addChild("小米", "妈妈");
		launch();
		click(next(GuideActivity_.class), R.id.toLogin);
		click(next(LoginActivity_.class), R.id.turnModifyPassword);
		Register1Activity_ step1 = next(Register1Activity_.class);
		type(((Inputer) step1.findViewById(R.id.phone)).value, "13800000041");
		click(step1, R.id.publicheader_right_text);
		Register2Activity_ step2 = next(Register2Activity_.class);
		// The code comes from the test server's record for this phone, so the reset must have
		// requested an SMS for the existing number.
		type(step2.findViewById(R.id.verify_code), server.lastCode("13800000041"));
		click(step2, R.id.publicheader_right_text);
		Register3Activity_ step3 = next(Register3Activity_.class);
		type(((Inputer) step3.findViewById(R.id.password)).value, "new");
		type(((Inputer) step3.findViewById(R.id.confirm_password)).value, "new");
		click(step3, R.id.publicheader_right_text);
		next(MainPicListActivity_.class);
		settle();

		assertTrue(logsIn("13800000041", "new"));
		assertFalse(logsIn("13800000041", "old"));
	}
}
