/*
 * A row with a label and a toggle button; the constructor inflates the layout and applies the
 * ls_leftText, ls_bottomLine and ls_checked attributes. When those attributes are missing, the
 * line is shown and the toggle starts checked. Callers can change the toggle and the label later.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtetro.mengmeng.R;

//toggle对钩选择框控件，带名称
public class LinerToggleSelector extends RelativeLayout {


	private String leftTextS;
	private boolean showBtmLine;
	protected TextView leftText;
	protected View btmLine;
	protected ToggleButton toggleButton;
	/**
	 * Initial checked state read from ls_checked, defaulting to true.
	 */
	private boolean lsOn;

	public LinerToggleSelector(Context context) {
		this(context,null);
	}

	public LinerToggleSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pub_liner_toggle_selector, this,true);
		leftText =(TextView)findViewById(R.id.ls_leftText);
		btmLine =findViewById(R.id.ls_btmline);
		toggleButton =(ToggleButton)findViewById(R.id.ls_toggle_btn);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LinerSelector);
		 leftTextS= ta.getString(R.styleable.LinerSelector_ls_leftText);
		   showBtmLine = ta.getBoolean(R.styleable.LinerSelector_ls_bottomLine, true);
		   lsOn=ta.getBoolean(R.styleable.LinerSelector_ls_checked, true);
		leftText.setText(leftTextS==null?"":leftTextS);
		toggleButton.setChecked(lsOn);
		btmLine.setVisibility(showBtmLine?View.VISIBLE:View.INVISIBLE);

		
		ta.recycle();
	}
//设置状态
	public void setLsOn(boolean bOn){
		// Changes only the button; lsOn keeps its constructor value.
		toggleButton.setChecked(bOn);
	}
//设置标签
	public void setLeftText(String text){
		// Unlike the constructor, a null here is passed straight to setText.
		leftText.setText(text);
	}
	public LinerToggleSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
