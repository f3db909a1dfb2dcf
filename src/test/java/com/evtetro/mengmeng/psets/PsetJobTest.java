package com.evtetro.mengmeng.psets;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evtetro.mengmeng.JobTest;
import com.evtetro.mengmeng.widget.NewPicListItemView;

/** Set-up of the photo set jobs: a family of two on the server, sets of uploaded images, and finding views. */
public abstract class PsetJobTest extends JobTest {
	protected Api mum, dad;
	protected long chid;

	/** Mum registers and adds 小米; dad registers and joins by mum's invite code. */
	protected void family(String mumPhone, String dadPhone) throws IOException {
		// Dad registers before mum.
		family(mumPhone, new Api().register(dadPhone, "secret"));
	}

	/**
	 * Takes a dad made beforehand, for example one with a child of his own. He joins only after 小米
	 * exists, since joining needs chid.
	 */
	protected void family(String mumPhone, Api dad) throws IOException {
		mum = new Api().register(mumPhone, "secret");
		chid = mum.addChild("小米", "妈妈");
		this.dad = dad;
		dad.join(mum, chid, "爸爸");
	}

	/** Uploads a small PNG as the app does (multipart part picture) and answers its URL. */
	protected static String upload() throws IOException {
		// 40×30, the same width and height given for every photo in createSet.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/mengmeng/imgupload").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The body's "--xx" delimiters and the closing "--xx--" must match this boundary.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--xx\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"a.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(png.toByteArray());
			out.write("\r\n--xx--\r\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		// Reading the answer completes the request; the image's URL is in its "data" field.
		try (InputStream in = c.getInputStream()) {
			return new ObjectMapper().readTree(in).path("data").asText();
		}
	}

	/** Creates a set of n photos of one image, taken at the given time (seconds); answers the set. */
	protected JsonNode createSet(Api by, String summary, int n, int takeTime) throws IOException {
		// One upload, shared by all n photos. Each takeTime is one second later than the one
		// before: takeTime, takeTime + 1, …
		String url = upload();
		List<Object> photos = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			photos.add(Map.of("url", url, "width", 40, "height", 30, "takeTime", takeTime + i));
		}
		return by.call("POST", "/api/children/" + chid + "/psets", Map.of("summary", summary, "photos", photos));
	}

	/** Waits for the main list's row of this set. */
	protected NewPicListItemView waitForRow(Activity main, long sid) {
		NewPicListItemView[] row = new NewPicListItemView[1];
		waitUntil(() -> (row[0] = find(main.getWindow().getDecorView(), NewPicListItemView.class,
				v -> v.getData() != null && v.getData().getSid() != null && v.getData().getSid() == sid)) != null);
		return row[0];
	}

	/** The total of a list answer, read by this user. */
	protected static int count(Api by, String path) {
		try {
			return by.call("GET", path, null).size();
		} catch (IOException e) {
			// Unchecked, so callers need not declare IOException.
			throw new RuntimeException(e);
		}
	}

	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up at (5, 5), 50 ms apart.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The first view of this type under root that passes the test, or null. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V find(View root, Class<V> type, java.util.function.Predicate<V> test) {
		// Only shown views match. The search is depth-first, and the root is tried before its
		// children.
		if (type.isInstance(root) && root.isShown() && test.test((V) root)) {
			return (V) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), type, test);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
