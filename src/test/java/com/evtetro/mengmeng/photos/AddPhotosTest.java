package com.evtetro.mengmeng.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.BucketSelectorActivity_;
import com.evtetro.mengmeng.activity.CreatePsetActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.PicPreviewActivity_;
import com.evtetro.mengmeng.activity.PicSelectorActivity_;
import com.evtetro.mengmeng.device.MediaStoreImages;
import com.evtetro.mengmeng.vo.PsetVO;

/** J18: photo sets added from the main list's upload button through albums, picker, preview and summary upload. */
public class AddPhotosTest extends PhotoJobTest {

	@Test
	public void photoSetsArePickedSentAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // offline lists come from the cache
		MediaStoreImages.register(6); // Camera: ids 1 and 4, on two days; Download: 2, 3, 5, 6
		ContentValues root = new ContentValues(); // an image in the storage root: its album has no name
		root.put(Images.Media.DATA, new File(app.getFilesDir(), "IMG_10.jpg").getPath());
		root.put(Images.Media.BUCKET_ID, 3);
		app.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, root);
		Api api = new Api().register("13800001801", "secret");
		long chid = api.addChild("小米", "妈妈");
		logIn("13800001801", "secret");
		MainPicListActivity_ main = next(MainPicListActivity_.class);
		settle();

		PicSelectorActivity_ picker = openPicker(main);
		assertEquals("Camera", text(picker, R.id.publicheader_title));
		assertEquals(2, views(picker, R.id.pic_selector_group_date).size());
		pick(picker, 1);
		pick(picker, 4);
		assertEquals("2", text(picker, R.id.pic_selector_footer_num_text));
		pick(picker, 4);
		assertEquals("1", text(picker, R.id.pic_selector_footer_num_text));
		click(picker, R.id.pic_selector_footer_preview);
		PicPreviewActivity_ preview = next(PicPreviewActivity_.class);
		assertEquals("1", text(preview, R.id.num_text));
		click(preview, R.id.finish);
		CreatePsetActivity_ create = next(CreatePsetActivity_.class);
		List<View> cells = views(create, R.id.pic_grid_item_img);
		assertEquals(2, cells.size());
		cells.get(1).performClick(); // add more
		PicSelectorActivity_ more = shown(next(PicSelectorActivity_.class));
		assertEquals("1", text(more, R.id.pic_selector_footer_num_text));
		pick(more, 4);
		click(more, R.id.pic_selector_footer_finish);
		create = next(CreatePsetActivity_.class);
		((EditText) create.findViewById(R.id.create_pset_desc)).setText("第一次");
		MainPicListActivity_ main2 = sendAndWaitUploaded(create, api, chid);

		JsonNode sets = api.call("GET", "/api/children/" + chid + "/psets?start=0&size=10", null);
		assertEquals(1, sets.size());
		assertEquals("第一次", sets.get(0).path("summary").asText());
		assertEquals(2, sets.get(0).path("photos").size());

		// a second set, from the new main list: the picker marks the photos already uploaded
		PicSelectorActivity_ picker2 = openPicker(main2);
		assertEquals(2, views(picker2, R.id.pic_grid_item_uploaded).stream().filter(View::isShown).count());
		click(picker2, R.id.public_header_back);
		BucketSelectorActivity_ albums = next(BucketSelectorActivity_.class);
		List<View> names = views(albums, R.id.bucket_name);
		assertEquals("Camera", ((TextView) names.get(0)).getText().toString());
		((View) names.get(1).getParent()).performClick();
		PicSelectorActivity_ download = shown(next(PicSelectorActivity_.class));
		assertEquals("Download", text(download, R.id.publicheader_title));
		pick(download, 2);
		click(download, R.id.pic_selector_footer_finish);
		MainPicListActivity_ main3 = sendAndWaitUploaded(next(CreatePsetActivity_.class), api, chid);
		assertEquals(2, sets(api, chid));

		// a set that failed is sent again with the next set
		main3 = send(main3, 3, true); // offline: the photo's upload fails
		main3 = send(main3, 5, false);
		waitUntil(() -> sets(api, chid) == 4);
		main3 = send(main3, 3, true); // photo 3 is uploaded already: creating the set fails
		main3 = send(main3, 5, false);
		waitUntil(() -> sets(api, chid) == 6);
		File img = new File(app.getFilesDir(), "DCIM/IMG_6.jpg"), away = new File(img.getPath() + "~");
		assertTrue(img.renameTo(away)); // the photo's file can't be read for a while
		main3 = send(main3, 6, false);
		assertTrue(away.renameTo(img));
		send(main3, 2, false);
		waitUntil(() -> sets(api, chid) == 8);
	}

	/** Picks this Download photo and sends it as a set, on or off line; answers the new main list. */
	private MainPicListActivity_ send(MainPicListActivity_ main, int id, boolean offline) {
		click(openPicker(main), R.id.public_header_back);
		((View) views(next(BucketSelectorActivity_.class), R.id.bucket_name).get(1).getParent()).performClick();
		PicSelectorActivity_ picker = shown(next(PicSelectorActivity_.class));
		pick(picker, id);
		click(picker, R.id.pic_selector_footer_finish);
		CreatePsetActivity_ create = next(CreatePsetActivity_.class);
		offline(offline);
		click(create, R.id.publicheader_right_text);
		main = next(MainPicListActivity_.class);
		settle();
		return main;
	}


	private static int sets(Api api, long chid) {
		try {
			return api.call("GET", "/api/children/" + chid + "/psets?start=0&size=10", null).size();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sends the summary; the new main list shows the set as uploading at once, then as uploaded. */
	private MainPicListActivity_ sendAndWaitUploaded(CreatePsetActivity_ create, Api api, long chid) throws Exception {
		MainPicListActivity_ main;
		synchronized (server) { // the server answers no request meanwhile, so the upload can't end before the list shows it
			click(create, R.id.publicheader_right_text);
			main = next(MainPicListActivity_.class);
			waitUntil(() -> newSets(main).stream().anyMatch(p -> p.second.isUpload()));
		}
		assertEquals("图集上传成功", waitForToast());
		PsetVO row = newSets(main).get(0).second;
		assertFalse(row.isUpload());
		JsonNode sets = api.call("GET", "/api/children/" + chid + "/psets?start=0&size=10", null);
		assertEquals(sets.get(0).path("sid").asLong(), row.getSid().longValue());
		String url = sets.get(0).path("photos").get(0).path("url").asText();
		assertEquals(url, row.getPhotos().get(0).getUrl());
		assertEquals((byte) 0xFF, new java.net.URL(url).openStream().readAllBytes()[0]); // a JPEG at the image host
		return main;
	}
}
