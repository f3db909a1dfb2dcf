/*
 * Exercises inviting family to the non-current child through three channels. For the share path,
 * the code is cut from the text captured by Constants.mController and checked over the API against
 * the child. The contacts path runs twice: first with no device contacts, then with two registered
 * ones. One of those contacts is an app user and gets an in-app invite; the other gets an SMS
 * whose code is checked the same way. Reopening the contacts screen then checks that both contacts
 * are marked invited.
 */
package com.evtetro.mengmeng.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.InviteContactsActivity_;
import com.evtetro.mengmeng.activity.InviteFamilyActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.device.DeviceContacts;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.widget.FamilyInviteItem;
import com.evtetro.mengmeng.widget.LinerPicBtnSelector;

/**
 * J14: invite family to a child that is not the current one: the code goes out by WeChat share; without contacts
 * the screen says it cannot read them; from the contacts, an app user gets an in-app invite and another contact an
 * SMS with the code; invited contacts are marked.
 */
public class InviteFamilyTest extends FamilyJobTest {

	@Test
	public void inviteCodeByShareAndContactsByAppOrSms() throws Exception {
		Api mum = new Api().register("13800001401", "secret");
		mum.addChild("小米", "妈妈");
		long dou = mum.addChild("小豆", "妈妈");
		// Dad only needs an account here, so that his contact counts as an app user and can
		// receive an in-app invite.
		Api dad = new Api().register("13800001402", "secret");

		logIn("13800001401", "secret");
		click(familyOf(next(MainPicListActivity_.class), 2), R.id.center_img);
		InviteFamilyActivity_ invite = next(InviteFamilyActivity_.class);
		assertEquals("小豆", ((FamilyInviteItem) invite.findViewById(R.id.child_fii)).text.getText().toString());

		click(invite, R.id.grandma_m_fii);
		// Picks the option at position 1 of the dialog's list with no view; position 0 is used
		// further down to reach the contacts.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// The share ends asynchronously, so the test waits until exactly one shared item is
		// captured.
		waitUntil(() -> Constants.mController.getShared().size() == 1);
		String shared = Constants.mController.getShared().get(0).getContent();
		// The code is everything after the last full-width colon '：'; the next line checks the
		// whole text against invite_detail rebuilt with that code.
		String code = shared.substring(shared.lastIndexOf('：') + 1);
		assertEquals(invite.getString(R.string.invite_detail, "小豆", code), shared);
		assertEquals(dou, mum.call("GET", "/api/invites/codes/" + code, null).path("child").path("chid").asLong());

		click(invite, R.id.other_fii);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		InviteContactsActivity_ noContacts = next(InviteContactsActivity_.class);
		// With no contacts registered, the screen must end up showing its no_auth view.
		waitUntil(() -> noContacts.findViewById(R.id.no_auth).isShown());
		noContacts.finish();

		// The numbers are given with spaces, dashes and a country prefix; the screen must strip
		// them, so the father's row reads 13800001402 and the SMS goes to smsto:13800001403.
		DeviceContacts.register("外婆", "+86 138-0000-1403", "爸爸", "138 0000 1402");
		click(invite, R.id.other_fii);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		InviteContactsActivity_ contacts = next(InviteContactsActivity_.class);
		ListView list = contacts.findViewById(R.id.contacts);
		// Row 0 is the old_user_hint text, so the first contact is at row 1.
		assertEquals(invite.getString(R.string.old_user_hint), ((TextView) row(list, 0)).getText().toString());
		LinerPicBtnSelector father = (LinerPicBtnSelector) row(list, 1);
		assertEquals("13800001402", father.leftDesc.getText().toString());
		father.rightButton.performClick();
		assertEquals(invite.getString(R.string.invite_success), waitForToast());
		JsonNode toDad = dad.call("GET", "/api/invites", null).get(0);
		assertEquals(dou, toDad.path("child").path("chid").asLong());

		// The other contact sits at row 3.
		LinerPicBtnSelector other = (LinerPicBtnSelector) row(list, 3);
		// The other row's content starts where the father's image starts.
		assertEquals(father.leftImg.getLeft(), other.leftContent.getLeft());
		// The father's content begins at his image's right edge plus its left offset.
		assertEquals(father.leftContent.getLeft(), father.leftImg.getRight() + father.leftImg.getLeft());
		other.rightButton.performClick();
		Intent sms = nextIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800001403", sms.getDataString());
		// The greedy pattern drops everything up to the last '：', leaving only the code.
		String smsCode = sms.getStringExtra("sms_body").replaceAll(".*：", "");
		assertEquals(dou, mum.call("GET", "/api/invites/codes/" + smsCode, null).path("child").path("chid").asLong());

		contacts.finish();
		click(invite, R.id.other_fii);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ListView again = next(InviteContactsActivity_.class).findViewById(R.id.contacts);
		// Both contacts invited above, at rows 1 and 3, must show the invited text.
		for (int i : new int[] { 1, 3 }) {
			LinerPicBtnSelector marked = (LinerPicBtnSelector) row(again, i);
			assertTrue(marked.rightText.isShown());
			assertEquals(invite.getString(R.string.invited), marked.rightText.getText().toString());
		}
	}
}
