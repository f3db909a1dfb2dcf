package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates the bar layout and binds its views; build() or inflation from
 * XML must be used, as fields stay null otherwise.
 */
public final class PicGalleryBottomBar_ extends PicGalleryBottomBar
    implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
        new OnViewChangedNotifier();

    /**
     * The static builders call onFinishInflate themselves because a view created in code never
     * gets it from an inflater.
     */
    public static PicGalleryBottomBar build(Context context) {
        PicGalleryBottomBar_ instance = new PicGalleryBottomBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static PicGalleryBottomBar build(Context context,
            AttributeSet attrs) {
        PicGalleryBottomBar_ instance = new PicGalleryBottomBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PicGalleryBottomBar build(Context context,
            AttributeSet attrs, int defStyle) {
        PicGalleryBottomBar_ instance =
            new PicGalleryBottomBar_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public PicGalleryBottomBar_(Context context) {
        super(context);
        init_();
    }

    public PicGalleryBottomBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PicGalleryBottomBar_(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once even if onFinishInflate is called again, avoiding
        // duplicated child views.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.pic_gallery_bottom_bar_view, this);
            // Notifying after inflate makes onViewChanged look up the text views in the fresh
            // layout.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier just long enough to register itself, then restores the
        // previous one so other views are unaffected.
        OnViewChangedNotifier previousNotifier =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mUploader = (TextView) hasViews.findViewById(R.id.pic_gallery_bottom_uploader);
        mTakeTime = (TextView) hasViews.findViewById(R.id.pic_gallery_bottom_take_time);
        mChildAge = (TextView) hasViews.findViewById(R.id.pic_gallery_bottom_child_age);
    }

}
