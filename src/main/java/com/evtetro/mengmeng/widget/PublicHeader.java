/*
 * Title bar with left and right images and texts and a middle title, filled from XML attributes
 * and by setters. The two-argument constructor reads the styled attributes. afterViews applies
 * them once AndroidAnnotations has bound the views, then recycles them. Left clicks ask the
 * optional HeaderInterface first and finish the parent activity unless it returns true; right
 * clicks go only to the interface.
 */
package com.evtetro.mengmeng.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.pub_header_view)
public class PublicHeader extends RelativeLayout {
	@ViewById(R.id.publicheader_title)
	public TextView title;
	@ViewById(R.id.publicheader_left_img)
	public ImageView leftImg;
	@ViewById(R.id.publicheader_right_img)
	public ImageView rightImg;
	@ViewById(R.id.publicheader_left_text)
	public TextView leftText;
	@ViewById(R.id.publicheader_right_text)
	public TextView rightText;
	/**
	 * Stays null with the one-argument constructor, so a header built in code shows only what its
	 * layout and setters give it.
	 */
	TypedArray ta;

	public PublicHeader(Context context) {
		super(context);
	}

	public PublicHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		ta = context.obtainStyledAttributes(attrs,
				R.styleable.PublicHeader);
	}

	@AfterViews
	void afterViews() {
		if (ta != null) {
			// indices into R.styleable.PublicHeader
			leftImg.setImageDrawable(ta.getDrawable(R.styleable.PublicHeader_ph_leftImg));
			rightImg.setImageDrawable(ta.getDrawable(R.styleable.PublicHeader_ph_rightImg));
			// An attribute missing from the XML gives null, which clears the image or leaves the
			// text empty.
			leftText.setText(ta.getText(R.styleable.PublicHeader_ph_leftText));
			rightText.setText(ta.getText(R.styleable.PublicHeader_ph_rightText));
			title.setText(ta.getText(R.styleable.PublicHeader_ph_title));
			ta.recycle();
		}
	}

	public void setMiddleText(CharSequence text) {
		title.setText(text);
	}

	public void setMiddleText(int resid) {
		title.setText(resid);
	}

	public void setRightText(CharSequence text) {
		rightText.setText(text);
	}

	public void setRightText(int resid) {
		rightText.setText(resid);
	}

	public void setLeftText(CharSequence text) {
		leftText.setText(text);
	}

	public void setLeftText(int resid) {
		leftText.setText(resid);
	}

	public void setRightImage(int resid) {
		rightImg.setImageResource(resid);
	}

	public void setLeftImage(int resid) {
		leftImg.setImageResource(resid);
	}

	public void setmParent(Activity mParent) {
		this.mParent = mParent;
	}

	public void setmInterface(HeaderInterface mInterface) {
		this.mInterface = mInterface;
	}

	/**
	 * The activity finished by a left click when no interface handles it; it may be null, and then
	 * nothing is finished.
	 */
	public Activity mParent;
	private HeaderInterface mInterface;

	/**
	 * A true result from leftClick means the click was handled and the activity is not finished.
	 * This class ignores rightClick's result and never calls middleClick.
	 */
	public interface HeaderInterface {

		public boolean leftClick(View v);

		public boolean rightClick(View v);

		public boolean middleClick(View v);
	}

	@Click({ R.id.publicheader_left_rl, R.id.publicheader_left_img })
	void back(View v) {
		// No interface, or an interface that returns false, finishes mParent; true leaves it open.
		if (mInterface == null) {
			if (mParent != null) {
				mParent.finish();
			}
		} else {
			boolean isOk = mInterface.leftClick(v);
			if (!isOk) {
				if (mParent != null) {
					mParent.finish();
				}
			}
		}
	}

	@Click({ R.id.publicheader_right_rl, R.id.publicheader_right_img })
	void right(View v) {
		// Without an interface a right click does nothing.
		if (mInterface != null) {
			mInterface.rightClick(v);
		}
	}
}
