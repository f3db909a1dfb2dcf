/*
 * A two-text row with an optional bottom line; the constructor inflates the layout and applies the
 * ls_leftText, ls_rightText and ls_bottomLine attributes. Callers can replace either text later
 * and read back the right one.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

//选择框控件，带名称，内容
public class LinerSelector extends RelativeLayout {


	private String leftTextS,rightTextS;
	private boolean showBtmLine;
	public TextView leftText;
	public TextView rightText;
	public View btmLine;

	public LinerSelector(Context context) {
		// With null attrs the styled-attribute lookup returns the defaults, so both texts are
		// empty and the line is gone.
		this(context,null);
	}

	public LinerSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pub_liner_selector_view, this,true);
		leftText =(TextView)findViewById(R.id.ls_leftText);
		rightText =(TextView)findViewById(R.id.ls_rightText);
		btmLine =findViewById(R.id.ls_btmline);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LinerSelector);
		 leftTextS= ta.getString(R.styleable.LinerSelector_ls_leftText);
		 rightTextS = ta.getString(R.styleable.LinerSelector_ls_rightText);
		   showBtmLine = ta.getBoolean(R.styleable.LinerSelector_ls_bottomLine, false);
		leftText.setText(leftTextS==null?"":leftTextS);
		rightText.setText(rightTextS==null?"":rightTextS);
		// GONE frees the line's space, unlike LinerSelector2, which uses INVISIBLE.
		btmLine.setVisibility(showBtmLine?View.VISIBLE:View.GONE);
		
		ta.recycle();
	}
	
	public LinerSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setLeftText(String text){
		leftText.setText(text);
	}
	public void setRightText(String text){
		this.rightText.setText(text);
	}
	/**
	 * Returns the text exactly as it is shown, whether it came from XML or from setRightText.
	 */
	public CharSequence getRightText(){
		return this.rightText.getText();
	}

}
