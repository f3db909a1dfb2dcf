/*
 * Gallery that puts an inflated header panel in front of its pages, where a tap on the panel
 * slides the content aside and fades the gallery out, and the next tap brings both back. The
 * header only exists once the first pre-draw callback has sized it, so setDataAdapter and
 * setHeaderData park their arguments in fields until that callback replays them; after that, both
 * pass straight through. isHide is flipped by the header click and isAnimation is cleared by the
 * alpha animation's end listener, and canScroll uses both to decide whether touches reach the base
 * gallery.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.PsetVO;

public class PicDetailGallery extends BaseGallery {
    /**
     * True while the content is slid aside and faded out; it flips on each header tap, and while
     * it is true the gallery ignores touch.
     */
    private boolean isHide = false;
    // mAdapter和psetVO在等待mHeaderView。
    private Adapter mAdapter;
    private PsetVO psetVO;
    /**
     * Stays true until the first pre-draw pass has built the header; it is switched to false there
     * and never set back.
     */
    private boolean needWaitHeader = true;
    private Context mContext;

    private TranslateAnimation showTranslateAnimation;
    private TranslateAnimation hideTranslateAnimation;
    private AlphaAnimation showAlphaAnimation;
    private AlphaAnimation hideAlphaAnimation;
    /**
     * Set when a header tap starts a toggle and cleared when the alpha animation ends, so touches
     * are dropped for the whole 1000 ms run.
     */
    private boolean isAnimation;

    public PicDetailGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initHeader();
    }

    public PicDetailGallery(Context context) {
        super(context);
        mContext = context;
        initHeader();
    }

    @Override
    public void setDataAdapter(Adapter dataAdapter) {
        // Before the header exists the adapter is only stored, and a later call overwrites it; the
        // pre-draw pass calls this method again after clearing the flag, and that call reaches the
        // base class.
        if (needWaitHeader) {
            mAdapter = dataAdapter;
        } else {
            super.setDataAdapter(dataAdapter);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so swipes do nothing while the content is
        // hidden or still animating.
        return canScroll() ? super.onTouchEvent(ev) : false;
    }

    private void initHeader() {
        final View header =
            LayoutInflater.from(mContext).inflate(
                R.layout.new_pic_detail_first_layout, null);
        initAnimation();
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TranslateAnimation translateA = null;
                AlphaAnimation alphaA = null;
                // Each tap picks the pair of animations opposite to the current state and flips
                // isHide at once, before the animations finish.
                isAnimation = true;
                if (isHide) {
                    // The same animation instances are reused on every tap, so reset clears
                    // whatever state the previous run left on them.
                    showTranslateAnimation.reset();
                    translateA = showTranslateAnimation;
                    showAlphaAnimation.reset();
                    alphaA = showAlphaAnimation;
                    isHide = false;
                } else {
                    hideAlphaAnimation.reset();
                    hideTranslateAnimation.reset();
                    translateA = hideTranslateAnimation;
                    alphaA = hideAlphaAnimation;
                    isHide = true;
                }
                // Both animations get one start time so that the fade on this view and the slide
                // of mLinearLayout run in step.
                long startTime = AnimationUtils.currentAnimationTimeMillis();
                translateA.setStartTime(startTime);
                alphaA.setStartTime(startTime);
                setAnimation(alphaA);

                mLinearLayout.startAnimation(translateA);
            }
        });
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new MyPreDrawFilter(this) {
            @Override
            public void doBeforeDraw() {
                int showViewWidth = getWidth();
                // Multiplying before dividing matters, because 3 / 4 in int arithmetic is 0; a
                // width of 720 gives 720 * 3 / 4 = 540.
                int width = showViewWidth * 3 / 4;
                RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(width,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                header.setLayoutParams(lp);
                setmHeaderView(header);
                // Only the first pass replays the parked header data and adapter; later passes
                // just reapply the layout params and the header view.
                if (needWaitHeader) {
                    needWaitHeader = false;
                    setHeaderDataReal(psetVO);
                    setDataAdapter(mAdapter);
                }
            }
        });

    }

    public void setHeaderData(PsetVO psetVO) {
        this.psetVO = psetVO;
        if (!needWaitHeader) {
            setHeaderDataReal(psetVO);
        }
    }

    private void setHeaderDataReal(PsetVO psetVO) {
        View header = getmHeaderView();
        // Data not set yet by the first pre-draw pass is applied when setHeaderData comes.
        if (header != null && psetVO != null) {
            TextView uploader = (TextView) header.findViewById((R.id.uploader));
            uploader.setText(psetVO.getUser().getRelation());
            TextView uploadtimeAndCount =
                (TextView) header.findViewById(R.id.uploadtime);
            uploadtimeAndCount.setText(DateUtil.parseDate(
                DateUtil.getCurrTime(), psetVO.getCreateTime())
                + "，共" + psetVO.getPhotoNum() + "张");
            TextView content = (TextView) header.findViewById(R.id.content);
            content.setText(psetVO.getSummary());
        }
    }

    private void initAnimation() {
        // Content slides 150 px along x: hiding moves it from no offset to 150, and showing brings
        // it back from 150 to 0.
        showTranslateAnimation = new TranslateAnimation(150, 0, 0, 0);
        hideTranslateAnimation = new TranslateAnimation(0, 150, 0, 0);
        showAlphaAnimation = new AlphaAnimation(0, 1);
        hideAlphaAnimation = new AlphaAnimation(1, 0);

        long duration = 1000;
        showTranslateAnimation.setDuration(duration);
        hideTranslateAnimation.setDuration(duration);
        showAlphaAnimation.setDuration(duration);
        hideAlphaAnimation.setDuration(duration);

        // Fill-after keeps the last frame, so after hiding the content stays shifted and
        // transparent instead of snapping back.
        showTranslateAnimation.setFillAfter(true);
        hideTranslateAnimation.setFillAfter(true);
        hideAlphaAnimation.setFillAfter(true);
        showAlphaAnimation.setFillAfter(true);

        Interpolator translationInterpolator = new DecelerateInterpolator();
        showTranslateAnimation.setInterpolator(translationInterpolator);
        hideTranslateAnimation.setInterpolator(translationInterpolator);

        Animation.AnimationListener overListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
            }
        };
        // Only the alpha pair carries the end listener; the translations share its 1000 ms
        // duration and start time, so its end marks the end of the whole toggle.
        showAlphaAnimation.setAnimationListener(overListener);
        hideAlphaAnimation.setAnimationListener(overListener);
    }

    private boolean canScroll() {
        if (isHide || isAnimation) {
            return false;
        } else {
            return true;
        }
    }

}
