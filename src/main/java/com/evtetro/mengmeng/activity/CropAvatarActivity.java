/*
 * Shows a chosen image for cropping an avatar and returns the picked bitmap to the caller. The
 * image at the passed uri is decoded scaled to 1000 into HeadPicImageVIew. Finishing sends back
 * PNG bytes of the view's bitmap and the photo id found from the uri, with RESULT_OK. Cancelling
 * closes the screen without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.util.ImageUtil;
import com.evtetro.mengmeng.util.PhotoUtil;
import com.evtetro.mengmeng.widget.HeadPicImageVIew;

import java.io.FileNotFoundException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.child_avatar_crop_activity)
public class CropAvatarActivity extends BaseActivity {
    /**
     * Content uri of the image; the decode and the returned photo id both depend on it.
     */
    @Extra
    Uri uri;

    @ViewById(R.id.src_image)
    HeadPicImageVIew customImageView;

    @AfterViews
    void init() {
        try {
            // Decoded on the UI thread scaled to 1000; a missing file closes the screen unanswered.
            customImageView.setImageBitmap(ImageUtil.compressBitmap(uri,
                    ImageUtil.getPathByUri(getActivity(), uri), 1000));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Decodes the image the same way as init, off the UI thread, and posts it to the view through
     * displayImage.
     */
    @Background
    void loadImage() {
        try {
            Bitmap bitmap = ImageUtil.compressBitmap(uri,
                    ImageUtil.getPathByUri(getActivity(), uri), 1000);
            displayImage(customImageView, bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void displayImage(HeadPicImageVIew imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }


    @Click(R.id.head_finish)
    void getpic() {
        Bitmap b = customImageView.getPic();
        Intent intent = new Intent();
        // The returned bitmap is sent inline as PNG bytes under "bitmap".
        intent.putExtra("bitmap", ImageUtil.bitmap2Bytes(Bitmap.CompressFormat.PNG, b));
        intent.putExtra("photoId", PhotoUtil.getPhotoId(uri.toString()));
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Click(R.id.head_cancel)
    void onCancel() {
        finish();
    }
}
