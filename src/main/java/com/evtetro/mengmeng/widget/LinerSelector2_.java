package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that does the inflation and view binding for LinerSelector2. Create it with build() or
 * from XML.
 */
public final class LinerSelector2_
    extends LinerSelector2
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LinerSelector2_(Context context) {
        super(context);
        init_();
    }

    public LinerSelector2_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static LinerSelector2 build(Context context) {
        LinerSelector2_ instance = new LinerSelector2_(context);
        // Calls onFinishInflate directly so a view built in code is inflated and bound.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice if the framework also calls
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.pub_liner_selector_2_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this listener with its own notifier, then restores the previous global
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LinerSelector2 build(Context context, AttributeSet attrs) {
        LinerSelector2_ instance = new LinerSelector2_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews runs only after all three fields are bound.
        btmLine = hasViews.findViewById(R.id.ls_btmline);
        leftText = ((TextView) hasViews.findViewById(R.id.ls_leftText));
        rightImg = ((ImageView) hasViews.findViewById(R.id.ls_rightImg));
        afterViews();
    }

}
