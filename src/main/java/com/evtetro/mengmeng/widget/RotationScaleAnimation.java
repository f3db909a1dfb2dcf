/*
 * Loops a view through a list of drawables, giving each one a spin-and-pulse animation followed by
 * a pause. Each cycle is a fresh AnimationSet whose end listener starts the set for the next
 * drawable, wrapping back to the first, until stopAnimation sets isStop.
 */
package com.evtetro.mengmeng.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class RotationScaleAnimation {
	private View mAnimationOnView;
	private int[] mDrawables;
	private long mTotalDuration;
	private long animDuration;
	private long delayDuration;
	private double animPercent = 0.4;
	private boolean isStop ;
	
	/**
	 * The duration is split 40/60: for example, 1000 ms gives 400 ms of animation and 600 ms of
	 * delay.
	 */
	public RotationScaleAnimation(View animationView,int[] picDrawables,long duration){
		mAnimationOnView = animationView;
		mDrawables = picDrawables;
		this.mTotalDuration = duration;
		this.animDuration = (long) (mTotalDuration * animPercent);
		this.delayDuration = mTotalDuration - animDuration;
	}
	
	
	
	/**
	 * Builds one cycle: a full turn about the centre, a scale by 1.2, and a scale by 1/1.2 offset
	 * by half the animation time, so the two factors multiply back to 1. Only cycles after the
	 * first wait delayDuration before they start.
	 */
	private AnimationSet getSet(final int index,boolean isFirst){
		AnimationSet oneSet = new AnimationSet(true);
		RotateAnimation mRotateAnimation = new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		mRotateAnimation.setDuration(animDuration);
		oneSet.addAnimation(mRotateAnimation);
		long half = animDuration/2;
		ScaleAnimation mBigScaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
		mBigScaleAnimation.setDuration(half);
		oneSet.addAnimation(mBigScaleAnimation);
		ScaleAnimation mSmallScaleAnimation = new ScaleAnimation(1.0f, 1.0f/1.2f, 1.0f, 1.0f/1.2f,Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
		mSmallScaleAnimation.setDuration(half);
		mSmallScaleAnimation.setStartOffset(half);
		oneSet.addAnimation(mSmallScaleAnimation);
		if(!isFirst){
			oneSet.setStartOffset(delayDuration);
		}
		oneSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Shows this cycle's drawable, as the image of an ImageView and as the background
				// of any other view.
				if(mAnimationOnView instanceof ImageView){
					((ImageView)mAnimationOnView).setImageResource(mDrawables[index]);
				}else{
					mAnimationOnView.setBackgroundResource(mDrawables[index]);
				}
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The next index wraps around: with three drawables the order is 0, 1, 2, 0.
				int newIndex = index+1;
				newIndex = newIndex>=mDrawables.length?0:newIndex;
				mAnimationOnView.clearAnimation();
				if(!isStop){
					mAnimationOnView.startAnimation(getSet(newIndex, false));
				}
			}
		});
		
		return oneSet;
	}
	
	public void startAnimation(){
		
		mAnimationOnView.startAnimation(getSet(0,true));
	}
	public void stopAnimation(){
		// Once isStop is set, the end listener does not chain another cycle after the current one
		// is cleared.
		isStop = true;
		mAnimationOnView.clearAnimation();
	}
	
}
