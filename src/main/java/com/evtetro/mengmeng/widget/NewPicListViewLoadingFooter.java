/*
 * A list footer that, while visible, keeps its frame animation running and calls
 * GetDataListener.getData once whenever it is about to be drawn and no load is pending. The
 * isLoading flag stops it from asking on every frame, so the owner must call resetLoadState after
 * each load, or the footer never asks again. hide and show switch both the footer and its inner
 * content view.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;

/**
 * 列表的加载小脚
 *
 */
public class NewPicListViewLoadingFooter extends RelativeLayout {

    public interface GetDataListener {
        public void getData();
    }

    View content;
    ImageView animatImage;
    private boolean isLoading = false;
    private GetDataListener dataListener;

    public NewPicListViewLoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewPicListViewLoadingFooter(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.new_pic_listview_loading_footer_view, this);
        content = this.findViewById(R.id.real_content_view);
        animatImage = (ImageView) this.findViewById(R.id.anim_img);
        ViewTreeObserver vto = this.getViewTreeObserver();
        // Runs before each draw of the view tree, which drives both the animation start and the
        // load request; returning true lets the draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                Drawable bac = animatImage.getBackground();
                // Starts the background frame animation whenever it is found stopped.
                if (bac instanceof AnimationDrawable) {
                    AnimationDrawable d = (AnimationDrawable) bac;
                    if (!d.isRunning()) {
                        d.start();
                    }
                }
                if (isShown()) {
                    if (!isLoading) {
                        // isLoading blocks a request on each frame; it stays set until the owner
                        // calls resetLoadState.
                        isLoading = true;
                        if (dataListener != null) {
                            dataListener.getData();
                        }
                    }

                }
                return true;
            }
        });

    }

    public void setDataListener(GetDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void hide() {
        this.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Reports only the inner content's visibility, which hide and show keep in step with the
     * footer's own.
     */
    public boolean isShow() {
        return content.getVisibility() == View.VISIBLE;
    }

    public void resetLoadState() {
        isLoading = false;
    }

    public void setImg(int resId) {
        animatImage.setImageResource(resId);
    }

}
