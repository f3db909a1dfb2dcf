/*
 * Gives mum three children with sets on chosen days, then opens days from the main list's timeline
 * page. First comes 小米's twelve-photo day, paged through and into the gallery, after which a photo
 * is moved ten days back. Next is the second child's single day, where a moved photo ends up after
 * that day. Last is the third child's older day, paged back into the newer one, whose gallery is
 * then opened.
 */
package com.evtetro.mengmeng.psets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.CopyOfTimePicSetActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.PicGalleryActivity_;
import com.evtetro.mengmeng.widget.MyImageView;
import com.evtetro.mengmeng.widget.TimePicListViewTest;

/** J22: a day of the timeline: its photos page by page (10 a page), then the gallery. */
public class TimelineDayTest extends PsetJobTest {

	@Test
	public void aDayPageByPageThenTheGallery() throws Exception {
		family("13800002201", "13800002202");
		int now = (int) (System.currentTimeMillis() / 1000);
		// Dad's ten photos and mum's two, 100 seconds later, share a day five days ago, so that
		// day holds twelve photos; with the two-days-ago set, 小米 has two days.
		createSet(dad, "五天前", 10, now - 5 * 86400);
		createSet(mum, "也是五天前", 2, now - 5 * 86400 + 100);
		createSet(mum, "两天前", 2, now - 2 * 86400);
		// createSet posts under chid, so chid is switched to each new child and then restored to
		// 小米.
		long first = chid;
		chid = mum.addChild("小二", "妈妈");
		createSet(mum, "一", 1, now - 3 * 86400);
		createSet(mum, "二", 1, now - 3 * 86400 + 100);
		chid = mum.addChild("小三", "妈妈");
		// 小三 gets twelve photos one day ago and one four days ago: two days, thirteen photos.
		createSet(mum, "三", 12, now - 86400);
		createSet(mum, "四", 1, now - 4 * 86400);
		chid = first;
		logIn("13800002201", "secret");
		ActivityController<MainPicListActivity_> main = nextScreen(MainPicListActivity_.class);
		// Of 小米's two days, index 1 is the five-days-ago day.
		CopyOfTimePicSetActivity_ days = openDay(main.get(), 2, 1);
		ViewPager pager = days.findViewById(R.id.time_pic_set_view_pager);
		TextView page = days.findViewById(R.id.time_pic_set_bottom_bar).findViewById(R.id.detail_bottom_page_text);
		// Items 0 and 1 hold the other day's two photos and items 2 to 13 this day's twelve; the
		// screen opens on item 2, shown as 1/12.
		waitUntil(() -> pager.getAdapter().getCount() == 14 && pager.getCurrentItem() == 2);
		assertEquals("1/12", page.getText().toString());
		assertTrue("the photo area has no height", pager.getHeight() > 0);
		// Paging one item at a time up to item 13, the day's last, ends on 12/12.
		for (int i = 3; i <= 13; i++) {
			pager.setCurrentItem(i);
			settle();
		}
		assertEquals("12/12", page.getText().toString());
		View shown = find(pager, View.class, v -> Integer.valueOf(13).equals(v.getTag()) && v.findViewById(R.id.time_pic_set_detail_page_image) != null);
		assertEquals("五天前", desc(pager, 13));

		tap(shown.findViewById(R.id.time_pic_set_detail_page_image));
		PicGalleryActivity_ big = next(PicGalleryActivity_.class);
		// The gallery holds only this day's twelve photos. Pager item 13 becomes index 11,
		// uploaded by dad, while index 0 is mum's.
		assertEquals(11, ((ViewPager) big.findViewById(R.id.pic_gallery)).getCurrentItem());
		assertEquals(12, ((ViewPager) big.findViewById(R.id.pic_gallery)).getAdapter().getCount());
		assertEquals("爸爸", ((TextView) big.findViewById(R.id.pic_gallery_bottom_uploader)).getText().toString());
		((ViewPager) big.findViewById(R.id.pic_gallery)).setCurrentItem(0);
		settle();
		assertEquals("妈妈", ((TextView) big.findViewById(R.id.pic_gallery_bottom_uploader)).getText().toString());
		big.finish();

		// a photo of the day moved to a day before every other one goes last, on its own day
		pager.setCurrentItem(2);
		settle();
		assertEquals("1/12", page.getText().toString());
		// Moves item 2 (1/12) ten days back. The wait ends once the page text changes, and the
		// photo then stands alone at item 13, reading 1/1.
		tenDaysBack(days);
		waitUntil(() -> !"1/12".equals(page.getText().toString()));
		pager.setCurrentItem(13);
		settle();
		assertEquals("1/1", page.getText().toString());
		// The moved photo came from mum's 也是五天前 set.
		assertEquals("也是五天前", desc(pager, 13));

		click(days, R.id.time_pic_set_back);
		comeBack(main);
		settle();

		// the only day of the second child: a photo moved before it goes after it
		MainPicListActivity_ second = child(main.get(), 2);
		// The second child has a single day with two photos, at index 0.
		CopyOfTimePicSetActivity_ only = openDay(second, 1, 0);
		ViewPager pager2 = only.findViewById(R.id.time_pic_set_view_pager);
		waitUntil(() -> pager2.getAdapter().getCount() == 2 && desc(pager2, 0) != null);
		String moved = desc(pager2, 0);
		tenDaysBack(only);
		waitUntil(() -> !moved.equals(desc(pager2, 0)));
		// The moved photo is now page 1, after the day it left.
		assertEquals(moved, desc(pager2, 1));

		// the third child: from its older day back into the newer one, loaded from its end; the gallery of that day
		click(only, R.id.time_pic_set_back);
		// Opens index 1 of 小三's two days. Thirteen pages with 三 at item 11 are expected, and the
		// gallery opened from there holds 2 photos, with the tapped one at index 1.
		ViewPager pager3 = openDay(child(second, 3), 2, 1).findViewById(R.id.time_pic_set_view_pager);
		waitUntil(() -> pager3.getAdapter().getCount() == 13 && "三".equals(desc(pager3, 11)));
		pager3.setCurrentItem(11);
		settle();
		tap(find(pager3, View.class, v -> Integer.valueOf(11).equals(v.getTag()) && v.getId() == R.id.time_pic_set_detail_page_image));
		ViewPager gallery = next(PicGalleryActivity_.class).findViewById(R.id.pic_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getCurrentItem());
	}

	/** Switches to the child at this place of the main list's menu; answers its main list. */
	private MainPicListActivity_ child(MainPicListActivity_ main, int index) {
		GridView menu = openMenu(main);
		// Four menu entries are expected.
		waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 4);
		// The row, position and id passed are all derived from the index, and the row is drawn
		// fresh by the adapter.
		menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, index);
		return next(MainPicListActivity_.class);
	}

	/** The main list's timeline: waits for its days, taps the one at this index; answers the day's screen. */
	private CopyOfTimePicSetActivity_ openDay(MainPicListActivity_ main, int days, int index) {
		((ViewPager) main.findViewById(R.id.time_pic_set_view_pager)).setCurrentItem(1);
		TimePicListViewTest[] timeline = new TimePicListViewTest[1];
		// Pager item 1 shows the timeline page, and the wait also requires the expected number of
		// days.
		waitUntil(() -> (timeline[0] = find(main.getWindow().getDecorView(), TimePicListViewTest.class, v -> true)) != null
				&& timeline[0].getmAdapter().getCount() == days);
		((com.handmark.pulltorefresh.library.PullToRefreshListView) timeline[0].getListView()).getRefreshableView().setSelection(2);
		MyImageView[] day = new MyImageView[1];
		// A day is matched by its first picture, tagged with the day's index and lying under the
		// timeline.
		waitUntil(() -> (day[0] = find(main.getWindow().getDecorView(), MyImageView.class,
				v -> v.getId() == R.id.pic1 && Integer.valueOf(index).equals(v.getTag()) && v.getParent() != null
						&& isIn(v, TimePicListViewTest.class))) != null);
		day[0].performClick();
		return next(CopyOfTimePicSetActivity_.class);
	}

	/** The shown photo's date taken set to ten days ago. */
	private static void tenDaysBack(CopyOfTimePicSetActivity_ days) {
		days.findViewById(R.id.time_pic_set_bottom_bar).findViewById(R.id.detail_bottom_left_view).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -10);
		// Calendar's month is zero-based like the picker's, so the values pass straight through.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The summary on the day screen's page at this index, or null while it isn't built. */
	private static String desc(ViewPager pager, int index) {
		// Pages are tagged with their pager index. A page not yet built gives null, which the
		// waits treat as not ready.
		View v = find(pager, View.class, p -> Integer.valueOf(index).equals(p.getTag()) && p.findViewById(R.id.time_pic_set_detail_desc) != null);
		return v == null ? null : ((TextView) v.findViewById(R.id.time_pic_set_detail_desc)).getText().toString();
	}

	private static boolean isIn(View v, Class<?> parent) {
		// Walks the parent links up to the root, where getParent answers null and the loop ends.
		for (Object p = v.getParent(); p != null; p = ((android.view.ViewParent) p).getParent()) {
			if (parent.isInstance(p)) {
				return true;
			}
		}
		return false;
	}
}
