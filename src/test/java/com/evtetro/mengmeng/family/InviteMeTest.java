/*
 * Walks a user with no child from the no-child screen, through More, to the invites sent to them.
 * Two invites, one for each child, are set up over the API. The first row, for the second child,
 * is accepted with a custom relation. That must make the child current, list it for the user and
 * store the relation on the family. A long press then deletes the other invite, leaving one row
 * that shows its right text instead of the button.
 */
package com.evtetro.mengmeng.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.InviteMeActivity_;
import com.evtetro.mengmeng.activity.MoreActivity_;
import com.evtetro.mengmeng.activity.NoChildActivity_;
import com.evtetro.mengmeng.keeper.ChildKeeper;

/** J15: a user without a child opens the invites to them from the no-child screen, accepts one with a
 * relation of their own and has the child, deletes another; the accepted one stays marked. */
public class InviteMeTest extends FamilyJobTest {

	@Test
	public void acceptWithRelationGivesTheChildAndDeleteRemoves() throws Exception {
		Api mum = new Api().register("13800001501", "secret");
		long mi = mum.addChild("小米", "妈妈");
		long dou = mum.addChild("小豆", "妈妈");
		Api dad = new Api().register("13800001502", "secret");
		// Invites go out for the first child and then the second; the list shows the second
		// child's invite first.
		for (long chid : new long[] { mi, dou }) {
			mum.call("POST", "/api/invites", Map.of("child", Map.of("chid", chid), "toUser", Map.of("phone", "13800001502")));
		}

		logIn("13800001502", "secret");
		click(next(NoChildActivity_.class), R.id.more);
		click(next(MoreActivity_.class), R.id.invite2me);
		InviteMeActivity_ invites = next(InviteMeActivity_.class);
		ListView list = invites.findViewById(R.id.new_invite_list);
		View first = row(list, 0);
		assertEquals(invites.getString(R.string.invite_message, "小豆", "妈妈"),
				((TextView) first.findViewById(R.id.invite_content)).getText().toString());

		first.findViewById(R.id.right_btn).performClick();
		customRelation(invites, "干爹");
		assertEquals("成功", waitForToast());
		// Waits for the last dialog to close before reading ChildKeeper, which the accept updates.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(dou, ChildKeeper.getCurrChildVO().getChid().longValue());
		assertEquals(dou, dad.call("GET", "/api/children", null).get(0).path("chid").asLong());
		// Index 1 of the family list is the new member, after the creator at 0.
		assertEquals("干爹", mum.call("GET", "/api/children/" + dou + "/families", null).get(1).path("relation").asText());

		// Calls the long-press listener directly on row 1, the invite for the first child.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the delete the button posts actually runs.
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, dad.call("GET", "/api/invites", null).size());
		// The accepted invite that remains shows its right text and no button.
		waitUntil(() -> row(list, 0).findViewById(R.id.right_text).isShown());
		assertFalse(row(list, 0).findViewById(R.id.right_btn).isShown());
	}
}
