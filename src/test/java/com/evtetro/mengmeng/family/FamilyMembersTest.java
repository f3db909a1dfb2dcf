/*
 * Covers a family member's page as seen by the child's creator. The API sets up two children and a
 * second member who joins the second child and records one visit. The UI then reaches that child's
 * family list and checks both rows. It invites, opens the member's page, changes the relation,
 * opens the visit log and removes the member. Each change is checked over the API, and the family
 * list is re-read by calling its onResume by hand before its rows are checked again.
 */
package com.evtetro.mengmeng.family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.FamiliesManageActivity_;
import com.evtetro.mengmeng.activity.FamilyDetailActivity_;
import com.evtetro.mengmeng.activity.FamilyVisitLog_;
import com.evtetro.mengmeng.activity.InviteFamilyActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.SetRelationActivity_;
import com.evtetro.mengmeng.widget.LinerSelector;
import com.evtetro.mengmeng.widget.PublicHeader;

/**
 * J13: the creator lists a child's family (not the current child), opens a member's page, changes the relation,
 * opens the member's visit log, then removes the member, who loses the child; the header's add image invites.
 */
public class FamilyMembersTest extends FamilyJobTest {

	@Test
	public void memberPageChangesRelationShowsVisitsAndRemoves() throws Exception {
		Api mum = new Api().register("13800001301", "secret");
		mum.addChild("小米", "妈妈");
		// Only the second child's id is kept; it is the non-current child, reached as row 2 of My
		// children.
		long dou = mum.addChild("小豆", "妈妈");
		Api dad = new Api().register("13800001302", "secret");
		dad.join(mum, dou, "爸爸");
		// One visit, so the member page's count formats as 1 and the visit log has one row.
		dad.call("POST", "/api/visits", Map.of("child", Map.of("chid", dou)));

		logIn("13800001301", "secret");
		FamiliesManageActivity_ family = familyOf(next(MainPicListActivity_.class), 2);
		ListView members = family.findViewById(R.id.families);
		assertEquals("妈妈 创建者", text((LinerSelector) row(members, 0)));
		assertEquals("爸爸 妈妈邀请", text((LinerSelector) row(members, 1)));
		click(family, R.id.publicheader_right_img); // the header's add image invites, as the button does
		next(InviteFamilyActivity_.class);

		clickRow(members, 1);
		FamilyDetailActivity_ detail = next(FamilyDetailActivity_.class);
		LinerSelector visits = detail.findViewById(R.id.visit_num);
		// The count loads asynchronously, so this polls until the text matches visit_num_pattern
		// filled with 1.
		waitUntil(() -> visits.rightText.getText().toString().equals(detail.getString(R.string.visit_num_pattern, 1)));
		click(detail, R.id.relation);
		SetRelationActivity_ relation = next(SetRelationActivity_.class);
		click(relation, R.id.grandpa_m);
		click(relation, R.id.publicheader_right_text);
		answer(detail, relation);
		// Polls the server until the relation is stored, so the onResume that follows reads the
		// new value.
		waitUntil(() -> "外公".equals(relationOf(mum, dou, "13800001302")));
		family.onResume();
		waitUntil(() -> text((LinerSelector) row(members, 1)).equals("外公 妈妈邀请"));

		click(detail, R.id.visit_num);
		FamilyVisitLog_ log = next(FamilyVisitLog_.class);
		assertEquals("外公的访问记录", ((PublicHeader) log.findViewById(R.id.header)).title.getText().toString());
		assertEquals("外公", ((LinerSelector) row(log.findViewById(R.id.visit_log), 0)).leftText.getText().toString());

		click(detail, R.id.publicheader_right_img);
		// Removal needs two confirmations in a row; each press is followed by an idle of the main
		// looper.
		confirm();
		confirm();
		assertEquals(detail.getString(R.string.success), waitForToast());
		// The removed member no longer has any child.
		assertEquals(0, dad.call("GET", "/api/children", null).size());
		family.onResume();
		// Only the creator's row is left.
		assertEquals(1, members.getAdapter().getCount());
	}

	/**
	 * Presses the positive button of the newest alert dialog, then idles the main looper so the
	 * work the click posts runs before the next check.
	 */
	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scans the child's family list for the member with this phone and answers their relation, or
	 * null if there is none, so the waitUntil condition keeps polling; any exception is rethrown
	 * unchecked.
	 */
	private String relationOf(Api api, long chid, String phone) {
		try {
			for (JsonNode member : api.call("GET", "/api/children/" + chid + "/families", null)) {
				if (phone.equals(member.path("phone").asText())) {
					return member.path("relation").asText();
				}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Joins the row's left and right text with one space, for example "妈妈" and "创建者" give "妈妈
	 * 创建者".
	 */
	private String text(LinerSelector row) {
		return row.leftText.getText() + " " + row.rightText.getText();
	}
}
