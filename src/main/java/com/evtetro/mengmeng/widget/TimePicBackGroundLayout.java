/*
 * Relative layout that paints a vertical strip, 14 to 17 dp from the left edge and the full height
 * of the layout, underneath its children.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.util.DensityUtil;

public class TimePicBackGroundLayout extends RelativeLayout{

	private Paint paint = new Paint();
	
	public TimePicBackGroundLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimePicBackGroundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimePicBackGroundLayout(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// 0xf1f1f1 has a zero alpha byte, so setAlpha(255) is needed for the strip to be visible.
		paint.setColor(0xf1f1f1);
		paint.setAlpha(255);
		canvas.drawRect(DensityUtil.dip2px(14), 0, DensityUtil.dip2px(17), getHeight(), paint);
		// The strip is drawn before the children so that they paint over it.
		super.dispatchDraw(canvas);
	}
	
	
}
