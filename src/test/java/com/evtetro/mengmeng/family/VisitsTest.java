package com.evtetro.mengmeng.family;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.ChildInfoNumActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.MoreActivity_;
import com.evtetro.mengmeng.activity.MyChildActivity_;
import com.evtetro.mengmeng.activity.VisitActivity_;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.widget.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

/**
 * J16: opening the main list records a visit; the child's visitor list shows the newest ten, pulling down reloads
 * them, pulling up at the end adds the next page;
 * a failed reload ends the pull. On the way, More counts the invite waiting for the user (J15).
 */
public class VisitsTest extends FamilyJobTest {

	@Test
	public void mainListRecordsVisitAndVisitorListRefreshesAndPages() throws Exception {
		Api mum = new Api().register("13800001601", "secret");
		long mi = mum.addChild("小米", "妈妈");
		Api dad = new Api().register("13800001602", "secret");
		dad.join(mum, mi, "爸爸");
		for (int i = 0; i < 11; i++) {
			dad.call("POST", "/api/visits", Map.of("child", Map.of("chid", mi)));
		}
		Api grandpa = new Api().register("13800001603", "secret");
		long bao = grandpa.addChild("大宝", "爷爷");
		grandpa.call("POST", "/api/invites", Map.of("child", Map.of("chid", bao), "toUser", Map.of("phone", "13800001601")));

		logIn("13800001601", "secret");
		MainPicListActivity_ main = next(MainPicListActivity_.class);
		waitUntil(() -> UserMsgManager.getInviteCount() == 1);
		MoreActivity_ more = more(main);
		assertEquals("1", ((TextView) more.findViewById(R.id.invite2me).findViewById(R.id.right_num)).getText().toString());
		click(more, R.id.my_child);
		clickRow(next(MyChildActivity_.class).findViewById(R.id.new_comment_list), 1);
		ChildInfoNumActivity_ page = next(ChildInfoNumActivity_.class);
		waitUntil(() -> "12".equals(((TextView) page.findViewById(R.id.visit)).getText().toString()));
		click(page, R.id.visit);

		MyPullToRefreshListView visits = next(VisitActivity_.class).findViewById(R.id.new_visit_list);
		ListView list = visits.getRefreshableView();
		waitUntil(() -> visits.getDataAdapter().getCount() == 10);
		assertEquals("妈妈", visitor(list, 1));

		dad.call("POST", "/api/visits", Map.of("child", Map.of("chid", mi)));
		pull(visits, true);
		waitUntil(() -> "爸爸".equals(visitor(list, 1)));
		assertEquals(10, visits.getDataAdapter().getCount());

		pull(visits, false);
		waitUntil(() -> visits.getDataAdapter().getCount() == 13);

		mum.call("POST", "/api/children/" + mi + "/del", null);
		pull(visits, true);
		assertEquals("孩子不存在", waitForToast());
		waitUntil(() -> visits.getState() == State.RESET);
	}

	/** The visitor shown at the list position (0 is the list's pull header). */
	private String visitor(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.visit_user)).getText().toString();
	}
}
