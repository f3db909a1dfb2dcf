package com.evtetro.mengmeng.photos;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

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

/** J17: the main list pages new sets by 10, refreshes on a pull, likes, shows unread messages; the timeline by age. */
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
		list.setSelection(list.getCount() - 1); // scrolled to its end: the next page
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
	}

	private static void addSet(Api api, long chid, String summary, int taken) throws Exception {
		api.call("POST", "/api/children/" + chid + "/psets", Map.of("summary", summary, "photos",
				List.of(Map.of("url", server.url() + "/img/none.jpg", "width", 64, "height", 48, "takeTime", taken))));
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
