/*
 * Footer layout whose two setText methods forward to one TextView that AndroidAnnotations binds
 * from pset_pic_footer_layout.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.pset_pic_footer_layout)
public class PicSelectorFooter extends RelativeLayout {
	/**
	 * Bound by the generated subclass once the layout is inflated; both setters use it without a
	 * null check.
	 */
	@ViewById(R.id.pic_selector_footer_num_text)
	TextView rightText;

	public PicSelectorFooter(Context context) {
		super(context);
	}

	public PicSelectorFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(CharSequence text) {
		rightText.setText(text);
	}


	public void setText(int resid) {
		rightText.setText(resid);
	}

}
