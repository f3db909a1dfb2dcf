package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that remembers the URL last bound to it, so a recycled row is not reloaded for the
 * same photo.
 */
public class MyImageView extends ImageView {

	/**
	 * Only stored here; it stays null until the first setUrl, and comparing it is the caller's
	 * task.
	 */
	private String url;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
