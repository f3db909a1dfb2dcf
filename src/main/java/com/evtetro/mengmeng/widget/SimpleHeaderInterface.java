/*
 * Gives a PublicHeader.HeaderInterface whose left, middle and right click handlers all return
 * false, so a subclass can override only the ones it needs.
 */
package com.evtetro.mengmeng.widget;

import android.view.View;

public class SimpleHeaderInterface implements PublicHeader.HeaderInterface{
	@Override
	public boolean leftClick(View convertView) {
		return false;
	}

	@Override
	public boolean middleClick(View convertView) {
		return false;
	}

	@Override
	public boolean rightClick(View convertView) {
		return false;
	}
}
