package com.evtetro.mengmeng.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.CopyOfTimePicSetActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.MoreActivity_;
import com.evtetro.mengmeng.widget.MyImageView;
import com.evtetro.mengmeng.widget.MyTabIndicator;
import com.evtetro.mengmeng.widget.MyViewPager;
import com.evtetro.mengmeng.widget.NewPicListItemView;
import com.evtetro.mengmeng.widget.TimePicListViewTest;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

/**
 * J17: the main list pages new sets by 10, refreshes on a pull, likes, shows unread messages, sizes pictures by their
 * photos' shapes; with no network a page comes once it is back, and a pull ends; the timeline by age.
 */
public class MainListTest extends PhotoJobTest {
	private static final int DAY = 24 * 3600;

	@Test
	public void newSetsAndTimelineOfTheChild() throws Exception {
		Api mom = new Api().register("13800001701", "secret");
		long chid = mom.addChild("小米", "妈妈");
		String code = mom.call("GET", "/api/invites/codes?chid=" + chid, null).asText();
		Api dad = new Api().register("13800001702", "secret");
		dad.call("GET", "/api/invites/codes/" + code + "/accept?relation=" + java.net.URLEncoder.encode("爸爸", "UTF-8"), null);
		int now = (int) (System.currentTimeMillis() / 1000);
		for (int i = 11; i >= 0; i--) addSet(dad, chid, "第" + i + "组", now - i * 25 * DAY);
		long newest = dad.call("GET", "/api/children/" + chid + "/psets?start=0&size=1", null).get(0).path("sid").asLong();
		dad.call("POST", "/api/psets/" + newest + "/comments", Map.of("content", "好看"));
		dad.call("POST", "/api/psets/" + newest + "/goods", null);

		logIn("13800001701", "secret");
		ActivityController<MainPicListActivity_> mainScreen = nextScreen(MainPicListActivity_.class);
		MainPicListActivity_ main = mainScreen.get();
		waitUntil(() -> newSets(main).size() == 11);
		assertEquals(7, newSets(main).get(0).first.intValue()); // the unread-message row: a comment and a like
		assertEquals(2, newSets(main).get(0).second.getCommentNum().intValue());
		assertEquals(newest, newSets(main).get(1).second.getSid().longValue());
		ListView list = newPics(main).getmListView().getRefreshableView();
		offline(true);
		list.setSelection(list.getCount() - 1); // scrolled to its end: the next page, once the network is back
		assertEquals(app.getString(R.string.net_error), waitForToast());
		offline(false);
		settle();
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> newSets(main).size() == 13);
		list.setSelection(0);
		settle();

		row(main, newest).findViewById(R.id.detail_bottom_good_view).performClick();
		waitUntil(() -> goods(dad, chid, newest) == 2);
		assertEquals("2", ((TextView) row(main, newest).findViewById(R.id.btn_num)).getText().toString());

		back(onTop(mainScreen, main.findViewById(R.id.show_pic_a_pic_btn), MoreActivity_.class), mainScreen);
		addSet(dad, chid, "新的", now);
		pullDown(newPics(main));
		waitUntil(() -> newSets(main).size() == 11 && "新的".equals(newSets(main).get(1).second.getSummary()));
		assertEquals(2, newSets(main).get(2).second.getGoodNum().intValue());
		waitUntil(() -> newPics(main).getmListView().getState() == State.RESET);
		offline(true); // a pull with no network ends, saying why; its picture turns, grows and ends at its size
		pullDown(newPics(main));
		Animation turn = views(list.getAdapter().getView(0, null, list), // the list's own pull header
				com.handmark.pulltorefresh.library.R.id.pull_to_refresh_image).get(0).getAnimation();
		Transformation at = new Transformation();
		turn.setStartTime(0);
		turn.getTransformation(399, at); // a turn lasts 0.4 s
		float[] m = new float[9];
		at.getMatrix().getValues(m);
		assertEquals(1, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01);
		assertEquals(app.getString(R.string.net_error), waitForToast());
		waitUntil(() -> newPics(main).getmListView().getState() == State.RESET);
		offline(false);

		((MyTabIndicator) main.findViewById(R.id.main_pic_list_indicator)).getChildAt(1).performClick();
		TimePicListViewTest timeline = timeline(main);
		waitUntil(() -> timeline.getmAdapter().getDataList().size() == 12); // 13 photos on 12 days
		settle();
		assertEquals("2", ((TextView) views(timeline, R.id.piccount).get(0)).getText().toString());
		assertEquals("爸爸", ((TextView) views(timeline, R.id.uploader).get(0)).getText().toString());
		assertEquals(server.url() + "/img/none.jpg", ((MyImageView) views(timeline, R.id.pic1).get(0)).getUrl()); // cover
		timeline.getmLeftBtn().performClick();
		ExpandableListView ages = main.findViewById(R.id.expendlist);
		tapRow(ages, "0~1岁");
		settle();
		tapRow(ages, "9个月"); // the 5th day (200 days ago), after the list's header
		settle();
		ListView days = timeline.getmListView().getRefreshableView();
		assertEquals(1 + 4, days.getFirstVisiblePosition());

		// that day's photos, swiped on to the next day: back on the timeline, that day is shown
		ActivityController<CopyOfTimePicSetActivity_> dayScreen = onTop(mainScreen, views(timeline, R.id.pic1).get(0),
				CopyOfTimePicSetActivity_.class);
		settle();
		MyViewPager pager = (MyViewPager) views(dayScreen.get(), -1).stream().filter(v -> v instanceof MyViewPager)
				.findFirst().get();
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		settle();
		back(dayScreen, mainScreen);
		assertEquals(1 + 5, days.getFirstVisiblePosition());

		// pictures sized by their photos' shapes: three with a wide or a tall first one, one tall of many pixels
		addSet(dad, chid, "一张", 2000, 3000);
		addSet(dad, chid, "高", 48, 64, 64, 48, 64, 48);
		addSet(dad, chid, "宽", 64, 48, 48, 64, 48, 64);
		((MyTabIndicator) main.findViewById(R.id.main_pic_list_indicator)).getChildAt(0).performClick();
		pullDown(newPics(main));
		waitUntil(() -> newSets(main).stream().anyMatch(p -> "宽".equals(p.second.getSummary())));
		View wide = bound(main, "宽"), tall = bound(main, "高");
		assertEquals(size(wide, R.id.pic2).width, size(wide, R.id.pic3).width); // the lower two, side by side
		assertEquals(size(tall, R.id.pic2).height, size(tall, R.id.pic3).height); // the right column's two squares
		assertEquals(size(tall, R.id.pic3).width, size(tall, R.id.pic3).height);
		ViewGroup.LayoutParams one = size(bound(main, "一张"), R.id.pic1);
		assertTrue(one.height + " x " + one.width, one.height > one.width);
	}

	private static void addSet(Api api, long chid, String summary, int taken) throws Exception {
		api.call("POST", "/api/children/" + chid + "/psets", Map.of("summary", summary, "photos",
				List.of(Map.of("url", server.url() + "/img/none.jpg", "width", 64, "height", 48, "takeTime", taken))));
	}

	private static ViewGroup.LayoutParams size(View row, int id) {
		return row.findViewById(id).getLayoutParams();
	}

	/** The main list's row of the set with this summary, as its list binds it. */
	private static View bound(MainPicListActivity_ main, String summary) {
		int i = 0;
		while (!summary.equals(newSets(main).get(i).second.getSummary())) i++;
		return newPics(main).getmAdapter().getView(i, null, newPics(main).getmListView().getRefreshableView());
	}

	private static void addSet(Api api, long chid, String summary, int... sizes) throws Exception {
		List<Map<String, Object>> photos = new ArrayList<>();
		for (int i = 0; i < sizes.length; i += 2) {
			photos.add(Map.of("url", server.url() + "/img/none.jpg", "width", sizes[i], "height", sizes[i + 1]));
		}
		api.call("POST", "/api/children/" + chid + "/psets", Map.of("summary", summary, "photos", photos));
	}

	private static int goods(Api api, long chid, long sid) {
		try {
			for (JsonNode set : api.call("GET", "/api/children/" + chid + "/psets", null)) {
				if (set.path("sid").asLong() == sid) return set.path("goodNum").asInt();
			}
			return -1;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static NewPicListItemView row(MainPicListActivity_ main, long sid) {
		return (NewPicListItemView) views(main, -1).stream().filter(v -> v instanceof NewPicListItemView r
				&& r.getData() != null && r.getData().getSid() != null && r.getData().getSid() == sid).findFirst().get();
	}
}
