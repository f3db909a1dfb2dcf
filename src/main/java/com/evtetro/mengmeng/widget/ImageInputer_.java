package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtetro.mengmeng.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that does the inflation and view binding for ImageInputer. Create it with build() or
 * from XML, not with new ImageInputer.
 */
public final class ImageInputer_
    extends ImageInputer
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImageInputer_(Context context) {
        super(context);
        init_();
    }

    public ImageInputer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ImageInputer build(Context context) {
        ImageInputer_ instance = new ImageInputer_(context);
        // Code-built instances get no inflation callback, so build() calls onFinishInflate itself
        // to inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The guard makes inflation happen only once, even when build() has already called this
        // and the framework calls it again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.pub_image_inputer_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier only while registering, so it gets its own
        // onViewChanged. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ImageInputer build(Context context, AttributeSet attrs) {
        ImageInputer_ instance = new ImageInputer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are bound here before afterViews runs, which depends on them not being null.
        value = ((EditText) hasViews.findViewById(R.id.value));
        nameImage = ((ImageView) hasViews.findViewById(R.id.name));
        bottomLine = hasViews.findViewById(R.id.bottom_line);
        afterViews();
    }

}
