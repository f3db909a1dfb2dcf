package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimePicDatePicView_ extends TimePicDatePicView implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public TimePicDatePicView_(Context context) {
		super(context);
		init_();
	}

	public TimePicDatePicView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static TimePicDatePicView build(Context context) {
		TimePicDatePicView_ instance = new TimePicDatePicView_(context);
		instance.onFinishInflate();
		return instance;
	}

	public static TimePicDatePicView build(Context context, AttributeSet attrs) {
		TimePicDatePicView_ instance = new TimePicDatePicView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// Guards against inflating twice: build() calls onFinishInflate() directly, and a later
		// system call must not add the layout again.
		if(!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.time_pic_item_date_view, this);
			// Fires onViewChanged on the registered listener, so mYearMonth and mDay are bound
			// only after the layout exists.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps this view's notifier in only while registering, then restores the previous one, so
		// the listener lands here and not on an outer notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		mYearMonth = ((TextView) hasViews.findViewById(R.id.year_month));
		mDay = ((TextView) hasViews.findViewById(R.id.day));
	}

}
