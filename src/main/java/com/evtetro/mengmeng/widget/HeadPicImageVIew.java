/*
 * Lets the user pan and zoom a picture behind a half-dark cover with a clear circle, then crops
 * the part under that circle into a round bitmap of a fixed output size. init sets up the
 * inherited image view and adds a full-size cover view. On the first pre-draw pass, once the
 * view's size is known, getCoverDrawable paints the cover, records the circle's center and radius
 * and sets the drag limits. getPic combines those recorded values with the image's current matrix,
 * so it only gives a meaningful crop after that first pass.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.util.ImageUtil;

public class HeadPicImageVIew extends CustomImageView
{
	/**
	 * Full-size overlay added on top of the picture, holding the dimmed cover with the clear
	 * circle.
	 */
	private ImageView mCoverImage;
	/**
	 * Circle geometry in view pixels, written by getCoverDrawable and read by getPic; all three
	 * stay zero until the first pre-draw pass.
	 */
	private float		mCropCenterX,mCropCenterY,mCropRadius;

	/**
	 * Width and height in pixels of the bitmap that getPic returns; the crop is stretched to this
	 * size.
	 */
	private	int	outX  = 300;
	private	int	outY  = 300;
	public HeadPicImageVIew(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	public HeadPicImageVIew(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public HeadPicImageVIew(Context context)
	{
		super(context);
		init();
	}
	private void init(){
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setShowMode(SHOW_CENTER_MIN_SCALE);
		setLimitMaxScale(4);
		mCoverImage =new ImageView(getContext());
		RelativeLayout.LayoutParams p =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mCoverImage, p);
		ViewTreeObserver vto = getViewTreeObserver();
		// The cover needs the real width and height, which are only set by layout, so it is built
		// on the first pre-draw pass; the listener removes itself so this runs once.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            public boolean onPreDraw()
            {
            	getViewTreeObserver().removeOnPreDrawListener(this);
            	Drawable cover =getCoverDrawable(getWidth(), getHeight());
            	mCoverImage.setImageDrawable(cover);
            	mCoverImage.setVisibility(View.VISIBLE);
                return true;
            }
        });
	}
	private Drawable getCoverDrawable(int width, int height)
	{
		Bitmap cover =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Drawable drawable =new BitmapDrawable(getResources(), cover);
		Canvas canvas =new Canvas(cover);
		Paint paint =new Paint();
		paint.setColor(Color.BLACK);
		// An alpha of 125 out of 255 darkens the picture by about half.
		paint.setAlpha(125);
		canvas.drawRect(0, 0, width, height, paint);
		
		// With SRC_IN the result is the source color at the destination's coverage, and this
		// source has alpha 0, so the circle comes out fully transparent. The radius is half the
		// view width, so the circle touches both side edges: for a 300x500 view r=150, cx=150,
		// cy=250, and the vertical drag limits are 100 and 400.
		paint.setAlpha(0);
		float r =width/2f;
		float cx =r;
		float cy =height/2f;
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawCircle(cx, cy, r,paint);
		setDragLimitTop((int) (cy-r));
		setDragLimitBottom((int) (cy+r));
		drawable.draw(canvas);
		
		mCropCenterX =cx;
		mCropCenterY =cy;
		mCropRadius =r;
		return drawable;
	}
	
	public Bitmap getPic() {
		Drawable originPic = mImageView.getDrawable();
		Matrix changeMatrix = mImageView.getImageMatrix();
		Bitmap originBit = ImageUtil.getBitmap(originPic);
		ImageState state = new ImageState();
		getPicStateFromMatrix(changeMatrix, state);

		// The fraction of the displayed image above the circle's top edge, clamped so that the
		// circle's span still fits below it.
		float topPercent = (mCropCenterY - state.top - mCropRadius) / state.height;
		// Example: image shown 600 tall with its top at -100, circle center y 250 and radius 150
		// gives (250+100-150)/600 = 0.333. The upper bound is 1-300/600 = 0.5, so the value is
		// kept.
		if (topPercent > 1 - mCropRadius * 2 / state.height)
			topPercent = 1 - mCropRadius * 2 / state.height;
		if (topPercent < 0)
			topPercent = 0;

		// Same mapping and clamping on the horizontal axis, measured from the circle's left edge.
		float leftPercent = (mCropCenterX - state.left - mCropRadius) / state.width;
		if (leftPercent > 1 - mCropRadius * 2 / state.width)
			leftPercent = 1 - mCropRadius * 2 / state.width;
		if (leftPercent < 0)
			leftPercent = 0;

		// Circle diameter as a share of the displayed width, capped at 1 when the image is shown
		// narrower than the circle.
		float widthPer = (mCropRadius * 2) / state.width;
		if (widthPer > 1)
			widthPer = 1;

		// Maps the shares onto source-bitmap pixels. The height reuses the width so the crop is
		// square.
		float top = originBit.getHeight() * topPercent;
		float left = originBit.getWidth() * leftPercent;
		float width = originBit.getWidth() * widthPer;
		// widthReal and height are trimmed so the rectangle stays inside the source bitmap; the
		// circle below still uses the untrimmed width.
		float widthReal = width;
		if (left + width > originBit.getWidth())
			widthReal = originBit.getWidth() - left;
		float height = width;
		if (top + height > originBit.getHeight())
			height = originBit.getHeight() - top;

		Bitmap drawPic = Bitmap.createBitmap(originBit, (int) left, (int) top,// 基于原图，取正方形左上角x坐标
				(int) widthReal,
				(int) height);

		// The canvas starts transparent and the circle is drawn with a default opaque paint.
		// SRC_IN then keeps the cropped pixels only inside that circle.
		Bitmap out = Bitmap.createBitmap(drawPic.getWidth(), drawPic.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawARGB(0, 0, 0, 0);
		final Paint paint = new Paint();

		paint.setAntiAlias(true);
		canvas.drawCircle(width / 2, width / 2, width / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(drawPic, 0, 0, paint);
		// The blurred copy is shown in this view, while the bitmap returned below is the unblurred
		// round crop.
		Bitmap drawOut = ImageUtil.blurImageAmeliorate(out);
		
		this.setImageBitmap(drawOut);

		Matrix scal =new Matrix();
		// Example: a 450x450 crop gives factors of 300/450 = 0.667 on each axis.
		float dx =(float)outX/out.getWidth();
		float dy =(float)outY/out.getHeight();
		scal.postScale(dx, dy);
		return Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(),scal, false);
	}
}
