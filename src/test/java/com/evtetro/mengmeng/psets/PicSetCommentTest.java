/*
 * Opens the comment page of mum's set from her main list row, after dad has commented on the set
 * and liked it. It checks the relation labels and that an empty comment is refused. It then checks
 * a new comment, a reply that the server links to dad's comment, and the deletion of mum's own
 * comment, with the bottom bar's counter following each change.
 */
package com.evtetro.mengmeng.psets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.PicSetCommentActivity_;
import com.evtetro.mengmeng.widget.NewPicListItemView;

/** J20: a set's comments and likers with relations; add (not empty), reply, delete one's own; the counts follow. */
public class PicSetCommentTest extends PsetJobTest {

	@Test
	public void commentReplyAndDeleteOnesOwn() throws Exception {
		family("13800002001", "13800002002");
		long sid = createSet(mum, "第一次游泳", 2, (int) (System.currentTimeMillis() / 1000) - 86400).path("sid").asLong();
		String comments = "/api/psets/" + sid + "/comments";
		long dadsCid = dad.call("POST", comments, Map.of("content", "好可爱")).path("cid").asLong();
		dad.call("POST", "/api/psets/" + sid + "/goods", null);
		logIn("13800002001", "secret");
		NewPicListItemView row = waitForRow(next(MainPicListActivity_.class), sid);
		row.findViewById(R.id.detail_bottom_comment_view).performClick();
		PicSetCommentActivity_ page = next(PicSetCommentActivity_.class);
		ListView list = page.findViewById(R.id.pic_set_comment_list);
		// Until the list loads, text() answers the empty string, so this wait keeps polling.
		waitUntil(() -> text(list, R.id.new_pic_set_detail_comment_content, 0).equals("好可爱"));
		assertEquals("小米的爸爸", text(list, R.id.new_pic_set_detail_good_text, 0));
		assertEquals("小米的爸爸", text(list, R.id.new_pic_set_detail_comment_user, 0));
		TextView count = page.findViewById(R.id.detail_bottom_comment_view).findViewById(R.id.btn_num);

		// an empty comment is refused
		assertFalse(page.findViewById(R.id.pic_set_comment_send_comment_btn).isEnabled());
		// With the button disabled, the click is still expected to end in the empty-comment toast.
		click(page, R.id.pic_set_comment_send_comment_btn);
		assertEquals("评论不能为空", waitForToast());

		// a comment of one's own
		TextView input = page.findViewById(R.id.pic_set_comment_bottom_edittext);
		type(input, "真棒");
		click(page, R.id.pic_set_comment_send_comment_btn);
		waitUntil(() -> text(list, R.id.new_pic_set_detail_comment_content, 0).equals("真棒"));
		assertEquals("2", count.getText().toString());

		// a reply to dad's comment (rows: the set, the likers, then the comments, newest first)
		list.performItemClick(null, 3, 0);
		assertEquals("回复爸爸：", input.getHint().toString());
		type(input, "谢谢");
		click(page, R.id.pic_set_comment_send_comment_btn);
		waitUntil(() -> text(list, R.id.new_pic_set_detail_comment_content, 0).equals("回复小米的爸爸:谢谢"));
		// Index 0 is taken to be the reply just posted, which must point at dad's cid.
		JsonNode reply = mum.call("GET", comments, null).get(0);
		assertEquals(dadsCid, reply.path("toComment").path("cid").asLong());
		assertEquals("3", count.getText().toString());

		// delete one's own
		list.performItemClick(null, 2, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		waitUntil(() -> count(mum, comments) == 2);
		settle();
		assertEquals("真棒", text(list, R.id.new_pic_set_detail_comment_content, 0));
		assertEquals("2", count.getText().toString());
	}

	/** The text of the i-th view with this id among the list's rows (each row drawn by the list's adapter). */
	private static String text(ListView list, int id, int i) {
		// Walks the rows in order, skips rows without the view, and counts i down on each match;
		// the post-decrement makes i == 0 pick the first match. Example: with i = 1, the first
		// matching row only brings i to 0, and the second is answered.
		for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
			TextView v = list.getAdapter().getView(r, null, list).findViewById(id);
			if (v != null && i-- == 0) {
				return v.getText().toString();
			}
		}
		// Also reached when the adapter is null or the matches run out, so polling callers get the
		// empty string and never null.
		return "";
	}
}
