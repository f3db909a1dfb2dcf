package com.evtetro.mengmeng;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * The start: runs the app in Robolectric, its host on this machine. It starts the application and the launcher
 * activity that the manifest names, lets the main looper and the clock run, follows every activity the app starts,
 * prints each screen it shows and saves a PNG of it in target/screens/. It stops once no screen has been started
 * for a while (-Dstart.idle seconds, default 10). The server is set with -Dmengmeng.server.
 */
public class AppStart {

	public static void main(String[] args) {
		// Must be set before the runner is created, so before runClasses.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exit code 0 only if the run passed. System.exit also ends threads the app left running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void start() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			// Device photos and contacts are set up before the first screen so its pickers find
			// them.
			com.evtetro.mengmeng.device.MediaStoreImages.register(6);
			com.evtetro.mengmeng.device.DeviceContacts.register("王奶奶", "139 0000 0001", "李叔叔", "+86 139-0000-0002", "张阿姨", "13900000003");
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			int idleSeconds = Integer.getInteger("start.idle", 10);
			int shown = 0;
			// Each pass builds the screen named by the previous screen's intent; the run ends once
			// none is started within the idle time.
			while (intent != null) {
				Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				intent = null;
				// Each tick moves the app clock 100 ms. With the default 10 s that is 100 ticks,
				// waiting for the next screen.
				for (int tick = 0; tick < idleSeconds * 10 && intent == null; tick++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					// Real time for the app's own threads, such as network calls, which the looper
					// clock does not drive.
					Thread.sleep(20);
					intent = shadowOf(app).getNextStartedActivity();
				}
				shown++;
				// Taken after the wait, so the picture shows the screen as it was when it was left
				// or went idle.
				File png = screenshot(activity, shown);
				System.out.println("screen " + shown + ": " + activity.getClass().getSimpleName() + " -> " + png);
			}
		}

		private static File screenshot(Activity activity, int n) throws Exception {
			View root = activity.getWindow().getDecorView();
			// createBitmap throws on a zero size, which a screen not yet laid out can have.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			// Numbered from 1; a later run overwrites files with the same name.
			File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return png;
		}
	}
}
