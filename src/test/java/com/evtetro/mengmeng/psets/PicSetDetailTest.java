/*
 * Opens mum's set of three photos from her main list and walks its detail screen. It checks that a
 * fling brings back the header, checks a like and an unlike against the server, and inspects a
 * captured share. It then edits the summary, changes the second photo's date, opens the
 * full-screen gallery, and deletes the set from both the server and the main list. Controllers are
 * kept for main and detail so that comeBack can bring each one back after the screen above it
 * finishes.
 */
package com.evtetro.mengmeng.psets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.util.Pair;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.EditPicSetActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.PicGalleryActivity_;
import com.evtetro.mengmeng.activity.PicSetDetailActivity_;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.widget.NewPicListItemView;
import com.evtetro.mengmeng.widget.NewPicListView;
import com.evtetro.mengmeng.widget.PicDetailGallery;
import com.umeng.socialize.weixin.media.CircleShareContent;

/** J19: a set from the main list: its photos, like, share, edit, date taken, gallery, delete. */
public class PicSetDetailTest extends PsetJobTest {

	@Test
	public void aSetFromTheMainList() throws Exception {
		family("13800001901", "13800001902");
		// Three days ago; the other set is one day older, so the two sets fall on different days.
		int day = (int) (System.currentTimeMillis() / 1000) - 3 * 86400;
		createSet(mum, "另一组", 1, day - 86400);
		long sid = createSet(mum, "第一次游泳", 3, day).path("sid").asLong();
		String goods = "/api/psets/" + sid + "/goods";
		// Dad's like comes first, so mum's like brings the count to 2 and her unlike back to 1.
		dad.call("POST", goods, null);
		logIn("13800001901", "secret");
		ActivityController<MainPicListActivity_> main = nextScreen(MainPicListActivity_.class);
		NewPicListItemView row = waitForRow(main.get(), sid);
		row.findViewById(R.id.pic1).performClick();
		ActivityController<PicSetDetailActivity_> detailC = nextScreen(PicSetDetailActivity_.class);
		PicSetDetailActivity_ detail = detailC.get();
		PicDetailGallery gallery = detail.findViewById(R.id.pic_set_detail_gallery);
		waitUntil(() -> gallery.getmPager() != null && gallery.getmPager().getAdapter().getCount() == 3);
		assertEquals("小米", ((TextView) detail.findViewById(R.id.publicheader_title)).getText().toString());

		// past the header, a rightward fling on the first photo brings the header back
		gallery.scrollTo(gallery.getmHeaderWidth(), 0);
		for (int i = 0; i <= 10; i++) {
			touch(gallery, i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10 * i, 40 + 20 * i, 50);
		}
		waitUntil(() -> {
			gallery.computeScroll(); // a frame of its smooth scroll
			return gallery.getScrollX() == 0;
		});

		// like, unlike
		View bar = detail.findViewById(R.id.pic_set_detail_bottom_bar);
		bar.findViewById(R.id.detail_bottom_good_view).performClick();
		// The server decides. settle lets the first answer reach the screen before the second tap
		// unlikes.
		waitUntil(() -> count(mum, goods) == 2);
		settle();
		bar.findViewById(R.id.detail_bottom_good_view).performClick();
		waitUntil(() -> count(mum, goods) == 1);

		// share to WeChat Moments
		more(detail, 1);
		// The first recorded share's media is expected to be Moments content, titled with the
		// summary and carrying the set's first photo URL.
		CircleShareContent shared = (CircleShareContent) Constants.mController.getShared().get(0).getMedia();
		assertEquals("第一次游泳", shared.getTitle());
		assertEquals("http://babyphoto.example/psets.html?sid=" + sid, shared.getTargetUrl());
		JsonNode photos = mum.call("GET", "/api/children/" + chid + "/psets/" + sid + "/photos", null);
		assertEquals(photos.get(0).path("url").asText(), shared.getShareImage().toUrl());

		// edit the summary
		more(detail, 0);
		EditPicSetActivity_ edit = next(EditPicSetActivity_.class);
		type(edit.findViewById(R.id.edit_text), "在游泳池");
		click(edit, R.id.publicheader_right_rl);
		waitUntil(edit::isFinishing);
		assertEquals("在游泳池", mum.call("GET", "/api/psets/" + sid, null).path("summary").asText());
		// The detail was left behind the edit screen, so it is brought back before its header is
		// read.
		comeBack(detailC);
		assertEquals("在游泳池", ((TextView) gallery.getmHeaderView().findViewById(R.id.content)).getText().toString());

		// the date taken of the second photo
		gallery.getmPager().setCurrentItem(1);
		settle();
		// The page text is one-based, so pager item 1 of 3 reads 2/3.
		assertEquals("2/3", ((TextView) bar.findViewById(R.id.detail_bottom_page_text)).getText().toString());
		bar.findViewById(R.id.detail_bottom_left_view).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is zero-based, so 4 is May, which matches 2014.05.20 and the same
		// arguments to DateUtil.getTime.
		picker.updateDate(2014, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View[] page = new View[1];
		// Several pages may be built, so the text view with the new date is found first.
		waitUntil(() -> (page[0] = find(gallery.getmPager(), TextView.class, v -> v.getId() == R.id.pic_gallery_bottom_take_time
				&& v.getText().toString().equals("2014.05.20"))) != null);
		// Climbs from that text to the ancestor tagged 1 that also holds the picture, which is the
		// second photo's page.
		while (!Integer.valueOf(1).equals(page[0].getTag()) || page[0].findViewById(R.id.new_pic_detail_item_pic) == null) {
			page[0] = (View) page[0].getParent();
		}
		assertEquals(DateUtil.getTime(2014, 4, 20), mum.call("GET", "/api/children/" + chid + "/psets/" + sid + "/photos", null)
				.get(1).path("takeTime").asInt());

		// the full-screen gallery, from the photo shown
		tap(page[0].findViewById(R.id.new_pic_detail_item_pic));
		PicGalleryActivity_ big = next(PicGalleryActivity_.class);
		// Mum uploaded the whole set, so both gallery pages show 妈妈.
		assertEquals("妈妈", ((TextView) big.findViewById(R.id.pic_gallery_bottom_uploader)).getText().toString());
		assertEquals("2014.05.20", ((TextView) big.findViewById(R.id.pic_gallery_bottom_take_time)).getText().toString());
		((android.support.v4.view.ViewPager) big.findViewById(R.id.pic_gallery)).setCurrentItem(2);
		settle();
		assertEquals("妈妈", ((TextView) big.findViewById(R.id.pic_gallery_bottom_uploader)).getText().toString());
		big.finish();

		// delete: the set leaves the server and the main list
		more(detail, 2);
		waitUntil(detail::isFinishing);
		comeBack(main);
		settle();
		NewPicListView list = find(main.get().getWindow().getDecorView(), NewPicListView.class, v -> true);
		assertEquals(2, list.getmAdapter().getCount()); // the message row (dad's like) and the other set
		// Each adapter entry is a Pair whose second is the set, and none may carry the deleted
		// sid.
		assertFalse(list.getmAdapter().getDataList().stream().anyMatch(p -> Long.valueOf(sid).equals(((PsetVO) ((Pair<?, ?>) p).second).getSid())));
		// Only 另一组 remains on the server.
		assertEquals(1, mum.call("GET", "/api/children/" + chid + "/psets", null).size());
	}

	/**
	 * Opens the header menu and picks an item by index: as used above, 0 edits, 1 shares and 2
	 * deletes.
	 */
	private void more(PicSetDetailActivity_ detail, int item) {
		click(detail, R.id.publicheader_right_rl);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		settle();
	}
}
