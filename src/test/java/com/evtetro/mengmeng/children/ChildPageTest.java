/*
 * Covers the child pages reached from More, my children. One user has two children, the first with
 * a two-photo set; the test checks the list rows and the first child's counts. It then edits that
 * child's name, gender, birth, avatar and relation. The edits must show in the resumed main list's
 * header and survive a restart. Deleting the current child must switch the main list to the other
 * child, and deleting the last must open add-child, close its page and leave no children on the
 * server.
 */
package com.evtetro.mengmeng.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.ChildInfoActivity_;
import com.evtetro.mengmeng.activity.ChildInfoNumActivity_;
import com.evtetro.mengmeng.activity.ChildInfoSetterActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.SetRelationActivity_;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.RelationKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.widget.Inputer;
import com.evtetro.mengmeng.widget.LinerSelector;

/**
 * J10: More, my children lists both children; a child's page shows its counts, its edits stay after the app
 * starts anew and reach the main list's header; deleting the current child moves to the other one, deleting the last opens add-child.
 * A deleted child's page closes.
 */
public class ChildPageTest extends ChildJobTest {

	@Test
	public void pageShowsCountsKeepsEditsAndDeletes() throws Exception {
		Api dad = new Api().register("13800001001", "secret");
		long first = dad.addChild("大宝", "爸爸");
		dad.addChild("二宝", "爸爸");
		Map<String, Object> photo = Map.of("url", server.url() + "/img/none.jpg", "width", 40, "height", 30);
		// The set's two photos are what the page's photo count must show as 2.
		dad.call("POST", "/api/children/" + first + "/psets", Map.of("photos", List.of(photo, photo)));

		logIn("13800001001", "secret");
		// The controller is kept so the same main list can be resumed later with comeBack.
		ActivityController<MainPicListActivity_> main = nextScreen(MainPicListActivity_.class);
		waitUntil(() -> UserMsgManager.childMsgList != null);
		UserMsgManager.childMsgList = null; // not cached: my children loads the list
		ListView rows = myChildren(main.get());
		// Three rows for two children: rows 1 and 2 hold the children in the order they were
		// added, so row 1 is the first child.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("二宝", ((ChildVO) rows.getAdapter().getItem(2)).getName());
		ChildInfoNumActivity_ page = open(rows, 1);
		assertEquals(2, DataTranslator.children.size());
		// The counts fill in after the page opens, so the test waits for them; the family count is
		// checked once they have arrived.
		waitUntil(() -> text(page, R.id.photo).equals("2") && text(page, R.id.visit).equals("1"));
		assertEquals("1", text(page, R.id.family));

		click(page, R.id.name);
		ChildInfoSetterActivity_ setter = next(ChildInfoSetterActivity_.class);
		type(((Inputer) setter.findViewById(R.id.inputer)).value, "大宝贝");
		// This setter saves through its header button, while the add-child flow's setter uses
		// ok_btn.
		click(setter, R.id.header_right_mid);
		answer(page, setter);
		click(page, R.id.gender);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		click(page, R.id.birth);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2021, 1, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(page, R.id.avatar_choose);
		pickAvatar(page);
		assertEquals("爸爸", RelationKeeper.getRelation()); // as an uploading set's row reads it
		click(page, R.id.relation);
		SetRelationActivity_ relation = next(SetRelationActivity_.class);
		click(relation, R.id.grandpa_f);
		click(relation, R.id.publicheader_right_text);
		answer(page, relation);
		// Confirming the relation screen updates the relation RelationKeeper holds, which until
		// then kept the original 爸爸.
		assertEquals(page.getString(R.string.grandpa_f), RelationKeeper.getRelation());
		// The restart below must not start until the uploaded avatar is on the server.
		waitUntil(() -> avatarOnServer(dad, first));
		settle();

		// The expected header is built with DateUtil from the same date and the current time, so
		// the age part matches whatever day the test runs.
		String header = "大宝贝 " + DateUtil.parseDate(DateUtil.getTime(2021, 1, 3), DateUtil.getCurrTime(),
				new DateUtil.LinkStr().setYear("岁").setPrefix_before("出生前").setPostfix_before(""));
		comeBack(main);
		assertEquals(header, text(main.get(), R.id.headbar_name) + " " + text(main.get(), R.id.headbar_age));
		// The restart lands on a new main list, whose header must still show the edits.
		MainPicListActivity_ restarted = restart();
		assertEquals(header, text(restarted, R.id.headbar_name) + " " + text(restarted, R.id.headbar_age));
		ChildInfoNumActivity_ again = open(myChildren(restarted), 1);
		// The page fills its rows after opening, so the test waits for the relation before reading
		// the other labels.
		waitUntil(() -> label(again, R.id.relation).equals(again.getString(R.string.grandpa_f)));
		assertEquals("大宝贝", label(again, R.id.name));
		assertEquals(again.getResources().getStringArray(R.array.gender)[1], label(again, R.id.gender));
		assertEquals(DateUtil.getFormattedDate(2021, 1, 3), label(again, R.id.birth));

		// Deleting the current child moves to the main list of the remaining child, which also
		// becomes the current child.
		delete(again);
		MainPicListActivity_ other = mainList();
		assertEquals("二宝", text(other, R.id.headbar_name));
		assertEquals("二宝", ChildKeeper.getCurrChildVO().getName());
		// After the first deletion, row 1 holds the only remaining child.
		ChildInfoNumActivity_ last = open(myChildren(other), 1);
		delete(last);
		next(ChildInfoActivity_.class);
		assertTrue(last.isFinishing());
		assertEquals(0, dad.call("GET", "/api/children", null).size());
	}

	private ChildInfoNumActivity_ open(ListView rows, int position) {
		// A row view is built for the position and clicked with that position and an equal id, as
		// the list would on a tap.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return next(ChildInfoNumActivity_.class);
	}

	private void delete(ChildInfoNumActivity_ page) {
		// The header button only asks first; the dialog's positive button confirms the deletion.
		click(page, R.id.publicheader_right_rl);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private boolean avatarOnServer(Api dad, long chid) {
		try {
			// The checked exception from call is wrapped so that this method can be used inside
			// the waitUntil condition.
			return dad.call("GET", "/api/children/" + chid, null).path("avatar").asText().contains("/img/");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String label(android.app.Activity a, int id) {
		// LinerSelector rows show their value as right-hand text, read here as a string.
		return ((LinerSelector) a.findViewById(id)).getRightText().toString();
	}
}
