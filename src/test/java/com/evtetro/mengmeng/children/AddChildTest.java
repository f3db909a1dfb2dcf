package com.evtetro.mengmeng.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.ChildInfoActivity_;
import com.evtetro.mengmeng.activity.ChildInfoSetterActivity_;
import com.evtetro.mengmeng.activity.NoChildActivity_;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.widget.Inputer;

/** J9: add a child from the no-child screen: name, gender, birth, a custom relation, an avatar; Next creates it once. */
public class AddChildTest extends ChildJobTest {

	@Test
	public void filledFormCreatesTheChildAndOpensItsMainList() throws Exception {
		Api me = new Api().register("13800000901", "secret");
		logIn("13800000901", "secret");
		click(next(NoChildActivity_.class), R.id.add_child);
		ChildInfoActivity_ form = next(ChildInfoActivity_.class);
		View nextStep = form.findViewById(R.id.publicheader_right_text);

		click(form, R.id.name);
		ChildInfoSetterActivity_ setter = next(ChildInfoSetterActivity_.class);
		type(((Inputer) setter.findViewById(R.id.inputer)).value, "豆豆");
		click(setter, R.id.ok_btn);
		answer(form, setter);

		click(form, R.id.gender);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);

		click(form, R.id.birth);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2020, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(nextStep.isEnabled());

		click(form, R.id.relation);
		customRelation(form, "姑姑");
		assertTrue(nextStep.isEnabled());

		click(form, R.id.avatar_layout);
		pickAvatar(form);

		click(form, R.id.publicheader_right_text);
		// Next is tapped again if it comes back before the child is created.
		waitUntil(() -> nextStep.isEnabled() || shadowOf(app).peekNextStartedActivity() != null);
		if (nextStep.isEnabled()) {
			click(form, R.id.publicheader_right_text);
		}
		assertEquals("豆豆", ((TextView) mainList().findViewById(R.id.headbar_name)).getText().toString());
		settle();
		assertEquals(1, me.call("GET", "/api/children", null).size());
		JsonNode child = me.call("GET", "/api/children", null).get(0);
		assertEquals("豆豆", child.path("name").asText());
		assertEquals(1, child.path("gender").asInt());
		assertEquals("姑姑", child.path("createUser").path("relation").asText());
		assertTrue(child.path("avatar").asText().contains("/img/"));
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(child.path("birth").asLong() * 1000);
		assertEquals(2020 * 10000 + 4 * 100 + 6, birth.get(Calendar.YEAR) * 10000 + birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH));
		assertEquals(child.path("chid").asLong(), ChildKeeper.getCurrChildVO().getChid().longValue());
	}
}
