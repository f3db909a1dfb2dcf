package com.evtetro.mengmeng.children;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.evtetro.mengmeng.JobTest;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.CropAvatarActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.MyChildActivity_;
import com.evtetro.mengmeng.activity.ShowPicActivity_;
import com.evtetro.mengmeng.widget.HeadPicImageVIew;

/** Steps the children's jobs share: results between screens, the avatar pick and crop. */
public abstract class ChildJobTest extends JobTest {

	/** Answers the image pick the caller started with a small PNG file, then crops it on CropAvatar. */
	protected void pickAvatar(Activity caller) throws Exception {
		pickAvatar(caller, new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), v -> { });
	}

	/** The same with this image, framed on the crop view by the given steps; answers the crop screen. */
	protected CropAvatarActivity_ pickAvatar(Activity caller, BufferedImage image, Consumer<HeadPicImageVIew> frame)
			throws Exception {
		Intent pick = nextIntent();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = File.createTempFile("avatar", ".png");
		ImageIO.write(image, "png", png);
		shadowOf(caller).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		CropAvatarActivity_ crop = next(CropAvatarActivity_.class);
		settle();
		frame.accept(crop.findViewById(R.id.src_image));
		click(crop, R.id.head_finish);
		answer(caller, crop);
		return crop;
	}

	protected MainPicListActivity_ mainList() {
		return next(MainPicListActivity_.class);
	}

	/** Main list, More, my children: the list of the user's children. */
	protected ListView myChildren(MainPicListActivity_ main) {
		click(more(main), R.id.my_child);
		ListView rows = next(MyChildActivity_.class).findViewById(R.id.new_comment_list);
		waitUntil(() -> rows.getAdapter().getItem(1) != null);
		return rows;
	}

	/** Starts the app anew; answers the main list it lands on, after the stored photo (J23) if there is one. */
	@Override
	protected MainPicListActivity_ restart() throws Exception {
		super.restart();
		Intent first = nextIntent();
		if (first.getComponent().getClassName().equals(ShowPicActivity_.class.getName())) {
			Robolectric.buildActivity(ShowPicActivity_.class, first).setup();
			return mainList();
		}
		return Robolectric.buildActivity(MainPicListActivity_.class, first).setup().get();
	}
}
