/*
 * Adapts a CustomImageView to the image loader's ImageAware interface, so the loader sizes,
 * identifies and fills the widget through it. Size comes from the outer layout. Scale type and
 * identity come from the inner ImageView. Images go through the widget's own setters, so its fit
 * and limit setup runs on every load.
 */
package com.evtetro.mengmeng.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CustomImageAware implements ImageAware {

    private CustomImageView customImageView;

    public CustomImageAware(CustomImageView customImageView) {
        this.customImageView = customImageView;
    }

    @Override
    public int getWidth() {
        return customImageView.getWidth();
    }

    @Override
    public int getHeight() {
        return customImageView.getHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.fromImageView(customImageView.getRealImage());
    }

    @Override
    public View getWrappedView() {
        return customImageView;
    }

    @Override
    public boolean isCollected() {
        return customImageView == null;
    }

    @Override
    public int getId() {
        // The id is the inner ImageView's hash, so two adapters around the same widget share an
        // id. The adapter's own hash is used only when there is no inner view.
        ImageView imageView = customImageView.getRealImage();
        return imageView == null ? super.hashCode() : imageView.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        customImageView.setImageDrawable(drawable);
        // Reports to the loader that the image was set.
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        customImageView.setImageBitmap(bitmap);
        return true;
    }
}
