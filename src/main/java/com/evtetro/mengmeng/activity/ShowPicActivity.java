/*
 * Reads the current photo from PhotoKeeper, loads its image with the Universal Image Loader and
 * builds a caption from the uploader's relation and the photo's date. init then calls toMain,
 * which the annotation runs two seconds later on the UI thread; it opens the picture list with a
 * fade and finishes this screen.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.keeper.PhotoKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shown at start instead of the splash when a current photo is stored: the photo, who uploaded it
 * and when it was taken; after a moment it goes on to the picture list.
 */
@EActivity(R.layout.show_pic_activity)
public class ShowPicActivity extends BaseActivity {

    @ViewById(R.id.show_pic_img)
    ImageView img;

    @ViewById(R.id.show_pic_text)
    TextView text;

    @AfterViews
    void init() {
        PhotoVO photo = PhotoKeeper.getCurrPhotoVO();
        ImageLoader.getInstance().displayImage(photo.getUrl(), img);
        // A photo without a user has no relation, so the caption then starts with the date.
        String relation = photo.getUser() == null ? null : photo.getUser().getRelation();
        Integer time = photo.getTakeTime();
        StringBuilder sb = new StringBuilder();
        if (relation != null) {
            sb.append(relation);
        }
        // takeTime is in seconds; null or 0 leaves the date out, and the two spaces go in only
        // when a relation came first.
        if (time != null && time > 0) {
            sb.append(sb.length() > 0 ? "  " : "").append(DateUtil.getFormattedDate(time, "yyyy.MM.dd"));
        }
        text.setText(sb);
        toMain();
    }

    @UiThread(delay = 2000)
    void toMain() {
        Intent intent = new Intent(getActivity(), MainPicListActivity_.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing here means Back from the picture list does not return to this screen.
        finish();
    }
}
