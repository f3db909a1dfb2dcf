/*
 * Posts one set with a photo taken at a set time, then logs in so the main list loads it. The app
 * is then started again, and it must show the photo screen, with the uploader's relation and the
 * photo's date, before the main list.
 */
package com.evtetro.mengmeng.photos;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.ShowPicActivity_;

/** J23: once the main list has stored a current photo, the next start shows it first, then the main list. */
public class CurrentPhotoTest extends PhotoJobTest {

	@Test
	public void theStartShowsTheCurrentPhotoThenTheMainList() throws Exception {
		Api mom = new Api().register("13800002301", "secret");
		long chid = mom.addChild("小米", "妈妈");
		String url = server.url() + "/img/none.jpg";
		mom.call("POST", "/api/children/" + chid + "/psets", Map.of("summary", "第一组",
				"photos", List.of(Map.of("url", url, "width", 64, "height", 48, "takeTime", 1700049600))));
		logIn("13800002301", "secret");
		MainPicListActivity_ main = next(MainPicListActivity_.class);
		// The main list must load the set, which stores the current photo, before the relaunch.
		waitUntil(() -> newSets(main).size() == 1);

		launch();
		ShowPicActivity_ show = next(ShowPicActivity_.class);
		assertEquals("妈妈  2023.11.15", text(show, R.id.show_pic_text));
		next(MainPicListActivity_.class);
	}
}
