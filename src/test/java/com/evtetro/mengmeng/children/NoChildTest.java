package com.evtetro.mengmeng.children;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.ChildInfoActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.NoChildActivity_;
import com.evtetro.mengmeng.widget.RightUpRedView;

/** J12: a user without a child lands on the no-child screen; a waiting invite shows its red dot; add child opens J9, as does the main list with no child. */
public class NoChildTest extends ChildJobTest {

	@Test
	public void waitingInviteShowsAndAddChildOpens() throws Exception {
		new Api().register("13800001201", "secret");
		Api mum = new Api().register("13800001202", "secret");
		long chid = mum.addChild("小米", "妈妈");
		mum.call("POST", "/api/invites", Map.of("child", Map.of("chid", chid), "toUser", Map.of("phone", "13800001201")));

		logIn("13800001201", "secret");
		NoChildActivity_ noChild = next(NoChildActivity_.class);
		RightUpRedView more = noChild.findViewById(R.id.more);
		waitUntil(() -> {
			View last = more.getChildAt(more.getChildCount() - 1);
			return last instanceof TextView && last.getVisibility() == View.VISIBLE;
		});
		click(noChild, R.id.add_child);
		assertTrue(next(ChildInfoActivity_.class) != null);

		// the main list opened with no stored child (as the system restores it) hands over to child creation
		assertTrue(Robolectric.buildActivity(MainPicListActivity_.class).setup().get().isFinishing());
		assertTrue(next(ChildInfoActivity_.class) != null);
	}
}
