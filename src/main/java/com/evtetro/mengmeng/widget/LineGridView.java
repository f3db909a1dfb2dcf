package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid (the child menu) that draws thin lines between its cells.
 */
public class LineGridView extends GridView {

	private Paint mLinePaint;

	public LineGridView(Context context) {
		super(context);
		init();
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Only the colour is set; the default stroke width of 0 draws one-pixel hairlines.
	 */
	private void init() {
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.LTGRAY);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Lines are drawn after the cells so they lie on top of them. Only attached cells get
		// lines, and the last column and row get edge lines too.
		super.dispatchDraw(canvas);
		// Each cell gets a line on its right and bottom edge.
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
		}
	}
}
