/*
 * Layout holding one image whose background is a frame animation: show makes the view visible and
 * starts the animation, and hide makes it invisible and stops it.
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

public class PopLoadingView extends RelativeLayout {
	ImageView imageView;

	public PopLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PopLoadingView(Context context) {
		super(context);
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.loading_view, this);
		imageView = (ImageView) findViewById(R.id.load_img);
	}

	@SuppressWarnings("deprecation")
	public void show() {
		this.setVisibility(View.VISIBLE);
		// The animation is set as the background again on every show, and started only if it is
		// not already running.
		imageView.setBackgroundResource(R.anim.loading_anim);
		AnimationDrawable ani = (AnimationDrawable) imageView.getBackground();
		if (!ani.isRunning()) {
			ani.start();
		}
	}

	public void hide() {
		this.setVisibility(View.INVISIBLE);
		AnimationDrawable ani = (AnimationDrawable) imageView.getBackground();
		// The null check covers hide being called when the image has no background drawable.
		if (ani != null && ani.isRunning()) {
			ani.stop();
		}
	}
}
