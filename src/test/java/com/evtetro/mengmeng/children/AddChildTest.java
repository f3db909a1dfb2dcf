/*
 * Adds a child from the no-child screen through the form's rows. The name comes back from the
 * setter screen; gender and birth are chosen in dialogs; the relation is custom; and the avatar is
 * picked as a synthetic image and framed by touch gestures on the crop view. The crop's pixels are
 * checked, then Next is pressed, with one retry if it comes back enabled. Finally the test checks
 * that the server holds exactly one child with the chosen fields, and that it is the current
 * child.
 */
package com.evtetro.mengmeng.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.ChildInfoActivity_;
import com.evtetro.mengmeng.activity.ChildInfoSetterActivity_;
import com.evtetro.mengmeng.activity.CropAvatarActivity_;
import com.evtetro.mengmeng.activity.NoChildActivity_;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.widget.HeadPicImageVIew;
import com.evtetro.mengmeng.widget.Inputer;

/** J9: add a child from the no-child screen: name, gender, birth, a custom relation, an avatar; Next creates it once. */
public class AddChildTest extends ChildJobTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop's pixels are read back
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
		// The setter's result only reaches the form through answer, which hands results between
		// screens.
		answer(form, setter);

		click(form, R.id.gender);
		// Item 1 of the gender list is chosen, which the server check later expects as gender 1.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);

		click(form, R.id.birth);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date picker's month is zero-based, as is Calendar.MONTH, so the check near the end
		// compares 4 against 4 directly.
		date.updateDate(2020, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With name, gender and birth set but no relation, Next stays disabled.
		assertFalse(nextStep.isEnabled());

		click(form, R.id.relation);
		customRelation(form, "姑姑");
		assertTrue(nextStep.isEnabled());

		// the avatar: a pinch with the first finger still zooms up to the most; one under the least springs back
		// and stays so when the last finger lifts; zoomed in and dragged to the lower right, the crop is that part
		click(form, R.id.avatar_layout);
		// A 240 by 180 image, blue everywhere except the red block at x from 160 and y from 100,
		// so only a crop of that lower-right corner reads red.
		BufferedImage photo = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 180; y++) {
				photo.setRGB(x, y, x >= 160 && y >= 100 ? 0xFF0000 : 0x0000FF);
			}
		}
		CropAvatarActivity_ crop = pickAvatar(form, photo, v -> {
			// Every pinch and drag runs along the view's vertical middle.
			float y = v.getHeight() / 2f;
			// The fingers end four times as far apart as they started, and the image matrix's
			// scale must then read 4.
			pinch(v.getRealImage(), 100, y, 100, 400);
			assertEquals(4, scale(v), 0.01);
			// Here the fingers close from 200 apart to 20, and after the lifts the scale must read
			// 4/3.
			pinch(v.getRealImage(), 100, y, 200, 20);
			assertEquals(4 / 3f, scale(v), 0.01);
			pinch(v.getRealImage(), 160, y, 100, 400);
			// Dragging the finger left and up moves the zoomed image the same way, which brings
			// its red lower-right block under the crop frame.
			touch(v.getRealImage(), MotionEvent.ACTION_DOWN, 0, 300, y + 100);
			touch(v.getRealImage(), MotionEvent.ACTION_MOVE, 10, 200, y);
			touch(v.getRealImage(), MotionEvent.ACTION_MOVE, 20, -100, y - 300);
			touch(v.getRealImage(), MotionEvent.ACTION_UP, 30, -100, y - 300);
		});
		// CropAvatar returns the crop as PNG bytes in its result's bitmap extra.
		byte[] png = shadowOf(crop).getResultIntent().getByteArrayExtra("bitmap");
		// The pixel is masked to its RGB bits so the check ignores alpha; red there means the crop
		// came from the dragged-in corner.
		assertEquals(0xFF0000, ImageIO.read(new ByteArrayInputStream(png)).getRGB(60, 60) & 0xFFFFFF);

		click(form, R.id.publicheader_right_text);
		// Next is tapped again if it comes back before the child is created.
		waitUntil(() -> nextStep.isEnabled() || shadowOf(app).peekNextStartedActivity() != null);
		// An enabled Next means no activity started after the first tap, so it is tapped once
		// more; the later count of 1 shows the child was not created twice.
		if (nextStep.isEnabled()) {
			click(form, R.id.publicheader_right_text);
		}
		assertEquals("豆豆", ((TextView) mainList().findViewById(R.id.headbar_name)).getText().toString());
		settle();
		// Exactly one child on the server means neither tap made a duplicate.
		assertEquals(1, me.call("GET", "/api/children", null).size());
		JsonNode child = me.call("GET", "/api/children", null).get(0);
		assertEquals("豆豆", child.path("name").asText());
		assertEquals(1, child.path("gender").asInt());
		assertEquals("姑姑", child.path("createUser").path("relation").asText());
		assertTrue(child.path("avatar").asText().contains("/img/"));
		Calendar birth = Calendar.getInstance();
		// The server's birth is in seconds, and Calendar takes milliseconds.
		birth.setTimeInMillis(child.path("birth").asLong() * 1000);
		// Year, month and day are packed into one number so a single assertion checks all three;
		// for example, 2020, 4, 6 becomes 20200406.
		assertEquals(2020 * 10000 + 4 * 100 + 6, birth.get(Calendar.YEAR) * 10000 + birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH));
		assertEquals(child.path("chid").asLong(), ChildKeeper.getCurrChildVO().getChid().longValue());
	}

	/** Fingers at x and x + from; the second moves to x + to and lifts, then after a while the first. */
	private void pinch(View image, float x, float y, float from, float to) {
		// Pointer index 1 is shifted into the action bits, marking the second finger's down and
		// up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(image, MotionEvent.ACTION_DOWN, 0, x, y);
		touch(image, MotionEvent.ACTION_POINTER_DOWN | second, 10, x, y, x + from, y);
		// The middle move places the second finger halfway between its start and end spreads.
		touch(image, MotionEvent.ACTION_MOVE, 20, x, y, x + (from + to) / 2, y);
		touch(image, MotionEvent.ACTION_MOVE, 30, x, y, x + to, y);
		touch(image, MotionEvent.ACTION_POINTER_UP | second, 40, x, y, x + to, y);
		// The first finger lifts only after settle, so the state left by the second finger's lift
		// is what that last lift must keep.
		settle();
		touch(image, MotionEvent.ACTION_UP, 50, x, y);
	}

	/**
	 * Entry 0 of the image matrix is its x scale, which the assertions treat as the zoom level.
	 */
	private static float scale(HeadPicImageVIew view) {
		float[] m = new float[9];
		view.getRealImage().getImageMatrix().getValues(m);
		return m[0];
	}
}
