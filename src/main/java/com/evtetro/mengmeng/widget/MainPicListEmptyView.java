/*
 * Inflates a placeholder whose text names the current child and whose image opens the picture
 * selector activity when tapped.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.PicSelectorActivity_;
import com.evtetro.mengmeng.keeper.ChildKeeper;

public class MainPicListEmptyView extends RelativeLayout{
	
	ImageView image;
	TextView textView;
	
	
	public MainPicListEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	public MainPicListEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MainPicListEmptyView(Context context)
	{
		super(context);
        init(context);
	}
	
	private void init(Context context)
	{
        LayoutInflater.from(context).inflate(R.layout.main_pic_list_empty_view, this);
        textView = (TextView) findViewById(R.id.down_t);
        // The name is read once, at construction, so the text does not follow a later change of
        // current child. getCurrChildVO must return a non-null value here, or the getName call
        // throws.
        textView.setText(getContext().getString(R.string.fabutishi,ChildKeeper.getCurrChildVO().getName()));
        image = (ImageView)findViewById(R.id.main_pic_list_empty_image);
        image.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Started from the view's own context, which is the context passed to the
				// constructor.
				Intent intent = new Intent(getContext(), PicSelectorActivity_.class);
				getContext().startActivity(intent);
			}
        	
        });
	}
}
