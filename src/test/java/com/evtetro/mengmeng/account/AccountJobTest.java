package com.evtetro.mengmeng.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evtetro.mengmeng.JobTest;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.MoreActivity_;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;

/** Helpers of the account jobs: starting the app again, and the way from the main list to More. */
abstract class AccountJobTest extends JobTest {

	/**
	 * Starts the app again as a new process would: the stored preferences (user, child, cookies) stay, the
	 * keepers' in-memory copies of the user and the child are gone, and the screens started before are dropped.
	 */
	protected Activity restart() throws Exception {
		for (Object[] f : new Object[][] { { UserKeeper.class, "mUserVO" }, { ChildKeeper.class, "mChildVO" } }) {
			java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		while (shadowOf(app).getNextStartedActivity() != null) { }
		return launch();
	}

	/** Whether the server lets this phone and password log in. */
	protected boolean logsIn(String phone, String password) throws Exception {
		try {
			return new Api().call("GET", "/api/user/login?phone=" + phone + "&password=" + password, null).has("uid");
		} catch (AssertionError refused) {
			return false;
		}
	}

	protected MoreActivity_ openMore(MainPicListActivity_ main) {
		click(main, R.id.show_pic_a_pic_btn);
		return next(MoreActivity_.class);
	}
}
