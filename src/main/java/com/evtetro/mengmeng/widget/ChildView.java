package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;

/**
 * One cell of the child menu: avatar, name, age and a new-photo badge (child_avatar, child_name,
 * child_age, child_num), filled by the caller.
 */
public class ChildView extends RelativeLayout {

	public ChildView(Context context) {
		super(context);
		// Inflating into this makes the layout's views children of the cell, so callers find
		// child_avatar and the others on the cell itself.
		LayoutInflater.from(context).inflate(R.layout.pull_down_menu_child_view, this);
	}
}
