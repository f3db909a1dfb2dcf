package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's pager for guide pages and photo galleries; plain ViewPager behaviour.
 */
public class MyViewPager extends ViewPager {

	/**
	 * The constructor with AttributeSet is the one used when inflating from XML.
	 */
	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
