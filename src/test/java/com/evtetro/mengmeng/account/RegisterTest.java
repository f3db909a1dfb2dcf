/*
 * Walks registration from the Guide through the three register screens: phone, SMS code, and
 * password entered twice. Each step first tries bad input and expects it refused with a toast or a
 * disabled button. The code step is also cancelled once and reopened. After a valid password the
 * user is stored as current and the add-child form shows; skipping it leads to no-child, and the
 * new credentials must work for a fresh login.
 */
package com.evtetro.mengmeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.Button;
import android.widget.EditText;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.ChildInfoActivity_;
import com.evtetro.mengmeng.activity.GuideActivity_;
import com.evtetro.mengmeng.activity.NoChildActivity_;
import com.evtetro.mengmeng.activity.Register1Activity_;
import com.evtetro.mengmeng.activity.Register2Activity_;
import com.evtetro.mengmeng.activity.Register3Activity_;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.widget.Inputer;

/**
 * J2: register with phone, SMS code and password twice; logged in, then the add-child screen, whose skip leads to
 * no-child. Back from the code step closes it.
 */
public class RegisterTest extends AccountJobTest {

	@Test
	public void registerThenSkipTheChild() throws Exception {
		launch();
		click(next(GuideActivity_.class), R.id.toRegister);
		Register1Activity_ step1 = next(Register1Activity_.class);
		Inputer phone = step1.findViewById(R.id.phone);
		type(phone.value, "1380000");
		// A seven-digit phone keeps Next disabled, so no code can be requested yet.
		assertFalse(step1.findViewById(R.id.publicheader_right_text).isEnabled());
		type(phone.value, "13800000021");
		click(step1, R.id.publicheader_right_text);

		Register2Activity_ back = next(Register2Activity_.class);
		// Cancel on the code step finishes that screen and leaves step 1 showing, so Next is
		// pressed there again to get a fresh code screen.
		click(back, R.id.cancel);
		assertTrue(back.isFinishing());
		click(next(Register1Activity_.class), R.id.publicheader_right_text);
		Register2Activity_ step2 = next(Register2Activity_.class);
		Button timer = step2.findViewById(R.id.timer);
		// The resend timer starts disabled and reads 60 seconds.
		assertFalse(timer.isEnabled());
		assertEquals("60秒", timer.getText().toString());
		EditText code = step2.findViewById(R.id.verify_code);
		// The wrong code is whichever of 000000 and 111111 differs from the code that was sent;
		// for example, if 000000 was sent, 111111 is typed.
		type(code, "000000".equals(server.lastCode("13800000021")) ? "111111" : "000000");
		click(step2, R.id.publicheader_right_text);
		assertEquals("验证码不正确", waitForToast());
		// Reaching 58 seconds shows the countdown keeps running after a refused code, and the
		// button stays disabled meanwhile.
		waitUntil(() -> timer.getText().toString().equals("58秒"));
		assertFalse(timer.isEnabled());
		type(code, server.lastCode("13800000021"));
		click(step2, R.id.publicheader_right_text);

		Register3Activity_ step3 = next(Register3Activity_.class);
		Inputer password = step3.findViewById(R.id.password), confirm = step3.findViewById(R.id.confirm_password);
		// Pressing Next with both password fields empty must be refused before any mismatch check.
		click(step3, R.id.publicheader_right_text);
		assertEquals("请输入密码", waitForToast());
		type(password.value, "secret");
		type(confirm.value, "secreT");
		click(step3, R.id.publicheader_right_text);
		assertEquals("两次输入的密码不一致", waitForToast());
		type(confirm.value, "secret");
		click(step3, R.id.publicheader_right_text);

		ChildInfoActivity_ childInfo = next(ChildInfoActivity_.class);
		// The new user is already stored as current on the add-child screen, before any child
		// exists.
		assertEquals("13800000021", UserKeeper.getCurrUserVO().getPhone());
		// The header's left text skips adding a child.
		click(childInfo, R.id.publicheader_left_text);
		next(NoChildActivity_.class);
		assertTrue(logsIn("13800000021", "secret"));
	}
}
