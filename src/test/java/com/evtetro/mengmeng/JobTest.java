package com.evtetro.mengmeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evtetro.mengmeng.activity.ChildInfoSetterActivity_;
import com.evtetro.mengmeng.activity.MoreActivity_;
import com.evtetro.mengmeng.activity.SetRelationActivity_;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.server.MengmengServer;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.widget.Inputer;
import com.evtetro.mengmeng.widget.PullDownMenuView;

/**
 * Base of the job tests: the server replacement runs in this JVM (one per test class, surefire forks a JVM per
 * class so the app's static state starts empty), the app is pointed at it, and the screens are driven as a user
 * drives them, from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/**
	 * Shared by all tests of a class and never stopped here; it lives as long as the JVM.
	 */
	protected static MengmengServer server;
	protected Application app;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			// Port 0 lets the server take any free port; url() then reports it.
			server = new MengmengServer(0).start();
		}
		// Set before every test, ahead of any launch, so the app reads this server's address.
		System.setProperty("mengmeng.server", server.url());
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity that the manifest names. */
	protected Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Waits for the next activity the app starts, checks that it is the given one and starts it. */
	protected <T extends Activity> T next(Class<T> cls) {
		return nextScreen(cls).get();
	}

	/** Like next(), but hands back the controller so that the screen can be left and come back to. */
	protected <T extends Activity> ActivityController<T> nextScreen(Class<T> cls) {
		Intent intent = nextIntent();
		// Fails when the app went to a different screen than the test expects.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Leaving a screen for another and coming back to it. */
	protected static void comeBack(ActivityController<?> c) {
		// The order Android uses when a screen is covered by another and then shown again.
		c.pause().stop().restart().start().resume();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	protected void answer(Activity caller, Activity callee) {
		// The callee's own intent names the request, so the caller gets it as the reply to the
		// matching start-for-result.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** On the relation screen the caller started: a custom relation typed on its own screen, handed back. */
	protected void customRelation(Activity caller, String text) {
		SetRelationActivity_ relation = next(SetRelationActivity_.class);
		click(relation, R.id.custom_relation);
		ChildInfoSetterActivity_ custom = next(ChildInfoSetterActivity_.class);
		type(((Inputer) custom.findViewById(R.id.inputer)).value, text);
		click(custom, R.id.ok_btn);
		// Innermost first: the relation screen must have the custom text before it hands its own
		// result on.
		answer(relation, custom);
		answer(caller, relation);
	}

	/** The main list's pull-down menu of children. */
	protected GridView openMenu(Activity main) {
		click(main, R.id.headbar_switchchild);
		return (GridView) shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** The main list's More button. */
	protected MoreActivity_ more(Activity main) {
		click(main, R.id.show_pic_a_pic_btn);
		return next(MoreActivity_.class);
	}

	/**
	 * Starts the app again as a new process would: the stored preferences (user, child, cookies) stay, the
	 * in-memory state (the keepers' copies, the children cache, the menu) is gone, and the screens started
	 * before are dropped. Answers the launcher activity.
	 */
	protected Activity restart() throws Exception {
		for (Class<?> keeper : new Class<?>[] { UserKeeper.class, ChildKeeper.class }) {
			// Found by name, so renaming these fields in the keepers makes this throw
			// NoSuchFieldException.
			Field field = keeper.getDeclaredField(keeper == UserKeeper.class ? "mUserVO" : "mChildVO");
			field.setAccessible(true);
			field.set(null, null);
		}
		UserMsgManager.childMsgList = null;
		PullDownMenuView.clean();
		// Drops intents left from before, so the next next() sees only screens started by the new
		// launch.
		while (shadowOf(app).getNextStartedActivity() != null) { }
		return launch();
	}

	protected Intent nextIntent() {
		Intent[] started = new Intent[1];
		// An array because a lambda cannot assign a local variable.
		waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Lets the main looper, the clock and the app's network threads run until the condition holds. */
	protected void waitUntil(BooleanSupplier condition) {
		// At most 300 ticks, i.e. 30 s of app clock and at least 6 s of real time, then fail()
		// throws AssertionError.
		for (int tick = 0; tick < 300; tick++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Lets the app run for a while (a second of its clock). */
	protected void settle() {
		int[] ticks = { 0 };
		// The check sees 0 to 9 first, so exactly 10 ticks, one second of clock, pass before it
		// holds.
		waitUntil(() -> ticks[0]++ >= 10);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		// performClick is false when the view has no click listener, so a dead button fails here.
		assertTrue(view.performClick());
	}

	protected void type(TextView view, String text) {
		// Sets the text directly, without a keyboard: text watchers fire, key listeners do not.
		view.setText(text);
	}

	/** Hands the view a touch event at the given ms of the gesture, with finger i at xy[2i], xy[2i+1]. */
	protected static void touch(View view, int action, long at, float... xy) {
		// Pointer ids run from 0; an odd last value in xy is ignored. For pointer up or down, the
		// caller puts the pointer index into action.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			points[i] = new MotionEvent.PointerCoords();
			points[i].x = xy[2 * i];
			points[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private NetworkInfo network;

	/** The device loses (true) or gets back (false) its network, the one it had when first asked. */
	protected void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Remembered on the first call, even one that goes offline, so going back online restores
		// the original network.
		network = network == null ? cm.getActiveNetworkInfo() : network;
		shadowOf(cm).setActiveNetworkInfo(off ? null : network);
	}

	protected String waitForToast() {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Cleared so the next call waits for a new toast, not this one again.
		ShadowToast.reset();
		return text;
	}

	/** A user of the server replacement, driven over HTTP to set up what a job starts from. */
	public static class Api {
		private static final ObjectMapper JSON = new ObjectMapper();
		/**
		 * One cookie store per Api, so each Api is a separately logged-in user.
		 */
		private final CookieManager cookies = new CookieManager();

		public JsonNode call(String method, String path, Object body) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
			c.setRequestMethod(method);
			// Sent by hand; HttpURLConnection does not use this CookieManager on its own.
			List<String> sent = cookies.getCookieStore().getCookies().stream().map(Object::toString).toList();
			if (!sent.isEmpty()) {
				c.setRequestProperty("Cookie", String.join("; ", sent));
			}
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(JSON.writeValueAsBytes(body));
				}
			}
			// Reading the headers sends the request; cookies are stored before the body is read.
			try { cookies.put(c.getURL().toURI(), c.getHeaderFields()); } catch (java.net.URISyntaxException e) { throw new IOException(e); }
			try (InputStream in = c.getInputStream()) {
				JsonNode reply = JSON.readTree(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				// A reply without success true fails as an AssertionError; an HTTP error status
				// throws IOException from getInputStream.
				assertTrue(reply.toString(), reply.path("success").asBoolean());
				return reply.path("data");
			}
		}

		/** Registers the phone with the password and stays logged in as that user. */
		public Api register(String phone, String password) throws IOException {
			call("GET", "/api/codes?phone=" + phone + "&country=86&newPhone=true", null);
			// The code the server recorded for the phone stands in for the one a user would
			// receive.
			call("GET", "/api/code/verify?phone=" + phone + "&code=" + server.lastCode(phone), null);
			call("POST", "/api/users", java.util.Map.of("phone", phone, "password", password, "country", 86));
			return this;
		}

		/** This user accepts an invite code of the creator's child with the relation. */
		public void join(Api creator, long chid, String relation) throws IOException {
			String code = creator.call("GET", "/api/invites/codes?chid=" + chid, null).asText();
			call("GET", "/api/invites/codes/" + code + "/accept?relation="
					+ java.net.URLEncoder.encode(relation, StandardCharsets.UTF_8), null);
		}

		/** Adds a child (born a year ago) with this user as the given relation; answers its chid. */
		public long addChild(String name, String relation) throws IOException {
			// Seconds, as an int like the app's times: one 365-day year before now.
			int birth = (int) (System.currentTimeMillis() / 1000) - 365 * 24 * 3600;
			return call("POST", "/api/children", java.util.Map.of("name", name, "gender", 0, "birth", birth,
					"createUser", java.util.Map.of("relation", relation))).path("chid").asLong();
		}
	}

	/** Starts the app with no stored user and logs in through Guide and Login, as a user does. */
	protected void logIn(String phone, String password) throws Exception {
		// Expects Guide as the first screen, so no user may be stored yet.
		launch();
		click(next(com.evtetro.mengmeng.activity.GuideActivity_.class), R.id.toLogin);
		com.evtetro.mengmeng.activity.LoginActivity_ login = next(com.evtetro.mengmeng.activity.LoginActivity_.class);
		type(((com.evtetro.mengmeng.widget.ImageInputer) login.findViewById(R.id.phone)).value, phone);
		type(((com.evtetro.mengmeng.widget.ImageInputer) login.findViewById(R.id.password)).value, password);
		click(login, R.id.loginBtn);
	}
}
