/*
 * A row with a picture and text on the left and text plus a button on the right, inflated from its
 * layout into this RelativeLayout. Public fields hand the child views to callers, who fill the
 * description, right text and button themselves. Only the left image and left text come from XML
 * attributes.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;

//一行选择控件，左侧图片和文字，右侧文字和按钮
public class LinerPicBtnSelector extends RelativeLayout {

	public ImageView leftImg;
	public TextView leftContent;
	public TextView leftDesc;
	public TextView rightText;
	public Button rightButton;

	
	public LinerPicBtnSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	public LinerPicBtnSelector(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(
				R.layout.pub_liner_pic_btn_selector_view, this);
		leftImg = (ImageView) findViewById(R.id.left_headpic);
		leftContent = (TextView) findViewById(R.id.left_name);
		leftDesc = (TextView) findViewById(R.id.left_desc);
		rightText= (TextView) findViewById(R.id.right_text);
		rightButton =(Button)findViewById(R.id.right_btn);

		// When built from code, attrs is null and every child keeps its layout defaults.
		if (attrs != null) {
			
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LinerPicSelector);
			leftImg.setImageDrawable(ta.getDrawable(R.styleable.LinerPicSelector_lp_leftImg));
			String content =ta.getString(R.styleable.LinerPicSelector_lp_leftText);
			// A missing attribute shows as an empty string instead of passing null to setText.
			leftContent.setText(content==null?"":content);
			ta.recycle();
		}

	}

}
