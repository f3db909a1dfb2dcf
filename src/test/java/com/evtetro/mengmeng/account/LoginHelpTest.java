package com.evtetro.mengmeng.account;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.evtetro.mengmeng.JobTest;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.GuideActivity_;
import com.evtetro.mengmeng.activity.LoginActivity_;
import com.evtetro.mengmeng.activity.LoginHelpActivity_;

/** Login's "login help" link opens the help page, whose header's back goes back to Login. */
public class LoginHelpTest extends JobTest {

	@Test
	public void helpOpensFromLoginAndGoesBack() throws Exception {
		launch();
		click(next(GuideActivity_.class), R.id.toLogin);
		click(next(LoginActivity_.class), R.id.turnHelp);
		LoginHelpActivity_ help = next(LoginHelpActivity_.class);
		click(help, R.id.publicheader_left_rl);
		assertTrue(help.isFinishing());
	}
}
