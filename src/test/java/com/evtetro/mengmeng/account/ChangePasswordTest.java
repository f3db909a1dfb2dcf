/*
 * Drives a password change from start to finish. A user registered over HTTP logs in through the
 * screens, then opens More, then account management. The old-password dialog first gets a wrong
 * password and then the right one, which opens the third registration screen where the new
 * password is entered. The server is then asked directly which password logs in.
 */
package com.evtetro.mengmeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.widget.EditText;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.AccountManageActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.Register3Activity_;
import com.evtetro.mengmeng.widget.Inputer;

/** J5: More, account, change password: the old-password dialog stays open on a wrong one; the new one logs in. */
public class ChangePasswordTest extends AccountJobTest {

	@Test
	public void oldPasswordDialogThenNewPassword() throws Exception {
		new Api().register("13800000051", "old").addChild("小米", "妈妈");
		logIn("13800000051", "old");
		click(more(next(MainPicListActivity_.class)), R.id.account_manage);
		AccountManageActivity_ account = next(AccountManageActivity_.class);
		click(account, R.id.manage_psw);
		// The latest dialog is taken as the old-password prompt, and its custom view as the text
		// field.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText old = (EditText) shadowOf(dialog).getView();

		type(old, "wrong");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("密码错误", waitForToast());
		// A wrong password must leave the dialog open for another try.
		assertTrue(dialog.isShowing());
		type(old, "old");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Register3Activity_ step3 = next(Register3Activity_.class);
		assertFalse(dialog.isShowing());

		type(((Inputer) step3.findViewById(R.id.password)).value, "new");
		type(((Inputer) step3.findViewById(R.id.confirm_password)).value, "new");
		click(step3, R.id.publicheader_right_text);
		// The test waits until the screen is finishing, then checks both passwords with fresh
		// logins.
		waitUntil(step3::isFinishing);
		assertTrue(logsIn("13800000051", "new"));
		assertFalse(logsIn("13800000051", "old"));
	}
}
