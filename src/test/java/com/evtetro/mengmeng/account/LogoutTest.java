/*
 * Logs in a server-side user with a child, opens account management from More, presses exit and
 * confirms the dialog, and expects Login to show. After a restart it expects the Guide, so nothing
 * the logout leaves behind logs the user in at the next start.
 */
package com.evtetro.mengmeng.account;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.AccountManageActivity_;
import com.evtetro.mengmeng.activity.GuideActivity_;
import com.evtetro.mengmeng.activity.LoginActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;

/** J7: log out from the account screen; Login shows, and starting the app again shows the Guide. */
public class LogoutTest extends AccountJobTest {

	@Test
	public void logOutThenGuideAtNextStart() throws Exception {
		new Api().register("13800000071", "secret").addChild("小米", "妈妈");
		logIn("13800000071", "secret");
		click(more(next(MainPicListActivity_.class)), R.id.account_manage);
		click(next(AccountManageActivity_.class), R.id.exit_btn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(LoginActivity_.class);
		restart();
		next(GuideActivity_.class);
	}
}
