/*
 * A ListView subclass whose two constructors pass straight through to ListView; it declares fields
 * for a click footer, an auto-load footer and a wrapper group for each.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class AutoLoadListView extends ListView {

	private ViewGroup clickFooterWrapper;
	private ViewGroup autoLoadFooterWrapper;
	private View clickFooter;
	private View autoLoadFooter;
	
	public AutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public AutoLoadListView(Context context) {
		super(context);

	}

}
