/*
 * Keeps a list row's child views under string keys so that an adapter can look them up by key and
 * stamp them all with one number as their tag.
 */
package com.evtetro.mengmeng.adapter;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdapterViewHolder {
	Map<String, View> views = new HashMap<>();

	public void setView(String group, View view) {
		views.put(group, view);
	}

	public View getView(String group) {
		return views.get(group);
	}

	public void setAllViewNumTag(int num) {
		if (!views.isEmpty()) {
			Set<String> keys = views.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String k = iterator.next();
				View view = views.get(k);
				if (view != null) {
					// The number replaces whatever tag the view had before.
					view.setTag(num);
				}
			}
		}
	}
}
