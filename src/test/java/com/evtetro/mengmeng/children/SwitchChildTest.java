/*
 * Drives the main list's child menu from start to finish. Two accounts first set up a shared
 * second child over the API. The UI then logs in as the first account, checks the second child's
 * menu row and its count, and picks that child. After a restart, the choice must still show in
 * both the header and ChildKeeper. The test ends by tapping the menu's first cell, which must open
 * the child-info screen.
 */
package com.evtetro.mengmeng.children;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.ChildInfoActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.keeper.ChildKeeper;

/**
 * J11: the main list's pull-down menu lists the children with their new-set counts; picking one switches to it,
 * and it stays the current child when the app starts anew; the menu's first cell adds a child.
 */
public class SwitchChildTest extends ChildJobTest {

	@Test
	public void menuListsChildrenWithCountsAndSwitches() throws Exception {
		Api dad = new Api().register("13800001101", "secret");
		dad.addChild("大宝", "爸爸");
		// Only the second child's id is kept, because it is the one shared and switched to; the
		// first child stays current at login, as the first header check expects.
		long second = dad.addChild("二宝", "爸爸");
		Api mum = new Api().register("13800001102", "secret");
		// Dad invites mum to the second child; mum reads the code of her first invite and accepts
		// it, which lets her post to that child below.
		dad.call("POST", "/api/invites", Map.of("child", Map.of("chid", second), "toUser", Map.of("phone", "13800001102")));
		mum.call("GET", "/api/invites/codes/" + mum.call("GET", "/api/invites", null).get(0).path("code").asText()
				+ "/accept?relation=%E5%A6%88%E5%A6%88", null);
		// This single-photo set is the only one on the second child, which is why its menu row's
		// count reads 1.
		mum.call("POST", "/api/children/" + second + "/psets",
				Map.of("photos", List.of(Map.of("url", server.url() + "/img/none.jpg", "width", 40, "height", 30))));

		logIn("13800001101", "secret");
		MainPicListActivity_ main = mainList();
		assertEquals("大宝", name(main));
		GridView menu = openMenu(main);
		// Three cells are expected: the add cell at 0, then the two children, so the second child
		// sits at position 2.
		waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
		// Passing a null convertView makes the adapter build a fresh row, so the check does not
		// depend on what the grid has laid out.
		View row = menu.getAdapter().getView(2, null, menu);
		assertEquals("二宝", ((TextView) row.findViewById(R.id.child_name)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.child_num)).getText().toString());
		menu.performItemClick(row, 2, 2);

		assertEquals("二宝", name(mainList()));
		MainPicListActivity_ restarted = restart();
		// Lets the restarted list finish loading before its header is read.
		settle();
		assertEquals("二宝", name(restarted));
		// Checks the stored current child directly, not only what the header shows.
		assertEquals("二宝", ChildKeeper.getCurrChildVO().getName());
		GridView again = openMenu(restarted);
		again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
		next(ChildInfoActivity_.class);
	}

	/**
	 * Reads the main list's header name, which the assertions use as the current child.
	 */
	private static String name(MainPicListActivity_ main) {
		return ((TextView) main.findViewById(R.id.headbar_name)).getText().toString();
	}
}
