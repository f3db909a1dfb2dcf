package com.evtetro.mengmeng.photos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtetro.mengmeng.JobTest;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.PicSelectorActivity_;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.widget.NewPicListView;
import com.evtetro.mengmeng.widget.PicListRealView;
import com.evtetro.mengmeng.widget.TimePicListViewTest;

/** Helpers of the photo job tests: finding views in a screen, the picker's cells, the main list's rows. */
public abstract class PhotoJobTest extends JobTest {

	/** Page 0's upload button, then the overlay's centre button; waits until the picker shows its cells. */
	protected PicSelectorActivity_ openPicker(Activity main) {
		click(main, R.id.show_pic_new_pic_btn);
		click(main, R.id.center_btn);
		return shown(next(PicSelectorActivity_.class));
	}

	/** Waits until the picker shows its cells, each with its image id. */
	protected PicSelectorActivity_ shown(PicSelectorActivity_ picker) {
		// An empty grid would pass allMatch on its own, so the cells must also exist; a cell
		// without a tag has not been given its image id yet.
		waitUntil(() -> !views(picker, R.id.pic_grid_item_img).isEmpty()
				&& views(picker, R.id.pic_grid_item_img).stream().allMatch(v -> v.getTag() != null));
		return picker;
	}

	/** Taps the picker's cell of the media store image with this id. */
	protected void pick(Activity picker, int id) {
		// Tags are compared as Integer, so a tag of another number type never matches. The image's
		// parent takes the tap, not the image itself.
		View cell = views(picker, R.id.pic_grid_item_img).stream().filter(v -> Integer.valueOf(id).equals(v.getTag()))
				.findFirst().orElse(null);
		assertNotNull("no cell " + id, cell);
		((View) cell.getParent()).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static NewPicListView newPics(Activity main) {
		// -1 collects every view. get() throws if the screen holds no NewPicListView.
		return (NewPicListView) views(main, -1).stream().filter(v -> v instanceof NewPicListView).findFirst().get();
	}

	@SuppressWarnings("unchecked")
	protected static List<Pair<Integer, PsetVO>> newSets(Activity main) {
		// The adapter's data list is cast unchecked to pairs of an Integer and a set.
		return (List<Pair<Integer, PsetVO>>) newPics(main).getmAdapter().getDataList();
	}

	protected static TimePicListViewTest timeline(Activity main) {
		return (TimePicListViewTest) views(main, -1).stream().filter(v -> v instanceof TimePicListViewTest)
				.findFirst().get();
	}

	/** A tap that starts the next screen on top of this one, which stops. */
	protected <T extends Activity> ActivityController<T> onTop(ActivityController<?> below, View tapped, Class<T> cls) {
		// performClick answers true only when a click listener ran, so a tap that does nothing
		// fails here.
		assertTrue(tapped.performClick());
		// The screen below is paused and stopped before the next one is taken, as when a new
		// screen covers it.
		below.pause().stop();
		return nextScreen(cls);
	}

	/** The back key on the screen on top, then the one below it shows again. */
	protected void back(ActivityController<?> top, ActivityController<?> below) {
		// Both key halves are sent: a down, then an up.
		top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(top.get().isFinishing());
		// Same order as when the top screen finishes: top pauses, the one below restarts and
		// resumes, and only then does the top stop and get destroyed.
		top.pause();
		below.restart().resume();
		top.stop().destroy();
		settle();
	}

	/** The user's pull down on a list page, from its top. */
	protected void pullDown(PicListRealView page) {
		View ptr = page.getmListView();
		// Each move is 10 ms after the one before. From y 10 down to 1000 in steps of 20: 50
		// moves, 990 px in all, at mid-width.
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 20; y <= 1000; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 1000, 0));
	}

	/** Taps the row of the list that shows this text. */
	protected void tapRow(AdapterView<?> list, String text) {
		// Only an exact match of the whole text counts; the first such TextView under the list
		// wins.
		View row = views(list, -1).stream().filter(v -> v instanceof TextView t && text.equals(t.getText().toString()))
				.findFirst().orElseThrow(() -> new AssertionError("no row " + text));
		while (row.getParent() != list) row = (View) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** The views with this id in the screen (-1: all views). */
	protected static List<View> views(Activity a, int id) {
		return views(a.getWindow().getDecorView(), id);
	}

	protected static List<View> views(View root, int id) {
		List<View> out = new ArrayList<>();
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<View> out) {
		// Pre-order: the root comes first, then each child's subtree in child order.
		if (id == -1 || v.getId() == id) out.add(v);
		if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
	}
}
