package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A photo grid placed inside a list row: it measures all its rows instead of scrolling itself.
 */
public class ImageSelectGridView extends GridView {

	public ImageSelectGridView(Context context) {
		super(context);
	}

	public ImageSelectGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge height lets GridView measure every row. The shift keeps the size out
		// of the top two bits of a MeasureSpec, which hold the mode.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
