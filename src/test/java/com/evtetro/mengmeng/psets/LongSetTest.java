/*
 * Builds a family on the server and posts a set of 21 photos whose URLs point at a missing image.
 * It then logs mum in, opens the set from its main list row, and checks that the detail gallery's
 * adapter counts all 21 once the loading view is gone.
 */
package com.evtetro.mengmeng.psets;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.view.View;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.PicSetDetailActivity_;
import com.evtetro.mengmeng.widget.PicDetailGallery;

/** J19 with a set of more than twenty photos whose images fail to load: every photo is there, the loading view goes. */
public class LongSetTest extends PsetJobTest {

	@Test
	public void aLongSetWhosePhotosFailToLoad() throws Exception {
		family("13800001903", "13800001904");
		List<Object> photos = new ArrayList<>();
		for (int i = 0; i < 21; i++) {
			// Each photo takes its time from the loop index, so the 21 photos have 21 distinct
			// times, one second apart.
			photos.add(Map.of("url", server.url() + "/missing.png", "width", 40, "height", 30, "takeTime", 1400000000 + i));
		}
		long sid = mum.call("POST", "/api/children/" + chid + "/psets", Map.of("summary", "很多", "photos", photos)).path("sid").asLong();
		logIn("13800001903", "secret");
		waitForRow(next(MainPicListActivity_.class), sid).findViewById(R.id.pic1).performClick();
		PicSetDetailActivity_ detail = next(PicSetDetailActivity_.class);
		PicDetailGallery gallery = detail.findViewById(R.id.pic_set_detail_gallery);
		waitUntil(() -> gallery.getDataAdapter() != null && detail.findViewById(R.id.load_view).getVisibility() == View.GONE);
		assertEquals(21, gallery.getDataAdapter().getCount());
	}
}
