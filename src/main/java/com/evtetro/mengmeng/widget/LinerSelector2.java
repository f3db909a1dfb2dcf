/*
 * A row with left text and a right-hand image; AndroidAnnotations binds it from its layout. It
 * reuses the LinerSelector styleable. ta holds the attributes from the two-argument constructor
 * until afterViews applies them and recycles them.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

//选择框控件，带名称和右侧图片

@EViewGroup(R.layout.pub_liner_selector_2_view)
public class LinerSelector2 extends RelativeLayout {

	/**
	 * Null after the one-argument constructor, so afterViews then applies nothing.
	 */
	TypedArray ta;
	@ViewById(R.id.ls_leftText)
	public TextView leftText;

	@ViewById(R.id.ls_btmline)
	View btmLine;
	@ViewById(R.id.ls_rightImg)
	public ImageView rightImg;
	private boolean showBtmLine;

	public LinerSelector2(Context context) {
		super(context);
	}

	public LinerSelector2(Context context, AttributeSet attrs) {
		super(context, attrs);
		ta = context.obtainStyledAttributes(attrs, R.styleable.LinerSelector);
	}

	@AfterViews
	void afterViews() {
		if (ta != null) {
			leftText.setText(ta.getText(R.styleable.LinerSelector_ls_leftText));

			showBtmLine = ta.getBoolean(R.styleable.LinerSelector_ls_bottomLine, false);
			// INVISIBLE keeps the line's space in the row even when the flag is false.
			btmLine.setVisibility(showBtmLine ? View.VISIBLE : View.INVISIBLE);

			ta.recycle();
		}
	}

}
