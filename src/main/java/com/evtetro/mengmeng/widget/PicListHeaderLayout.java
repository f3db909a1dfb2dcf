/*
 * Pull-to-refresh header for the library's LoadingLayout that turns a refresh arrow once the user
 * pulls past the header height and plays a RotationScaleAnimation over four refresh frames while
 * refreshing. The matrix field holds the arrow's rotation about the drawable's centre, recorded in
 * onLoadingDrawableSet. The pull-to-refresh and refreshing states clear that matrix before
 * swapping images, and reset stops the frame animation.
 */
package com.evtetro.mengmeng.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.evtetro.mengmeng.R;

@SuppressLint("ViewConstructor")
public class PicListHeaderLayout extends LoadingLayout {

    private final Matrix mHeaderImageMatrix = new Matrix();

    private float mRotationPivotX, mRotationPivotY;
    private RotationScaleAnimation mLoadingAnimation;

    public PicListHeaderLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        mHeaderImage.setImageMatrix(mHeaderImageMatrix);
        // Built with the header image, the four refresh drawables and 1000, and started or stopped
        // by refreshingImpl and resetImpl.
        mLoadingAnimation =
            new RotationScaleAnimation(mHeaderImage, new int[] {
                R.drawable.refresh1, R.drawable.refresh11, R.drawable.refresh21,
                R.drawable.refresh31 }, 1000);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.refresh_arrow;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        if (null != imageDrawable) {
            // The pivot is the drawable's centre; a 48x49 image gives 24 and round(24.5) = 25, and
            // a null drawable leaves the previous pivot, initially 0.
            mRotationPivotX =
                Math.round(imageDrawable.getIntrinsicWidth() / 2f);
            mRotationPivotY =
                Math.round(imageDrawable.getIntrinsicHeight() / 2f);
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // the arrow only turns once the pull goes past the full header height
        if (!(scaleOfLayout < 1.0f)) {
            // Past full height the arrow turns 180 degrees over the next half header: a scale of
            // 1.25 gives 0.25 / 0.5 * 180 = 90, and 1.5 or more is held at 180.
            float angle = (scaleOfLayout - 1.0f) / 0.5f * 180f;
            if (angle >= 180f) {
                angle = 180f;
            }
            mHeaderImageMatrix.setRotate(angle, mRotationPivotX, mRotationPivotY);
            mHeaderImage.setImageMatrix(mHeaderImageMatrix);
            mHeaderImage.invalidate();
        }
    }

    @Override
    protected void pullToRefreshImpl() {
        if (mHeaderImageMatrix != null) {
            mHeaderImageMatrix.reset();
            mHeaderImage.setImageMatrix(mHeaderImageMatrix);
        }
        // The arrow image is restored because refreshingImpl switches the image to the first
        // refresh frame.
        mHeaderImage.setImageResource(R.drawable.refresh_arrow);

    }

    @Override
    protected void refreshingImpl() {
        Animation animat = mHeaderImage.getAnimation();
        // The animation is restarted only if none is attached, the last one has ended, or it has
        // not begun, so repeated refreshing calls leave a running animation alone.
        if (animat == null || animat.hasEnded() || !animat.hasStarted()) {
            if (mHeaderImageMatrix != null) {
                mHeaderImageMatrix.reset();
                mHeaderImage.setImageMatrix(mHeaderImageMatrix);
            }
            mHeaderImage.setImageResource(R.drawable.refresh1);
            mLoadingAnimation.startAnimation();
        }

    }

    @Override
    protected void releaseToRefreshImpl() {

    }

    @Override
    protected void resetImpl() {
        Animation a = mHeaderImage.getAnimation();
        // stopAnimation is called only while the header image has an animation attached.
        if (a != null) {
            mLoadingAnimation.stopAnimation();
        }
    }

}
