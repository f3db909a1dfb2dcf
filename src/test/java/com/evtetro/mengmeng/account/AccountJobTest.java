package com.evtetro.mengmeng.account;

import com.evtetro.mengmeng.JobTest;

/** Helpers of the account jobs. */
abstract class AccountJobTest extends JobTest {

	/** Whether the server lets this phone and password log in. */
	protected boolean logsIn(String phone, String password) throws Exception {
		try {
			// The password goes into the query unencoded, so the tests use plain letters.
			return new Api().call("GET", "/api/user/login?phone=" + phone + "&password=" + password, null).has("uid");
		} catch (AssertionError refused) {
			return false;
		}
	}
}
