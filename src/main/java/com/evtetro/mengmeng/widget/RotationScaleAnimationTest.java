/*
 * An AnimationSet that plays one spin-and-pulse child set per drawable, back to back, and restarts
 * itself once all of them have run. The child sets are built from the last drawable down, so each
 * one can hold a reference to the set after it. Each child's start offset places it in sequence,
 * and its start listener swaps in its own drawable. The drawable at index 0 is applied once in
 * init before the first run, and the outer end listener resets the start time and starts this set
 * on the view again.
 */
package com.evtetro.mengmeng.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class RotationScaleAnimationTest extends AnimationSet{
	private View mAnimationOnView;
	private int[] mDrawables;
	private int mCurrentPicIndex;
	private long mTotalDuration;
	
	public RotationScaleAnimationTest(boolean shareInterpolator, View animationView,int[] picDrawables,long duration){
		super(shareInterpolator);
		mAnimationOnView = animationView;
		mDrawables = picDrawables;
		this.mTotalDuration = duration;
		init();
	}
	
	private void init(){
		AnimationSet nextSet = null;
		AnimationSet[] array = new AnimationSet[mDrawables.length];
		// Going in reverse means that nextSet already holds the set for index i+1 when set i is
		// built; the last index gets null.
		for(int i=mDrawables.length-1;i>=0;i--){
			AnimationSet oneSet = new AnimationSet(true);
			RotateAnimation mRotateAnimation = new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			mRotateAnimation.setDuration(mTotalDuration);
			oneSet.addAnimation(mRotateAnimation);
			long half = mTotalDuration/2;
			ScaleAnimation mBigScaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
			mBigScaleAnimation.setDuration(half);
			oneSet.addAnimation(mBigScaleAnimation);
			ScaleAnimation mSmallScaleAnimation = new ScaleAnimation(1.0f, 1.0f/1.2f, 1.0f, 1.0f/1.2f,Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
			mSmallScaleAnimation.setDuration(half);
			mSmallScaleAnimation.setStartOffset(half);
			oneSet.addAnimation(mSmallScaleAnimation);
			final int index = i;
			final AnimationSet nextStartSet = nextSet;
			oneSet.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// Index 0 is skipped here because its drawable is applied in init before the
					// first run.
					if(index!=0){
						if(mAnimationOnView instanceof ImageView){
							((ImageView)mAnimationOnView).setImageResource(mDrawables[index]);
						}else{
							mAnimationOnView.setBackgroundResource(mDrawables[index]);
						}
					}
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The next set is started on end only for a set played alone; while this combined
					// animation runs, the next set follows at its own offset and the whole replays.
					if(nextStartSet!=null && mAnimationOnView.getAnimation()!=RotationScaleAnimationTest.this){
						mAnimationOnView.startAnimation(nextStartSet);
					}
				}
			});
			oneSet.setDuration(mTotalDuration);
			// Offsets place the sets end to end: for example, three drawables at 1000 ms start at
			// 0, 1000 and 2000 ms, so one run lasts 3000 ms.
			oneSet.setStartOffset(i*mTotalDuration);
			array[i] = oneSet;
			nextSet = oneSet;
		}
		for(AnimationSet as : array){
			addAnimation(as);
		}
		
		
		
		
		
		Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// A start time of -1 means the set takes its start time from the next frame, so
				// restarting replays it from the beginning.
				setStartTime(-1);
				mAnimationOnView.startAnimation(RotationScaleAnimationTest.this);
			}
		};
		
		// mCurrentPicIndex is never assigned, so this shows the first drawable.
		if(mAnimationOnView instanceof ImageView){
			((ImageView)mAnimationOnView).setImageResource(mDrawables[mCurrentPicIndex]);
		}else{
			mAnimationOnView.setBackgroundResource(mDrawables[mCurrentPicIndex]);
		}
		this.setAnimationListener(mAnimationListener);
	}
	
	public void startAnimation(){
		mAnimationOnView.startAnimation(RotationScaleAnimationTest.this);
	}
	
}
