/*
 * Tab indicator cell that inflates its own icon-and-text layout into itself and keeps both views,
 * so setText and setImage write straight to them.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

public class TabIndicatorItem extends RelativeLayout {

	private ImageView imageView;
	private TextView textView;
	/**
	 * A caller-assigned number that is only stored and returned; nothing in this class reads it.
	 */
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public TabIndicatorItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabIndicatorItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.main_pic_list_tap_indicator_item_view, this);
		imageView = (ImageView) findViewById(R.id.item_icon);
		textView = (TextView) findViewById(R.id.item_text);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setImage(int resid) {
		imageView.setImageResource(resid);
	}

}
