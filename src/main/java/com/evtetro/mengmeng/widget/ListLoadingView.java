/*
 * Shows an inflated loading image with a frame animation: show sets the loading_anim background
 * and starts it, and hide hides the view and stops the animation.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;

public class ListLoadingView extends RelativeLayout {
    ImageView imageView;
    
    public ListLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ListLoadingView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.loading_anim_layout, this);
        imageView = (ImageView)this.findViewById(R.id.load_img);
    }
    
    public void show()
    {
        this.setVisibility(View.VISIBLE);
        // The background is assigned again on every show, and the cast below relies on that
        // resource being a frame animation.
        imageView.setBackgroundResource(R.anim.loading_anim);  
        AnimationDrawable ani = (AnimationDrawable)imageView.getBackground();  
        if(!ani.isRunning())
            ani.start();
    }
    
    public void hide()
    {
        this.setVisibility(View.INVISIBLE);
        AnimationDrawable ani = (AnimationDrawable)imageView.getBackground();   
        // Before the first show the image may have no background, hence the null check.
        if(ani != null && ani.isRunning())
            ani.stop(); 
    }
}
