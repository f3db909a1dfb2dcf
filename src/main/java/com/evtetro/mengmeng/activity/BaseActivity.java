package com.evtetro.mengmeng.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.evtetro.mengmeng.application.MengmengApplication;
import com.evtetro.mengmeng.widget.PopLoadingView;

import java.lang.reflect.Field;

/**
 * Base of every screen: hands itself to MengmengApplication while in front, carries the loading
 * popup, and with backState 1 (root screens) Back leaves the app instead of showing earlier screens.
 */
public class BaseActivity extends Activity {

	/**
	 * 1 makes Back send the whole task to the background instead of finishing this screen; any
	 * other value keeps the normal Back.
	 */
	int backState = 0;

	private Dialog loadPop;
	private PopLoadingView loadingView;

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so the application's current screen is always the one last brought
		// to the front.
		MengmengApplication.setCurActivity(this);
	}

	@Override
	public void onBackPressed() {
		if (backState == 1) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}

	public void showLoadPop() {
		// The dialog and loading view are built once per screen and reused; a call while already
		// showing does nothing.
		if (loadPop == null) {
			loadingView = new PopLoadingView(this);
			loadPop = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			loadPop.setContentView(loadingView);
		}
		if (!loadPop.isShowing()) {
			loadingView.show();
			loadPop.show();
		}
	}

	public void hidePop() {
		if (loadPop != null && loadPop.isShowing()) {
			loadingView.hide();
			loadPop.dismiss();
		}
	}

	/** Keeps the dialog up after a button click: the dialog believes it is already closed. */
	public void showDialogOnClick(DialogInterface dialog) {
		setDialogShowing(dialog, false);
	}

	/** Undoes showDialogOnClick, so that the following cancel() closes the dialog. */
	public void hideDialogOnCancel(DialogInterface dialog) {
		setDialogShowing(dialog, true);
	}

	private void setDialogShowing(DialogInterface dialog, boolean showing) {
		try {
			// Reaches Dialog's private mShowing field; if it cannot be found or set, the error is
			// printed and the dialog keeps its normal closing behaviour.
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
