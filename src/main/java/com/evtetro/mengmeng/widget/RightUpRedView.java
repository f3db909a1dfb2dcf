/*
 * Relative layout that hosts one content view stretched to fill it and can show a red circular dot
 * pinned to its top-right corner. Call setRealView before showRed: RelativeLayout draws its
 * children in the order they were added, so a dot added later sits over the content. The dot is
 * built on the first showRed and is only shown or hidden afterwards.
 */
package com.evtetro.mengmeng.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

public class RightUpRedView extends RelativeLayout {

	View contentView;
	TextView redDot;

	public RightUpRedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RightUpRedView(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(
				R.layout.right_up_red_circle_view, this);
	}
	
	/**
	 * Any existing layout params are reused with width and height forced to MATCH_PARENT; the view
	 * is kept for getWrapperView.
	 */
	public void setRealView(View view){
		this.contentView = view;
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		if(lp==null){
			lp = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}else{
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		
		addView(view, lp);
	}
	
	public View getWrapperView(){
		return this.contentView;
	}

	@SuppressLint("NewApi")
	public void showRed(int radius) {
		// Built only once: for example, radius 6 makes a 12 by 12 bitmap with a filled red circle
		// centred at (6, 6), used as a TextView background. Later calls ignore radius and just
		// show the dot again.
		if (redDot == null) {
			int h = radius * 2;
			Bitmap bt = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
			Drawable d = new BitmapDrawable(getResources(), bt);
			Canvas c = new Canvas(bt);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setAlpha(0xff);
			p.setColor(0xffff0000);
			c.drawCircle(radius, radius, radius, p);
			d.draw(c);
			redDot = new TextView(getContext());
			redDot.setClickable(false);
			LayoutParams lp = new LayoutParams(h, h);
			// The two rules together pin the dot to the top-right corner.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			// setBackground needs API 16.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				redDot.setBackground(d);
			}else{
				redDot.setBackgroundDrawable(d);
			}
			addView(redDot, lp);
		} else {
			redDot.setVisibility(View.VISIBLE);
		}
		invalidate();
	}

	public void hideRed() {
		// INVISIBLE keeps the dot's space; before the first showRed there is nothing to hide.
		if (redDot != null) {
			redDot.setVisibility(View.INVISIBLE);
		}
	}

}
