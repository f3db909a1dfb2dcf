/*
 * A RelativeLayout button that inflates a layout holding a number text and an icon, and registers
 * itself as its own click listener; the empty onClick leaves click behaviour to subclasses.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

/**
 * 按钮控件的基类
 * 包含数字文本与图标，
 * 点击由子类重写onClick处理
 */
public class BtnView  extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * Style codes compared by CommentBtnT.setType to pick an icon and a text size.
	 */
	public static int NEW_PIC_LIST = 0;
	public static int DETAIL_BOTTOM = 1;
	
	TextView mTextView ;
	ImageView imageView;
	
	public BtnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClick();
	}
	
	public BtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClick();
	}

	public BtnView(Context context) {
		super(context);
		initClick();
	}
	
	private void initClick()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.btn_view, this);
		mTextView = (TextView) findViewById(R.id.btn_num);
		imageView = (ImageView)findViewById(R.id.btn_image);
		// Every constructor ends here, so the child views are found before any subclass code runs.
		setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {}
	

}
