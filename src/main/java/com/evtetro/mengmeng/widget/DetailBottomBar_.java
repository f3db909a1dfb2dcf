package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailBottomBar_ extends DetailBottomBar
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DetailBottomBar_(Context context) {
        super(context);
        init_();
    }

    public DetailBottomBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DetailBottomBar_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Views made in code need this path: calling onFinishInflate here inflates the layout and
     * binds the fields before the caller uses them.
     */
    public static DetailBottomBar build(Context context) {
        DetailBottomBar_ instance_ = new DetailBottomBar_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    /**
     * Inflation and binding happen once per instance even if this is called again, as the build
     * methods and the framework both call it.
     */
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.detail_bottom_bar_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers this view with its own notifier by swapping it in as current and then restoring
     * the previous one, so nested views do not bind to this instance.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static DetailBottomBar build(Context context, AttributeSet attrs) {
        DetailBottomBar_ instance_ = new DetailBottomBar_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static DetailBottomBar build(Context context, AttributeSet attrs, int defStyle) {
        DetailBottomBar_ instance_ = new DetailBottomBar_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    /**
     * Fields are bound from the inflated layout; the click is wired only if the left view exists.
     */
    public void onViewChanged(HasViews hasViews) {
        mGood = ((GoodBtnT) hasViews.findViewById(R.id.detail_bottom_good_view));
        mComment = ((CommentBtnT) hasViews.findViewById(R.id.detail_bottom_comment_view));
        mLeftView = ((View) hasViews.findViewById(R.id.detail_bottom_left_view));
        mPageText = ((TextView) hasViews.findViewById(R.id.detail_bottom_page_text));
        mLeftText = ((TextView) hasViews.findViewById(R.id.detail_bottom_left_text));
        {
            View view = hasViews.findViewById(R.id.detail_bottom_left_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        DetailBottomBar_.this.modifyDate();
                    }

                }
                );
            }
        }
    }

}
