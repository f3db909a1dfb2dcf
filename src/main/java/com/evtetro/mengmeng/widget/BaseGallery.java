/*
 * Lays a header view and a one-screen-wide ViewPager side by side in a horizontal scroll strip, so
 * the user swipes from the header into paged data items and back. setmHeaderView must come before
 * setDataAdapter, which sizes the strip and builds the pager from the data Adapter. Inside the
 * pager, the gesture velocity and the strip's scroll position decide whether the pager or this
 * scroll view takes the touch. On release this view snaps to the header (scrollX 0) or to the
 * pager (scrollX mHeaderWidth), and page changes reach the external listener with the header
 * counted as position 0.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;

/**
 * 使用ViewPager实现的广场用控件
 * 未实现item复用
 * 带有HeaderView自定义
 * 未实现回环查看
 * 
 * 
 * 初始化内部构建ViewPager中的PageAdapte和OnPageChangeListener
 * 
 * 继承ViewPager类对设置子控件的横向滑动能力
 */
public class BaseGallery extends HorizontalScrollView {

	/**
	 * 阅读等自定义的头控件
	 */
	private View mHeaderView;
	
	/**
	 * 实际显示的容器
	 */
	protected LinearLayout mLinearLayout;

	/**
	 * 控件所在页面ViewPager
	 */
	private ViewPager mPager;
	/**
	 * 非HeaderView数据的适配器
	 */
	private Adapter dataAdapter;
	/**
	 * 用于控制外部Listerner中暴露的offsetpositon偏移
	 */
	private boolean isInHeader = true;
	/**
	 * Item count read once in setDataAdapter; the pager adapter reports this value, so later
	 * changes in the data Adapter's count stay unseen until setDataAdapter runs again.
	 */
	private int dataCount;
	/**
	 * Header width in pixels, taken from the header's layout params; it is both the pager's offset
	 * in the strip and the scrollX at which the pager fills the view.
	 */
	private int mHeaderWidth;
	private int mWidth;
	private int curIndex = 0;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	private ScrollBackRunnable mScrollRunnable;
	private int mScreenWidth;
	private boolean hasAddPager;

	public ViewPager getmPager() {
		return mPager;
	}

	public BaseGallery(Context context) {
		super(context);
		init(context);
	}

	public BaseGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater.from(context).inflate(R.layout.my_gallery_view, this);
		this.setHorizontalScrollBarEnabled(false);
		mLinearLayout = (LinearLayout) findViewById(R.id.gallery_linear_view);
		
		ViewTreeObserver vto = this.getViewTreeObserver();
		// Removes itself on the first call, so the width is read once, after layout has given this
		// view a size.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				mWidth = getWidth();
				return true;
			}
		});
		
		mScreenWidth = MengmengConstant.getmScreen().getScreenWidth();
	}

	
	public View getmHeaderView() {
		return mHeaderView;
	}

	public void setmHeaderView(View mHeaderView) {
		
		if(dataAdapter !=null)
		{
			throw new IllegalStateException("can't add header after setAdapter");
		}
		
		this.mHeaderView = mHeaderView;
		// The header needs layout params with a pixel width here, since this value feeds the strip
		// width and every snap position.
		mHeaderWidth = mHeaderView.getLayoutParams().width;
		mLinearLayout.addView(mHeaderView);
	}

	
	public Adapter getDataAdapter() {
		return dataAdapter;
	}

	public void setDataAdapter(Adapter dataAdapter) {
		this.dataAdapter = dataAdapter;
		// A null or empty adapter is still stored, which blocks later header changes, but no pager
		// is built; dataCount keeps its old value when the adapter is null.
		if(dataAdapter ==null 
				|| 0==(dataCount=dataAdapter.getCount())){
			return;
		}
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLinearLayout.getLayoutParams();
		// The strip holds the header plus one screen-wide pager, e.g. 300 + 720 = 1020 px, so in a
		// screen-wide gallery the scroll range runs from 0 to the header width.
		lp.width =mHeaderWidth + mScreenWidth;
		mLinearLayout.setLayoutParams(lp);
		
		initAndAddPager();
		requestLayout();
	}
	
	private void initAndAddPager()
	{
		
		
		// Each page view is tagged with its position; getItemPosition answers POSITION_NONE only
		// for the current page's view, so notifyDataSetChanged rebuilds just that page.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public int getItemPosition(Object object) {
				if (null==((View) object ).getTag())
				{
					return POSITION_UNCHANGED;
				}
				if (mPager.getCurrentItem() == ((Integer)((View) object).getTag()).intValue())
				{
					return POSITION_NONE;
				}

				return POSITION_UNCHANGED;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View picView = dataAdapter.getView(position, null, BaseGallery.this);
				picView.setTag(position);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				container.addView(picView, lp);
				return picView;
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return dataCount;
			}
		};
		
		if(!hasAddPager)
		{
			hasAddPager = true;
			mPager = new ViewPager(getContext())
			{
				@Override
				public boolean dispatchTouchEvent(MotionEvent ev) {
					addToTracker(ev);
					boolean des = super.dispatchTouchEvent(ev);
					float scrollX = BaseGallery.this.getScrollX();
					if(des)
					{
						// Once the strip shows the pager fully, a rightward move on the first page
						// hands the gesture back to this scroll view so it can reveal the header;
						// any other move stops the parent from intercepting so the pager keeps
						// paging.
						if(scrollX>=mHeaderWidth)
						{
							tracker.computeCurrentVelocity(1000);
							float floatXVelocity = tracker.getXVelocity();
							// The samples are kept for the whole gesture, so the velocity spans its moves.
							if (ev.getAction() != MotionEvent.ACTION_MOVE) releaseTracker();
							if(0==mPager.getCurrentItem() && floatXVelocity>0)
							{
								requestDisallowInterceptTouchEvent(false);
								return false;
							}else{
								requestDisallowInterceptTouchEvent(true);	
							}	
						}
					}else{
						requestDisallowInterceptTouchEvent(false);
					}
					
					// The event is also fed straight to the pager's onTouchEvent before the
					// dispatch result is returned; the hand-back branch above returns before this.
					super.onTouchEvent(ev);
					return des;
				}
			};
			
			LinearLayout.LayoutParams pagerlp = new LinearLayout.LayoutParams(
					mScreenWidth,
					LayoutParams.MATCH_PARENT);
			mLinearLayout.addView(mPager,pagerlp);
		}
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With a header, positions shift by one so the index and the listener count the
				// header as 0.
				curIndex = mHeaderView!=null ? position + 1 : position;
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageSelected(curIndex);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/*****************
	 * ViewPager与手势的处理
	 *******************/
	/**
	 * 回弹至头控件或数据
	 */
	private void scrollBack2Head(boolean is2Head)
	{
		// Reports 0 or 1 to the listener only when the side changes; isInHeader starts true, so a
		// first snap to the header reports nothing, and curIndex is left untouched either way.
		if(is2Head)
		{
			scrollBackTo(0, 0);
			if(!isInHeader)
			{
				isInHeader = true;
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageSelected(0);
				}
			}
		}else{
			scrollBackTo(mHeaderWidth, 0);
			if(isInHeader)
			{
				isInHeader = false;
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageSelected(1);
				}
			}
		}
		
	}
	private VelocityTracker tracker;
	private void addToTracker(MotionEvent event)
	{
		if(tracker ==null)
		{
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(event);
	}
	private void releaseTracker()
	{
		if(tracker!=null)
		{
			tracker.clear();
			tracker.recycle();
			tracker =null;
		}
	}

	/*************
	 * 设置监听
	 *************/
	
	public ViewPager.OnPageChangeListener getmPageChangeListener() {
		return mPageChangeListener;
	}

	public void setmPageChangeListener(
			ViewPager.OnPageChangeListener mPageChangeListener) {
		this.mPageChangeListener = mPageChangeListener;
	}

	/********************************
	 * 方法重载与回调 *
	 ********************************/
	/**
	 * 当前item的位置
	 */
	public int getCurIndex() {
		return curIndex;
	}

	public int getCurDataIndex() {
		// With a header, pager page 2 is reported as curIndex 3, so this returns data index 2.
		return mHeaderView==null?curIndex:curIndex - 1;
	}

	/********************************
	 * 事件方法 *
	 ********************************/

	/**
	 * 通过post平滑滚动到指定位置
	 */
	private void scrollBackTo(int x, int y) {

		// One runnable is reused, so a call made before an earlier post runs changes the
		// coordinates that the pending post will scroll to.
		if (mScrollRunnable == null) {
			mScrollRunnable = new ScrollBackRunnable(x, y);
		} else {
			mScrollRunnable.setX(x);
			mScrollRunnable.setY(y);
		}
		this.post(mScrollRunnable);
	}

	/**
	 * @Description: smoothScrollTo的runnable
	 * 
	 */
	class ScrollBackRunnable implements Runnable {

		/**
		 * @Fields x
		 */
		private int x;
		/**
		 * @Fields y
		 */
		private int y;

		public ScrollBackRunnable(int x, int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * @return the x
		 */
		public int getX() {
			return x;
		}

		/**
		 * @param x
		 *            the x to set
		 */
		public void setX(int x) {
			this.x = x;
		}

		/**
		 * @return the y
		 */
		public int getY() {
			return y;
		}

		/**
		 * @param y
		 *            the y to set
		 */
		public void setY(int y) {
			this.y = y;
		}

		@Override
		public void run() {
			smoothScrollTo(x, y);
		}
	}

	/**
	 * 获取阅读的HeadHeader宽度
	 */
	public int getmHeaderWidth() {
		return mHeaderWidth;
	}

	/**
	 * 设置阅读的HeadHeader宽度
	 */
	public void setmHeaderWidth(int mHeaderWidth) {
		this.mHeaderWidth = mHeaderWidth;
	}

	/**
	 * 控制回弹
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if(scrollTracker ==null)
		{
			scrollTracker = VelocityTracker.obtain();
		}
		scrollTracker.addMovement(ev);
		
		// On release, velocity in px/s picks the side: faster than 300 leftward goes to the pager,
		// and faster than 300 rightward on the first page goes to the header; otherwise a strip
		// left between the two snaps by distance.
		if (ev.getAction() == MotionEvent.ACTION_UP && mPager!=null) {
			
			scrollTracker.computeCurrentVelocity(1000);
			float floatXVelocity = scrollTracker.getXVelocity();
			scrollTracker.recycle();
			scrollTracker =null;
			if(floatXVelocity<-300)
			{
				//下一张
				scrollBack2Head(false);
				return true;
			}else{
				float scrollX =getScrollX();
				if(0 ==mPager.getCurrentItem() && floatXVelocity>300)
				{
					scrollBack2Head(true);
					return true;
				}else
				{
					if (scrollX< mHeaderWidth) {
						// Snaps to the header when at least half the view width of header remains
						// visible: with a 600 px header and a 720 px view, scrollX 200 leaves 400
						// ≥ 360 and goes to the header, while scrollX 300 leaves 300 and goes to
						// the pager.
						if (mHeaderWidth - scrollX >= mWidth / 2) {
							scrollBack2Head(true);
						} else {
							scrollBack2Head(false);
						}
						return true;
					} 					
				}
			}
		} 
		// Moves, slow releases with the pager already in full view, and any release before a pager
		// exists all get normal HorizontalScrollView handling.
		return super.onTouchEvent(ev);
	}
	private VelocityTracker scrollTracker;

}
