/*
 * A compound view that pairs an icon with a text field; AndroidAnnotations inflates its layout and
 * binds its view fields. The two-argument constructor keeps the styled attributes in ta.
 * afterViews runs after binding, applies the icon, hint and bottom-line flag, and then recycles
 * them.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

//输入文本框，带图片提示

@EViewGroup(R.layout.pub_image_inputer_view)
public class ImageInputer extends RelativeLayout {

	/**
	 * Null when the view is built from code with the one-argument constructor, in which case
	 * afterViews leaves the layout defaults alone.
	 */
	TypedArray ta;
	@ViewById(R.id.name)
	public ImageView nameImage;
	@ViewById(R.id.value)
	public EditText value;	
	@ViewById(R.id.bottom_line)
	public View bottomLine;

	public ImageInputer(Context context) {
		super(context);
	}

	public ImageInputer(Context context, AttributeSet attrs) {
		super(context, attrs);
		ta = context.obtainStyledAttributes(attrs, R.styleable.ImageInputer);

	}

	@AfterViews
	void afterViews() {
		if (ta != null) {
			nameImage.setImageDrawable(ta.getDrawable(R.styleable.ImageInputer_ii_name));
			value.setHint(ta.getText(R.styleable.ImageInputer_ii_hint));
			// This only makes the line visible; when the flag is false, the line keeps whatever
			// visibility the layout gives it.
			if (ta.getBoolean(R.styleable.ImageInputer_ii_bottomLine, false)) {
				bottomLine.setVisibility(View.VISIBLE);
			}

			ta.recycle();
		}
	}

	/**
	 * Reads the text the user has currently typed.
	 */
	public String getValue() {
		return value.getText().toString();
	}

}
