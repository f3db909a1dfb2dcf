/*
 * Sets up server state through three Api users, so that the first user has exactly one new comment
 * on a photo set and one waiting invite. It then logs in as that user and checks the two count
 * badges on More, the update-check toast, the refusal of empty feedback, and the About screen's
 * version text and Wi-Fi auto-update toggle. The test waits for UserMsgManager.childMsgList to be
 * loaded before opening More.
 */
package com.evtetro.mengmeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.view.View;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.AboutActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.MoreActivity_;
import com.evtetro.mengmeng.activity.SuggestionActivity_;
import com.evtetro.mengmeng.keeper.SettingsKeeper;
import com.evtetro.mengmeng.util.UserMsgManager;

/** J8: More shows the counts of new comments and invites, checks for update, opens feedback and About. */
public class MoreTest extends AccountJobTest {

	@Test
	public void countsUpdateFeedbackAndAbout() throws Exception {
		Api me = new Api().register("13800000081", "secret");
		long chid = me.addChild("小米", "妈妈");
		// The photo set gives the comment a target, and its sid is read from the reply; the photo
		// URL points at the test server.
		long sid = me.call("POST", "/api/children/" + chid + "/psets",
				Map.of("summary", "公园", "photos", List.of(Map.of("url", server.url() + "/img/none", "width", 100, "height", 100)))).path("sid").asLong();
		String code = me.call("GET", "/api/invites/codes?chid=" + chid, null).asText();
		Api dad = new Api().register("13800000082", "secret");
		// The dad joins the child by accepting its invite code, with the relation URL-encoded
		// because it is non-ASCII text in a query string.
		dad.call("GET", "/api/invites/codes/" + code + "/accept?relation=" + java.net.URLEncoder.encode("爸爸", "UTF-8"), null);
		// This comment on the mother's set is the single new comment the comment badge must count.
		dad.call("POST", "/api/psets/" + sid + "/comments", Map.of("content", "真可爱"));
		Api aunt = new Api().register("13800000083", "secret");
		long other = aunt.addChild("小花", "妈妈");
		// Another user's child invites the first user by phone, which gives the single waiting
		// invite the invite badge must count.
		aunt.call("POST", "/api/invites", Map.of("child", Map.of("chid", other), "toUser", Map.of("phone", "13800000081")));

		logIn("13800000081", "secret");
		MainPicListActivity_ main = next(MainPicListActivity_.class);
		// childMsgList stays null until the messages have loaded, and waiting for it keeps More
		// from opening with empty counts.
		waitUntil(() -> UserMsgManager.childMsgList != null);
		MoreActivity_ more = more(main);
		assertEquals("1", badge(more, R.id.comment2me));
		assertEquals("1", badge(more, R.id.invite2me));

		click(more, R.id.check_update_lps);
		assertEquals("已是最新版本", waitForToast());

		click(more, R.id.suggest);
		SuggestionActivity_ suggestion = next(SuggestionActivity_.class);
		click(suggestion, R.id.publicheader_right_rl);
		assertEquals("反馈内容不能为空", waitForToast());
		// Empty feedback is refused with a toast and must leave the screen open.
		assertFalse(suggestion.isFinishing());

		click(more, R.id.about);
		AboutActivity_ about = next(AboutActivity_.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.liuliang)).getText().toString());
		// The setting is compared with its value before the click, so the check holds whichever
		// way the setting started.
		boolean wifi = SettingsKeeper.getSettingsVO().isWifiAutoUpdate();
		click(about, R.id.about_wifi_auto_update);
		assertEquals(!wifi, SettingsKeeper.getSettingsVO().isWifiAutoUpdate());
	}

	/**
	 * Fails unless the row's count view is visible, so a hidden badge that still holds stale text
	 * cannot pass.
	 */
	private static String badge(MoreActivity_ more, int row) {
		TextView num = more.findViewById(row).findViewById(R.id.right_num);
		assertTrue(num.getVisibility() == View.VISIBLE);
		return num.getText().toString();
	}
}
