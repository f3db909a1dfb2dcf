package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key (pressed while it has focus, before the keyboard handles
 * it) to a BackListener.
 */
public class MyEditText extends EditText {

	private BackListener backListener;

	public interface BackListener {
		/**
		 * @return true to consume the back key, false to let back handling continue as usual
		 */
		public boolean back();
	}

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Seen before the keyboard closes, so the listener runs while it is still open. Only the
		// key-up is offered; the key-down always goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& backListener != null && backListener.back()) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
