package com.evtetro.mengmeng.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.evtetro.mengmeng.JobTest;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.GuideActivity_;
import com.evtetro.mengmeng.activity.LoginActivity_;
import com.evtetro.mengmeng.activity.Register1Activity_;
import com.evtetro.mengmeng.activity.WelcomeActivity_;

/** J1, first run: the launcher shows Welcome, then the Guide, whose two buttons open Login and Register. */
public class FirstRunTest extends JobTest {

	@Test
	public void launcherShowsGuideWithLoginAndRegister() throws Exception {
		assertEquals(WelcomeActivity_.class, launch().getClass());
		GuideActivity_ guide = next(GuideActivity_.class);
		click(guide, R.id.toLogin);
		next(LoginActivity_.class);
		click(guide, R.id.toRegister);
		next(Register1Activity_.class);
	}
}
