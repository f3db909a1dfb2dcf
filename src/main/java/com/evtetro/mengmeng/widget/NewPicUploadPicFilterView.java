/*
 * An overlay with a center button that opens PicSelectorActivity_, plus leftDownBtn and the
 * background, which both close it. show makes the overlay visible, turns leftDownBtn to 45 degrees
 * and pops the center button in. hide turns leftDownBtn back, shrinks the center button and makes
 * the overlay invisible when the rotation ends. afterShow and afterHide fire right after the
 * animations start, not when they finish.
 */
package com.evtetro.mengmeng.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.PicSelectorActivity_;

/**
 * 上传图片底部覆盖浮动按钮
 */
public class NewPicUploadPicFilterView extends RelativeLayout {

    public interface OnVisibleChangeListener {
        void afterShow();

        void afterHide();
    }

    ImageView centerBtn;
    ImageButton leftDownBtn;
    View backgroundView;

    /**
     * Optional; while null, show and hide notify nobody.
     */
    OnVisibleChangeListener mVisibleChangeListener;


    public NewPicUploadPicFilterView(Context context) {
        super(context);
        init(context);
    }

    public NewPicUploadPicFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.main_pic_list_uploadimg_btn_view, this);
        centerBtn = (ImageView) this.findViewById(R.id.center_btn);
        leftDownBtn = (ImageButton) this.findViewById(R.id.left_down_btn);
        backgroundView = this.findViewById(R.id.background_view);

        centerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), PicSelectorActivity_.class);
                getContext().startActivity(i);

            }
        });
        leftDownBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void hide() {
        Animation olda = leftDownBtn.getAnimation();
        // Ignores the call while leftDownBtn still has an unfinished animation, including show's
        // rotation, so repeated taps during the 500 ms turn start nothing new.
        if (olda == null || olda.hasEnded()) {
            // This runs on top of the 45 degrees left by show, so the button appears to turn from
            // 45 back to 0 degrees about its center.
            RotateAnimation rot = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rot.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay is hidden only here, after the 500 ms rotation, so the closing
                    // animation stays visible.
                    setVisibility(View.INVISIBLE);
                    leftDownBtn.clearAnimation();
                    // setRotation exists only from HONEYCOMB on, so older systems reset the image
                    // matrix instead; either way the rotation returns to 0 to match the last frame
                    // once the animation is cleared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        leftDownBtn.setRotation(0);
                    } else {
                        Matrix matrix = new Matrix();

                        matrix.postRotate(0);

                        leftDownBtn.setImageMatrix(matrix);
                    }
                }
            });
            rot.setDuration(500);
            leftDownBtn.startAnimation(rot);
            // The set's steps run from 1 to 0.8, then 0.8 to 1.5, then 1.5 to 0.3. At 500 ms their
            // end values multiply to 0.8 × 1.5 × 0.3 = 0.36, the same moment the rotation ends and
            // the overlay is hidden.
            AnimationSet set = new AnimationSet(true);
            Animation big = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            big.setDuration(200);
            set.addAnimation(big);
            Animation small = new ScaleAnimation(0.8f, 1.5f, 0.8f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            small.setDuration(200);
            small.setStartOffset(200);
            set.addAnimation(small);
            Animation big2 = new ScaleAnimation(1.5f, 0.3f, 1.5f, 0.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            big2.setDuration(100);
            big2.setStartOffset(400);
            set.addAnimation(big2);
            centerBtn.startAnimation(set);
            if (mVisibleChangeListener != null) {
                mVisibleChangeListener.afterHide();
            }
        }

    }

    public void show() {
        // Turns leftDownBtn from 0 to 45 degrees about its center over 500 ms. Unlike hide, show
        // has no guard, so a call during the animation restarts the turn.
        final RotateAnimation rot = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rot.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation and then setting the rotation to 45 holds the button at
                // its last frame instead of letting it snap back to 0.
                leftDownBtn.clearAnimation();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    leftDownBtn.setRotation(45);
                } else {
                    Matrix matrix = new Matrix();

                    matrix.postRotate(45);

                    leftDownBtn.setImageMatrix(matrix);
                    leftDownBtn.invalidate();
                }
            }
        });
        rot.setDuration(500);
        // The overlay is made visible before the animations start so that their first frames are
        // drawn.
        setVisibility(View.VISIBLE);
        leftDownBtn.startAnimation(rot);
        // The scales multiply in sequence: 0.3 to 1.5, then times 0.8 to 1.2, then times 1/1.2 to 1
        // by the end at 500 ms.
        AnimationSet set = new AnimationSet(true);
        Animation big = new ScaleAnimation(0.3f, 1.5f, 0.3f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        big.setDuration(200);
        set.addAnimation(big);
        Animation small = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        small.setDuration(200);
        small.setStartOffset(200);
        set.addAnimation(small);
        Animation big2 = new ScaleAnimation(1f, 1f / 1.2f, 1f, 1f / 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        big2.setDuration(100);
        big2.setStartOffset(400);
        set.addAnimation(big2);
        centerBtn.startAnimation(set);
        if (mVisibleChangeListener != null) {
            mVisibleChangeListener.afterShow();
        }
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setmVisibleChangeListener(OnVisibleChangeListener mVisibleChangeListener) {
        this.mVisibleChangeListener = mVisibleChangeListener;
    }
}
