/*
 * Shows a picture in an inner ImageView that the user drags with one finger and pinch-zooms with
 * two, by editing its image matrix. onTouch first lets initParentScrollState decide whether a
 * scrolling parent may take the gesture. Each down then snapshots the matrix into mStartMatrix,
 * and drag or scale rebuilds changeToMatrix from that snapshot. Sizes come from a pre-draw
 * callback, and initRect derives the fit scale only in SHOW_CENTER_MIN_SCALE, so the mode counts
 * from the next image set, reset or layout. In that mode drags are clamped and BackRunnable
 * springs a pinched image back.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.util.BitUtil;
import com.evtetro.mengmeng.util.Directions;

public class CustomImageView extends RelativeLayout implements View.OnTouchListener {

    /**
     * The code below tests showMode only against SHOW_CENTER_MIN_SCALE. That mode turns on drag
     * clamping, the fit scale and spring-back, and any other value gives free dragging and
     * pinching.
     */
    public static final int SHOW_FREE_MODE = 0;
    public static final int SHOW_CENTER_MIN_SCALE = 6;
    public static final int SHOW_FREE_SCALE_LIMIT_DRAG = 1;
    /**
     * NONE holds between gestures, DRAG is set by the first finger and SCALE by a second finger.
     * Lifting any finger returns to NONE, so the finger left down moves nothing.
     */
    private static final int USER_ACTION_MODE_NONE = 0;
    private static final int USER_ACTION_MODE_DRAG = 1;
    private static final int USER_ACTION_MODE_SCALE = 2;

    /**
     * Upper bound on the matrix scale, i.e. drawn size over picture size; pinching never grows the
     * image past it.
     */
    private float limitMaxScale = 2;
    /**
     * Fit scale from initRect. Example: view 1080x1920, picture 2160x1920 gives ratios 0.5 and 1,
     * so 0.5.
     */
    private float limitMinScale;

    /**
     * Pinch pivot, fixed when the second finger lands and reused for every scale step.
     */
    private PointF mMidPoint;
    /**
     * Finger distance when the pinch began; each step scales by the current distance over this
     * one.
     */
    private float startDis;
    /**
     * Drag-limit rectangle in ImageView coordinates. The pre-draw callback resets it to the whole
     * view, and the width and height below are kept in step by updateLimitDragRect.
     */
    private int dragLimitLeft;
    private int dragLimitRight;
    private int dragLimitTop;
    private int dragLimitBottom;
    private int dragLimitWidth;
    private int dragLimitHeight;
    /**
     * The drag offset is measured from this down point and applied to the snapshot, not added step
     * by step.
     */
    private float startX;
    private float startY;
    /**
     * Set only at the first-finger down, so slop and direction checks compare against where the
     * gesture started.
     */
    private float oldX;
    private float oldY;
    /**
     * Last value passed to setParentScroll; while true, moves are declined so the parent can
     * handle them.
     */
    private boolean canParentScroll;
    private int userActionMode;
    /**
     * Created on the first spring-back and reused after that; while it runs, new downs are
     * refused.
     */
    private BackRunnable backRunnable;
    private Matrix changeToMatrix;

    /**
     * Image matrix at the last down, the base for every drag and scale step.
     */
    private Matrix mStartMatrix;
    /**
     * Scratch holders filled by getPicStateFromMatrix; mChangeToLocation keeps the last scale
     * result for needBack and the spring-back start.
     */
    private ImageState mStartLocation;
    private ImageState mChangeToLocation;
    private ImageState mCurLocation;
    /**
     * Bit set of Directions recording, at each down, which sides sit within 1 px of the view edges
     * or are centred.
     */
    private long edges;
    private int showMode;
    private View.OnClickListener mClickListener;
    /**
     * Cleared once a second finger lands, so a pinch never ends in a click.
     */
    private boolean canClick;
    /**
     * Inner ImageView size from the pre-draw callback; zero until then.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Picture size, used to turn a matrix scale into drawn pixels.
     */
    private int mPicWidth;
    private int mPicHeight;
    /**
     * Set only in center mode; any other value makes a down keep the gesture from the parent.
     */
    private ImageScaleType mImageScaleType;

    protected ImageView mImageView;

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        canClick = true;
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        canClick = true;
        init();
    }

    public CustomImageView(Context context) {
        super(context);
        canClick = true;
        init();
    }

    /**
     * This layout never takes events from the inner ImageView, whose listener handles all
     * gestures.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public void setLimitMaxScale(float limitMaxScale){
        this.limitMaxScale = limitMaxScale;
    }

    public int getShowMode() {
        return showMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    /**
     * The inflated layout must hold an ImageView with id custom_image. The listener sits on that
     * view, so event coordinates are in its space. The pre-draw hook captures its size once laid
     * out.
     */
    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.custom_imageview, this);
        mImageView = (ImageView) findViewById(R.id.custom_image);

        mImageView.setOnTouchListener(this);
        mStartMatrix = new Matrix();
        changeToMatrix = new Matrix();
        mChangeToLocation = new ImageState();
        mStartLocation = new ImageState();
        mCurLocation = new ImageState();
        showMode = SHOW_FREE_MODE;

        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new MyPreDrawFilter(this) {
            @Override
            public void doBeforeDraw() {
                initAfterLayout();
            }
        });

    }

    public ImageView getRealImage() {
        return this.mImageView;
    }

    /**
     * Parent-scroll state is updated first, so the move check below sees this event's decision.
     * Returning false hands the event back instead of using it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        initParentScrollState(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                canClick = true;
                // A running spring-back owns the matrix, so the down is declined rather than
                // fighting the animation.
                if (backRunnable != null && !backRunnable.isStop()) {
                    return false;
                }
                // FIT_CENTER, set by the image setters, computes its own matrix. Switching to
                // MATRIX keeps that fitted matrix as the start and makes later matrices take
                // effect.
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);

                userActionMode = USER_ACTION_MODE_DRAG;
                startX = oldX = event.getX();
                startY = oldY = event.getY();
                mStartMatrix.set(mImageView.getImageMatrix());
                changeToMatrix.set(mStartMatrix);
                break;
            // Re-snapshotting here starts the pinch from wherever the drag left the image.
            case MotionEvent.ACTION_POINTER_DOWN:
                canClick = false;
                setParentScroll(false);
                userActionMode = USER_ACTION_MODE_SCALE;
                mStartMatrix.set(mImageView.getImageMatrix());
                changeToMatrix.set(mStartMatrix);
                initMiddlePoint(event);
                startDis = get2FingerDis(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if(canParentScroll) return false;
                // Moves under the slop in both axes are ignored to keep small jitter from dragging
                // or cancelling a tap; a pinch is not held to it, as its first finger may stay put.
                if (userActionMode != USER_ACTION_MODE_SCALE && Math.abs(event.getX() - oldX) < MengmengConstant.getSlop() && Math.abs(event.getY() - oldY) < MengmengConstant.getSlop()){
                    return false;
                }
                if (userActionMode == USER_ACTION_MODE_DRAG) {
                    drag(event);
                } else if (userActionMode == USER_ACTION_MODE_SCALE) {
                    scale(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up whose picture center moved less than the slop from where the down
                // found it.
                if (mClickListener != null && canClick) {
                    getPicStateFromMatrix(mImageView.getImageMatrix(), mCurLocation);
                    getPicStateFromMatrix(mStartMatrix, mStartLocation);
                    if (Math.abs(mCurLocation.centerX - mStartLocation.centerX) < MengmengConstant.getSlop() && Math.abs(mCurLocation.centerY - mStartLocation.centerY) < MengmengConstant.getSlop()) {
                        mClickListener.onClick(v);
                    }
                }

            // ACTION_UP has no break and falls through here, so a full lift also resets the mode
            // and may start the spring-back.
            case MotionEvent.ACTION_POINTER_UP:
                // after a pinch, animate the image back into the allowed area and scale
                if (userActionMode == USER_ACTION_MODE_SCALE && showMode == SHOW_CENTER_MIN_SCALE && needBack()) {
                    if (backRunnable == null) {
                        // Animates from the last pinch result's center and scale to the limit
                        // rectangle's center and limitMinScale over 200 ms; with limits 0..1080 by
                        // 0..1920 the target center is (540, 960).
                        backRunnable = new BackRunnable(200, dragLimitLeft + dragLimitWidth / 2f, dragLimitTop + dragLimitHeight / 2f
                                , mChangeToLocation.centerX, mChangeToLocation.centerY, limitMinScale, mChangeToLocation.scaleX);
                    } else {
                        backRunnable.setParam(200, dragLimitLeft + dragLimitWidth / 2f, dragLimitTop + dragLimitHeight / 2f
                                , mChangeToLocation.centerX, mChangeToLocation.centerY, limitMinScale, mChangeToLocation.scaleX);
                    }
                    // Clears the stop flag and start time so the first run re-times the animation.
                    backRunnable.reset();
                    post(backRunnable);
                }
                userActionMode = USER_ACTION_MODE_NONE;
                break;
        }
        // Applied on every event of a drag or pinch; for a down it re-applies the unchanged start
        // matrix. Once the gesture has ended, a spring-back may own the matrix.
        if (userActionMode != USER_ACTION_MODE_NONE) mImageView.setImageMatrix(changeToMatrix);
        return true;
    }


    /**
     * Does nothing when detached. Passing false asks the parent not to intercept, which keeps the
     * gesture here.
     */
    private void setParentScroll(boolean canScroll) {
        if (getParent() != null) {
            canParentScroll = canScroll;
            getParent().requestDisallowInterceptTouchEvent(!canScroll);
        }
    }

    /**
     * On a down, an image overflowing all four sides keeps the gesture. An image flush with both
     * sides of its limiting axis within 1 px lets the parent scroll. A drag toward the side away
     * from a flush or centred edge hands over to the parent. Example: right edge at 1080 in a 1080
     * view, finger moving left gives the parent the scroll.
     */
    private void initParentScrollState(MotionEvent event) {
        if (getParent() == null) return ;
        getPicStateFromMatrix(mImageView.getImageMatrix(), mCurLocation);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (mImageScaleType == ImageScaleType.WidthScale) {
                    if (mCurLocation.left < 0 && mCurLocation.right > mViewWidth && mCurLocation.top < 0 && mCurLocation.bottom > mViewHeight) {
                        setParentScroll(false);
                    } else if (Math.abs(mCurLocation.left - 0) < 1 && Math.abs(mCurLocation.right - mViewWidth) < 1) {
                        setParentScroll(true);
                    } else {
                        setParentScroll(false);
                    }
                    edges = 0l;
                    if (Math.abs(mCurLocation.left - 0) < 1) {
                        edges = BitUtil.makeBitSet(edges, Directions.LEFT.getDirection());
                    }
                    if (Math.abs(mCurLocation.right - mViewWidth) < 1) {
                        edges = BitUtil.makeBitSet(edges, Directions.RIGHT.getDirection());
                    }
                } else if (mImageScaleType == ImageScaleType.HeightScale) {
                    if (mCurLocation.left < 0 && mCurLocation.right > mViewWidth && mCurLocation.top < 0 && mCurLocation.bottom > mViewHeight) {
                        setParentScroll(false);
                    } else if (Math.abs(mCurLocation.top - 0) < 1 && Math.abs(mCurLocation.bottom - mViewHeight) < 1) {
                        setParentScroll(true);
                    } else {
                        setParentScroll(false);
                    }
                    edges = 0l;
                    if (Math.abs(mCurLocation.centerX - mViewWidth / 2f) < 1) {
                        edges = BitUtil.makeBitSet(edges, Directions.CENTER.getDirection());
                    }
                    if (Math.abs(mCurLocation.left - 0) < 1) {
                        edges = BitUtil.makeBitSet(edges, Directions.LEFT.getDirection());
                    }
                    if (Math.abs(mCurLocation.right - mViewWidth) < 1) {
                        edges = BitUtil.makeBitSet(edges, Directions.RIGHT.getDirection());
                    }
                } else {
                    setParentScroll(false);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                setParentScroll(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                setParentScroll(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Vertical-only or NONE directions leave the earlier decision unchanged.
                if (userActionMode == USER_ACTION_MODE_DRAG) {
                    Directions dir = getMoveDirection(event);
                    if (dir == Directions.LEFT || dir == Directions.UP_LEFT || dir == Directions.DOWN_LEFT) {
                        if (BitUtil.isBitSet(edges, Directions.RIGHT.getDirection()) || BitUtil.isBitSet(edges, Directions.CENTER.getDirection())) {
                            setParentScroll(true);
                        } else {
                            setParentScroll(false);
                        }
                    } else if (dir == Directions.RIGHT || dir == Directions.UP_RIGHT || dir == Directions.DOWN_RIGHT) {
                        if (BitUtil.isBitSet(edges, Directions.LEFT.getDirection()) || BitUtil.isBitSet(edges, Directions.CENTER.getDirection())) {
                            setParentScroll(true);
                        } else {
                            setParentScroll(false);
                        }
                    }
                } else if (userActionMode == USER_ACTION_MODE_SCALE) {
                    setParentScroll(false);
                }
                break;
        }
    }

    /**
     * Each axis counts only past the slop, and a horizontal move under it returns NONE whatever
     * the vertical. Example with slop 8: dx 20, dy -3 gives RIGHT; dx 20, dy -12 gives UP_RIGHT.
     */
    private Directions getMoveDirection(MotionEvent event) {
        float curX = event.getX();
        float curY = event.getY();
        int slop = MengmengConstant.getSlop();
        if (curX - oldX > slop) {
            if (curY - oldY > slop) {
                return Directions.DOWN_RIGHT;
            } else if (oldY - curY > slop) {
                return Directions.UP_RIGHT;
            }
            return Directions.RIGHT;
        } else if (oldX - curX > slop) {
            if (curY - oldY > slop) {
                return Directions.DOWN_LEFT;
            } else if (oldY - curY > slop) {
                return Directions.UP_LEFT;
            }
            return Directions.LEFT;
        }
        return Directions.NONE;
    }

    public int getDragLimitLeft() {
        return dragLimitLeft;
    }

    /**
     * The limit setters work in ImageView coordinates; initLimitDragBound replaces them with the
     * view bounds when it runs.
     */
    public void setDragLimitLeft(int dragLimitLeft) {
        this.dragLimitLeft = dragLimitLeft;
        updateLimitDragRect();
    }

    public int getDragLimitRight() {
        return dragLimitRight;
    }

    public void setDragLimitRight(int dragLimitRight) {
        this.dragLimitRight = dragLimitRight;
        updateLimitDragRect();
    }

    public int getDragLimitTop() {
        return dragLimitTop;
    }

    public void setDragLimitTop(int dragLimitTop) {
        this.dragLimitTop = dragLimitTop;
        updateLimitDragRect();
    }

    public int getDragLimitBottom() {
        return dragLimitBottom;
    }

    public void setDragLimitBottom(int dragLimitBottom) {
        this.dragLimitBottom = dragLimitBottom;
        updateLimitDragRect();
    }

    /**
     * True when the pinch left the image below the fit scale or opened a horizontal gap at either
     * side. Example: in a 1080 view, left at 30 needs back. Vertical gaps are not checked.
     */
    private boolean needBack() {
        getPicStateFromMatrix(changeToMatrix, mCurLocation);
        return mCurLocation.scaleX < limitMinScale || mCurLocation.left > 0 || mCurLocation.right < mViewWidth;
    }

    /**
     * Clicks are raised by onTouch from the inner image's up, so the listener is kept here as well
     * as on the layout.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mClickListener = l;
    }

    /**
     * In center mode, an image that started within the limits on both axes does not move.
     * Otherwise each axis moves only when the image is larger than the limit there, clamped from
     * the unclamped result.
     */
    private void drag(MotionEvent event) {
        float cX = event.getX() - startX;
        float cY = event.getY() - startY;
        changeToMatrix.set(mStartMatrix);
        changeToMatrix.postTranslate(cX, cY);
        if (showMode == SHOW_CENTER_MIN_SCALE) {
            getPicStateFromMatrix(mStartMatrix, mStartLocation);
            if (mStartLocation.width <= dragLimitWidth && mStartLocation.height <= dragLimitHeight) {
                changeToMatrix.set(mStartMatrix);
                return;
            }
            getPicStateFromMatrix(changeToMatrix, mChangeToLocation);
            cX = mStartLocation.width > dragLimitWidth ? getLimitTranslateX(cX) : 0f;//在x轴方向拖动
            cY = mStartLocation.height > dragLimitHeight ? getLimitTranslateY(cY) : 0f;//在y轴方向拖动
        }
        changeToMatrix.set(mStartMatrix);
        changeToMatrix.postTranslate(cX, cY);
    }

    /**
     * mImageView在X轴方向延展只受左右边界限制
     *
     * @param cX 手指滑动的长度
     * @return 改变后的mImageView在X轴方向延展的长度
     */
    private float getLimitTranslateX(float cX) {
        // Example: limits 0..1080, start left -500, width 2000, drag +600 gives left 100, so cX
        // becomes 500 and the left lands at 0. Dragging -500 from right 1500 gives 1000, so cX
        // becomes -420 and the right lands at 1080.
        if (mChangeToLocation.left >= dragLimitLeft) {
            cX -= mChangeToLocation.left - dragLimitLeft;
        } else if (mChangeToLocation.right <= dragLimitRight) {
            cX += dragLimitRight - mChangeToLocation.right;
        }
        return cX;
    }

    /**
     * mImageView在Y轴方向延展只受上下边界限制
     *
     * @param cY 手指滑动的长度
     * @return 改变后的mImageView在Y轴方向延展的长度
     */
    private float getLimitTranslateY(float cY) {
        // Same clamping vertically, keeping the image covering the limit rectangle's top and
        // bottom.
        if (mChangeToLocation.top >= dragLimitTop) {
            cY -= mChangeToLocation.top - dragLimitTop;
        } else if (mChangeToLocation.bottom <= dragLimitBottom) {
            cY += dragLimitBottom - mChangeToLocation.bottom;
        }
        return cY;
    }

    private void scale(MotionEvent event) {
        float dis = get2FingerDis(event);
        // Fingers under 10 px apart are ignored, leaving the previous step's matrix in place.
        if (dis < 10) return;
        float scale = dis / startDis;
        getPicStateFromMatrix(mStartMatrix, mStartLocation);
        // Past the maximum, growing is refused but shrinking is still allowed. Shrinking is never
        // clamped here; the spring-back restores the minimum.
        if (mStartLocation.scaleX > limitMaxScale && scale > 1) {
            return;
        }
        changeToMatrix.set(mStartMatrix);
        //图片放大缩小
        scale = scale > 1 && mStartLocation.scaleX * scale > limitMaxScale ? limitMaxScale / mStartLocation.scaleX : scale;
        changeToMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
        getPicStateFromMatrix(changeToMatrix, mChangeToLocation);
    }

    /**
     * Uses pointer indices 0 and 1. Example: (100,200) and (300,600) give (200,400).
     */
    private void initMiddlePoint(MotionEvent event) {
        float cX = event.getX(1) - event.getX(0);
        float cY = event.getY(1) - event.getY(0);
        float midX = cX / 2f + event.getX(0);
        float midY = cY / 2f + event.getY(0);
        mMidPoint = new PointF(midX, midY);
    }

    /**
     * Straight-line distance between pointers 0 and 1; any third finger is ignored.
     */
    private float get2FingerDis(MotionEvent event) {
        float cX = event.getX(1) - event.getX(0);
        float cY = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(cX * cX + cY * cY);
    }

    /**
     * Size must come first: the drag bounds and the fit scale are both derived from it.
     */
    private void initAfterLayout() {
        mViewHeight = mImageView.getHeight();
        mViewWidth = mImageView.getWidth();
        initLimitDragBound();
        initRect();
    }

    private void initLimitDragBound() {
        dragLimitLeft = 0;
        dragLimitRight = mViewWidth;
        dragLimitTop = 0;
        dragLimitBottom = mViewHeight;

        updateLimitDragRect();
    }

    private void updateLimitDragRect() {
        dragLimitWidth = dragLimitRight - dragLimitLeft;
        dragLimitHeight = dragLimitBottom - dragLimitTop;
    }

    /**
     * Null is ignored. FIT_CENTER shows the new image fitted, dropping the old gesture matrix.
     */
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setImageDrawable(drawable);
            initRect();
        }
    }

    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setImageBitmap(bm);
            initRect();

            // Overwrites the bounds-derived picture size from initRect with the bitmap's pixel
            // size.
            mPicHeight = bm.getHeight();
            mPicWidth = bm.getWidth();
        }
    }

    public void setImageResID(int resId) {
        // Decodes on the calling thread, and its result goes through setImageBitmap's checks.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        setImageBitmap(bitmap);
    }

    /**
     * Reads translation from values[2] and [5] and scale from [0] and [4], ignoring skew. Sizes
     * are truncated to int. Example: picture 1000x800, scale 0.5, translate (40,100) gives width
     * 500, right 540, bottom 500 and center (290,300).
     */
    public void getPicStateFromMatrix(Matrix matrix, ImageState imageLocation) {
        float[] values = new float[9];
        matrix.getValues(values);
        imageLocation.left = values[2];
        imageLocation.top = values[5];
        imageLocation.scaleX = values[0];
        imageLocation.width = (int) (mPicWidth * values[0]);
        imageLocation.height = (int) (mPicHeight * values[4]);
        imageLocation.right = imageLocation.left + imageLocation.width;
        imageLocation.bottom = imageLocation.top + imageLocation.height;
        imageLocation.centerX = imageLocation.left + imageLocation.width / 2;
        imageLocation.centerY = imageLocation.top + imageLocation.height / 2;
    }

    /**
     * Position of the drawn picture in ImageView coordinates; instances are reused scratch
     * holders.
     */
    class ImageState {
        float left;
        float top;
        float right;
        float bottom;
        int width;
        int height;
        float scaleX;
        float centerX;
        float centerY;

        void log() {
            Log.e("location", "l:" + left + " t:" + top + " r:" + right + " b:" + bottom
                    + " w:" + width + " h:" + height + " cx:" + centerX + " cy:" + centerY);
        }
    }

    /**
     * FIT_CENTER makes the ImageView compute its fitted matrix again, dropping any drag or pinch.
     */
    public void resetPic() {
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        initRect();
    }


    private void initRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable != null) {
            mPicHeight = drawable.getBounds().height();
            mPicWidth = drawable.getBounds().width();
            // Equal ratios fall to HeightScale. The smaller ratio makes the whole picture fit the
            // view.
            if (showMode == SHOW_CENTER_MIN_SCALE) {
                float widthScale = (float) mViewWidth / (float) mPicWidth;
                float heightScale = (float) mViewHeight / (float) mPicHeight;
                if (widthScale < heightScale) {
                    limitMinScale = widthScale;
                    mImageScaleType = ImageScaleType.WidthScale;
                } else {
                    limitMinScale = heightScale;
                    mImageScaleType = ImageScaleType.HeightScale;
                }
            }
        }
    }

    /**
     * Posts itself once per frame on the image view and rebuilds the matrix from scratch each
     * frame.
     */
    class BackRunnable implements Runnable {

        /**
         * -1 means not yet started: the first run only records the time and reposts, without
         * drawing.
         */
        private long mStartTime = -1;
        private long mDuration;
        private float center2X;
        private float center2Y;
        private float centerFromX;
        private float centerFromY;
        private float targetScale;
        private float startScale;
        private boolean isStop;
        private Interpolator mInterpolator = new LinearInterpolator();
        private Matrix changeMatrix;

        public BackRunnable(long duration, float center2X, float center2Y
                , float centerFromX, float centerFromY, float targetScale, float startScale) {
            this.mDuration = duration;
            this.center2X = center2X;
            this.center2Y = center2Y;
            this.centerFromX = centerFromX;
            this.centerFromY = centerFromY;
            this.targetScale = targetScale;
            this.startScale = startScale;
        }

        public void setParam(long duration, float center2X, float center2Y
                , float centerFromX, float centerFromY, float targetScale, float startScale) {
            this.mDuration = duration;
            this.center2X = center2X;
            this.center2Y = center2Y;
            this.centerFromX = centerFromX;
            this.centerFromY = centerFromY;
            this.targetScale = targetScale;
            this.startScale = startScale;
        }

        @Override
        public void run() {
            float t = 0f;
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            } else {
                // Elapsed time in thousandths of the duration, clamped to 0..1000. Example: 50 ms
                // of 200 gives 250, then a ratio of 0.25.
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                final float interpolatedRatio = mInterpolator.getInterpolation(normalizedTime / 1000f);
                float deltaCenterX = (center2X - centerFromX) * interpolatedRatio;
                float deltaCenterY = (center2Y - centerFromY) * interpolatedRatio;
                float deltaScale = startScale + (targetScale - startScale) * interpolatedRatio;
                // Never above the fit scale: a pinch that ended larger animates only its position.
                deltaScale = deltaScale >= limitMinScale ? limitMinScale : deltaScale;
                float sX = mPicWidth / 2f;
                float sY = mPicHeight / 2f;
                changeMatrix = new Matrix();
                // Scales about the picture center, then places that center at centerFrom plus the
                // interpolated offset, reaching center2 at the end.
                changeMatrix.postTranslate(-sX, -sY);
                changeMatrix.postScale(deltaScale, deltaScale, 0, 0);

                changeMatrix.postTranslate(sX, sY);
                changeMatrix.postTranslate(centerFromX - sX, centerFromY - sY);
                changeMatrix.postTranslate(deltaCenterX, deltaCenterY);
                mImageView.setImageMatrix(changeMatrix);
                t = interpolatedRatio;
            }


            // Ends once stopped or at ratio 1; setting isStop there lets onTouch accept downs
            // again.
            if (isStop || t == 1) {
                isStop = true;
                return;
            }
            mImageView.post(this);
        }

        /**
         * Also drops any frame already posted on the image view.
         */
        public void stop() {
            this.isStop = true;
            mImageView.removeCallbacks(this);
        }

        public boolean isStop() {
            return isStop;
        }

        public void reset() {
            mStartTime = -1;
            isStop = false;
        }
    }

    /**
     * initRect assigns only WidthScale and HeightScale.
     */
    enum ImageScaleType {
        WidthScale(0), HeightScale(1), Both(2), None(3);
        private int type;

        ImageScaleType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

}
