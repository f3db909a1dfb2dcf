/*
 * A row with a picture and text on the left, and on the right either a number or text in the same
 * spot, plus an arrow. setRightNum and setRightText each show one of the two and hide the other
 * with INVISIBLE, so the row keeps its layout space. isRightHide reports only on the number view.
 * setLeftImage loads the left picture asynchronously through the Universal Image Loader singleton.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

//一行选择控件，左侧图片和文字，右侧数字或文字和箭头
public class LinerPicSelector extends RelativeLayout {

	public ImageView leftImg;
	TextView leftContent;
	TextView rightNum;
	public TextView rightText;
	public ImageView rightArrow;
	
	public LinerPicSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	public LinerPicSelector(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(
				R.layout.pub_liner_pic_selector_view, this);
		leftImg = (ImageView) findViewById(R.id.left_headpic);
		leftContent = (TextView) findViewById(R.id.left_name);
		rightNum = (TextView) findViewById(R.id.right_num);
		rightText= (TextView) findViewById(R.id.right_text);
		rightArrow =(ImageView)findViewById(R.id.right_arrow);

		if (attrs != null) {
			
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LinerPicSelector);
			leftImg.setImageDrawable(ta.getDrawable(R.styleable.LinerPicSelector_lp_leftImg));
			String content =ta.getString(R.styleable.LinerPicSelector_lp_leftText);
			leftContent.setText(content==null?"":content);

			ta.recycle();
		}

	}

	/**
	 * Concatenating with an empty string turns the number into text, e.g. 5 becomes "5".
	 */
	public void setRightNum(int num) {
		rightNum.setText(num + "");
		rightNum.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.INVISIBLE);
	}

	public void setRightText(String text) {
		rightText.setText(text);
		rightNum.setVisibility(View.INVISIBLE);
		rightText.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the number only; the text view's visibility is unchanged.
	 */
	public void hideRightNum() {
		rightNum.setVisibility(View.INVISIBLE);
	}

	public void setLeftImage(String uri,DisplayImageOptions displayImageOptions)
	{
		ImageLoader.getInstance().displayImage(uri, leftImg, displayImageOptions);
	}
	public void setLeftText(String text)
	{
		leftContent.setText(text==null?"":text);
	}
	/**
	 * isShown is also false when this row or any ancestor is hidden, so true here does not by
	 * itself mean the number was hidden.
	 */
	public boolean isRightHide(){
		return !rightNum.isShown();
	}
}
