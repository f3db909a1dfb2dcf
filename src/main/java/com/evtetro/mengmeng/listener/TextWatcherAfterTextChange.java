/*
 * Empty beforeTextChanged and onTextChanged, so subclasses implement only afterTextChanged, which
 * stays abstract.
 */
package com.evtetro.mengmeng.listener;

import android.text.TextWatcher;

/**
 * 只关心输入后的TextWatcher
 */
public abstract class TextWatcherAfterTextChange implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
