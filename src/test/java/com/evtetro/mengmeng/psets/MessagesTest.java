/*
 * Has mum comment twice and like once on 小米's set, then follows dad's screens. He goes from the
 * main list to the message counter, then to the list of children with messages, then to 小米's
 * messages and on to the set's comment page. Finally one message is deleted and the rest are
 * cleared, and each step is checked against both the server's message count and the list's rows.
 */
package com.evtetro.mengmeng.psets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.CommentListOnChildActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.MoreActivity_;
import com.evtetro.mengmeng.activity.NewCommentActivity_;
import com.evtetro.mengmeng.activity.PicSetCommentActivity_;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.widget.RightUpRedView;

/** J21: dad sees mum's comments and like on 小米's set while his own child 小豆 is the current one. */
public class MessagesTest extends PsetJobTest {

	@Test
	public void theOtherMemberReadsDeletesAndClearsMessages() throws Exception {
		// Dad's Api is built first, with his own child 小豆, and then handed to family(), which only
		// makes him join 小米.
		Api dadFirst = new Api().register("13800002102", "secret");
		dadFirst.addChild("小豆", "爸爸");
		family("13800002101", dadFirst);
		// The set was taken a day earlier; the two comments and the like below make three messages
		// for 小米.
		long sid = createSet(mum, "第一次游泳", 1, (int) (System.currentTimeMillis() / 1000) - 86400).path("sid").asLong();
		mum.call("POST", "/api/psets/" + sid + "/comments", Map.of("content", "真可爱"));
		mum.call("POST", "/api/psets/" + sid + "/comments", Map.of("content", "在水里"));
		mum.call("POST", "/api/psets/" + sid + "/goods", null);
		String messages = "/api/children/" + chid + "/messages";

		logIn("13800002102", "secret");
		MainPicListActivity_ main = next(MainPicListActivity_.class);
		// The counter is read only once the static message list has been filled.
		waitUntil(() -> UserMsgManager.childMsgList != null);
		find(main.getWindow().getDecorView(), RightUpRedView.class, v -> v.getId() == R.id.show_pic_a_pic_btn).performClick();
		MoreActivity_ more = next(MoreActivity_.class);
		assertEquals("3", ((TextView) more.findViewById(R.id.comment2me).findViewById(R.id.right_num)).getText().toString());

		click(more, R.id.comment2me);
		NewCommentActivity_ children = next(NewCommentActivity_.class);
		ListView childList = children.findViewById(R.id.new_comment_list);
		assertEquals("小米", text(childList, 2, R.id.left_name));
		assertEquals("3", text(childList, 2, R.id.right_num));
		childList.performItemClick(null, 2, 0);

		CommentListOnChildActivity_ msgs = next(CommentListOnChildActivity_.class);
		ListView list = msgs.findViewById(R.id.new_comment_list);
		// The adapter has two rows beyond the three messages, and the check after the deletion
		// expects the same two extra rows.
		waitUntil(() -> list.getAdapter().getCount() == 3 + 2);
		// Row 1 is expected to be mum's later comment, with mum labelled by her relation to 小米.
		assertEquals("小米的妈妈", text(list, 1, R.id.user));
		assertEquals("在水里", text(list, 1, R.id.comment_content));

		// from a message, the set's comments, labelled for 小米
		list.performItemClick(null, 1, 0);
		PicSetCommentActivity_ comments = next(PicSetCommentActivity_.class);
		ListView commentList = comments.findViewById(R.id.pic_set_comment_list);
		// The terms mirror the rows: one for the set, one for the likers, two comments, and one
		// more row.
		waitUntil(() -> commentList.getAdapter() != null && commentList.getAdapter().getCount() == 1 + 1 + 2 + 1);
		assertEquals("小米的妈妈", text(commentList, 1, R.id.new_pic_set_detail_good_text));
		assertEquals("小米的妈妈", text(commentList, 2, R.id.new_pic_set_detail_comment_user));
		comments.finish();

		// delete one, then clear all
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> count(dad, messages) == 2);
		settle();
		assertEquals(2 + 2, list.getAdapter().getCount());
		click(msgs, R.id.more);
		// After more is tapped, position 3 is the footer. Neither a tap nor a long press on it may
		// start a screen or be handled.
		list.performItemClick(null, 2 + 1, 0); // the loading footer opens nothing
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 2 + 1, 0));
		assertNull(shadowOf(app).getNextStartedActivity());
		click(msgs, R.id.publicheader_right_rl);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> count(dad, messages) == 0);
		settle();
		assertEquals("", text(list, 0, R.id.user));
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0)); // the empty list's row
	}

	/** The text of the view with this id in the list's row at this position, drawn by the list's adapter. */
	private static String text(ListView list, int position, int id) {
		// Passing a null convertView makes the adapter build a fresh row, so any position can be
		// read whether or not it is on screen.
		TextView v = list.getAdapter().getView(position, null, list).findViewById(id);
		return v == null ? "" : v.getText().toString();
	}
}
