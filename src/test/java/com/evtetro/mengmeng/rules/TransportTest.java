/*
 * Drives the app's HTTP layer through JobTest's helpers (waitUntil, offline, settle, launch,
 * nextIntent) and checks what the callbacks receive when calls fail. The first test runs from an
 * unknown path, to an offline list with an empty cache, to the same list fetched online and then
 * served offline from the cache. The second starts with a stored user but no session cookie, so
 * the first authenticated call is refused.
 */
package com.evtetro.mengmeng.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Environment;

import com.evtetro.mengmeng.JobTest;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.LoginActivity_;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.MengmengHttpClient;
import com.evtetro.mengmeng.http.MengmengHttpHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;

/** The transport's error paths: failures give net_error, offline lists come from the cache, 401 asks to log in again. */
public class TransportTest extends JobTest {

	/**
	 * The expected code differs by case, 404 from the server or 200 while offline, but the message
	 * is always the app's net_error text, not what the server sent.
	 */
	private void assertNetError(ResultVO r, int code) {
		assertFalse(r.isOk());
		assertEquals(code, r.getCode().intValue());
		assertEquals(app.getString(R.string.net_error), r.getMessage());
	}

	@Test
	public void failedRequestsGiveNetErrorAndOfflineListsComeFromTheCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<ResultVO> got = new ArrayList<>();
		MengmengHttpHandler.get(0L, "/api/no-such-thing", null, got::add);
		waitUntil(() -> got.size() == 1);
		// An unknown path is answered 404, and the callback gets that code together with the
		// net_error message.
		assertNetError(got.get(0), 404);

		long chid = new Api().register("13800009001", "secret").addChild("小雨", "妈妈");
		UserVO[] me = { null };
		UserHttpService.login("13800009001", "secret", (result, user) -> me[0] = user);
		waitUntil(() -> me[0] != null);
		List<ResultVO> family = new ArrayList<>();
		List<Integer> sizes = new ArrayList<>();
		ListCallBackHandler<FamilyUserVO> handler = (r, list, total) -> { family.add(r); sizes.add(list == null ? -1 : list.size()); };
		offline(true);
		ChildHttpService.queryFamily(me[0].getUid(), chid, 0, 10, handler); // nothing cached yet
		waitUntil(() -> family.size() == 1);
		// With no cached page, an offline list call fails with code 200.
		assertNetError(family.get(0), 200);

		offline(false);
		// This online answer is the one the next offline call must give back from the cache.
		ChildHttpService.queryFamily(me[0].getUid(), chid, 0, 10, handler);
		waitUntil(() -> family.size() == 2);
		assertTrue(family.get(1).isOk());

		offline(true);
		ChildHttpService.queryFamily(me[0].getUid(), chid, 0, 10, handler);
		waitUntil(() -> family.size() == 3);
		// settle lets any later callback arrive; the count staying at 3 shows the offline call
		// answers once.
		settle();
		assertEquals(3, family.size());
		assertTrue(family.get(2).isOk());
		assertEquals(family.get(1).getData(), family.get(2).getData());
		assertEquals(family.get(1).getTotal(), family.get(2).getTotal());
		// The family holds only its creator, so the cached page has one entry, with the same data
		// and total as the online answer.
		assertEquals(1, sizes.get(2).intValue());

		got.clear();
		MengmengHttpHandler.post("/api/visits", null, got::add);
		MengmengHttpHandler.get(0L, "/api/children", null, got::add);
		waitUntil(() -> got.size() == 2);
		// A POST and a GET with nothing cached both fail while offline with code 200.
		assertNetError(got.get(0), 200);
		assertNetError(got.get(1), 200);
	}

	@Test
	public void expiredLoginAsksToLogInAgainOnTheCurrentScreen() throws Exception {
		MengmengHttpClient.clearCookie(); // the server no longer knows the stored user's session
		UserVO stored = new UserVO();
		stored.setUid(5L);
		stored.setPhone("13800009002");
		stored.setCountry(86);
		UserKeeper.changeUser(stored);
		Activity welcome = launch(); // the stored user is logged in again: its children are asked for
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog is built on the launched activity, so it appears on the screen the user is
		// on.
		assertEquals(welcome, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals(welcome.getString(R.string.login_expired_error), shadowOf(dialog).getTitle().toString());

		// Confirming the dialog leads to LoginActivity_ and clears the stored user.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity_.class.getName(), nextIntent().getComponent().getClassName());
		assertNull(UserKeeper.getCurrUserVO());
	}
}
