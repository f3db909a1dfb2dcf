package com.evtetro.mengmeng.widget;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Pre-draw listener that lets pre-draws pass until the view has been laid out (has a size), then
 * calls doBeforeDraw() once and removes itself.
 */
public abstract class MyPreDrawFilter implements ViewTreeObserver.OnPreDrawListener {

	private View mView;

	public MyPreDrawFilter(View v) {
		mView = v;
	}

	@Override
	public boolean onPreDraw() {
		// A view counts as laid out once either side is non-zero. Returning true lets the pending
		// draw go on.
		if (mView.getWidth() == 0 && mView.getHeight() == 0) {
			return true;
		}
		// The listener is removed before the callback, so doBeforeDraw runs only once, even if it
		// causes another pre-draw.
		mView.getViewTreeObserver().removeOnPreDrawListener(this);
		doBeforeDraw();
		return true;
	}

	public abstract void doBeforeDraw();
}
