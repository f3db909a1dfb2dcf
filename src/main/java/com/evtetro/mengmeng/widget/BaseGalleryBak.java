/*
 * Places a header view and data item views at fixed left margins in one wide RelativeLayout inside
 * a screen-wide horizontal scroll view, and snaps between items after each gesture. setDataAdapter
 * sizes the strip, creates at most three data views and spreads them over a slot array, so each
 * view is reused every third slot. Touches run through a GestureDetector: its scroll callback
 * drives ordinary scrolling, and a fling records the target slot in backToIndex. The release in
 * onTouchEvent then calls scrollBackToChild, which rebinds and moves views, smooth-scrolls and
 * notifies the listener.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;

/**
 * 基于HorizontalScrollView的广场控件
 * 
 * 内部为RelativeLayout，通过leftMargin定位子View，
 * 最多创建3个数据View循环使用
 * 
 * 拦截点击事件，由GestureDetector捕捉快滑，
 * 抬起时按滑动速度与距离回弹至相应item
 * 
 * 不支持回环查看
 */
public class BaseGalleryBak extends HorizontalScrollView implements GestureDetector.OnGestureListener {

	/**
	 * 阅读等自定义的头控件
	 */
	private View mHeaderView;
	/**
	 * 非HeaderView数据的适配器
	 */
	private Adapter dataAdapter;
	
	/**
	 * 实际显示的容器
	 */
	protected RelativeLayout mLinearLayout;
	
	/**
	 * 点击扑捉类
	 */
	private GestureDetector mGestureDetector;
	/**
	 * 点击时候按下的MotionEvent，长按和滑动得到的为null
	 * 所以由dispatchTouchEvent进行捕捉
	 */
	private MotionEvent mLastDownEvent;
	//记录View
	private View[] dataView = {};
	
	/**
	 * Slot currently shown, with the header as slot 0 when there is one.
	 */
	private int curIndex = 0;
	private int childCount = 0;
	private int slop;
	/**
	 * Slot to snap to on the next release; a fling sets it one slot away from curIndex, and each
	 * snap resets it.
	 */
	private int backToIndex;
	/**
	 * Minimum fling speed in px/s, compared with the absolute horizontal velocity.
	 */
	private int minVelocity = 500;
	/**
	 * scrollEvent 中ScrollX的临时变量
	 */
	private int mScrollX = 0;
	
	private ViewPager.OnPageChangeListener mPageChangeListener;
	private ScrollBackRunnable mScrollRunnable;
	private int mWidth;
	private int mHeaderWidth;
	private int mScreenWidth;
	
	public BaseGalleryBak(Context context) {
		super(context);
		init(context);
	}

	public BaseGalleryBak(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BaseGalleryBak(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, this);
		LayoutInflater.from(context).inflate(R.layout.my_gallery_view_bak, this);
		this.setHorizontalScrollBarEnabled(false);
		ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				mWidth = getWidth();
				return true;
			}
		});
		mScreenWidth = MengmengConstant.getmScreen().getScreenWidth();
		mLinearLayout = (RelativeLayout) findViewById(R.id.gallery_linear_view);
		ViewConfiguration config = ViewConfiguration.get(context);
		slop = config.getScaledTouchSlop();
		
	}

	public View getmHeaderView() {
		return mHeaderView;
	}

	public void setmHeaderView(View mHeaderView) {
		if(dataAdapter!=null)
		{
			throw new IllegalStateException("can't add header after setAdapter");
		}
		this.mHeaderView = mHeaderView;
		mHeaderWidth = mHeaderView.getLayoutParams().width;
		mLinearLayout.addView(mHeaderView);
	}

	private boolean hasHeader(){
		return mHeaderView!=null;
	}
	
	public Adapter getDataAdapter() {
		return dataAdapter;
	}

	public void setDataAdapter(Adapter dataAdapter) {
		this.dataAdapter = dataAdapter;
		if (null == dataAdapter) {
			return;
		}

		int dataCount = dataAdapter.getCount();

		if (0 == dataCount) {
			return;
		}

		ViewGroup.LayoutParams lp = mLinearLayout.getLayoutParams();
		// The strip covers the header plus one screen per item, e.g. 0 + 720 × 5 = 3600 px with no
		// header and five items.
		lp.width = mHeaderWidth + mScreenWidth * dataCount;
		mLinearLayout.setLayoutParams(lp);
		mLinearLayout.setMinimumWidth(mHeaderWidth + mScreenWidth * dataCount);

		// The scroll view itself stays one screen wide, so the strip has a range to scroll over.
		ViewGroup.LayoutParams olp = this.getLayoutParams();
		olp.width = mScreenWidth;
		this.setLayoutParams(olp);
		
		// Slot i of dataView maps to data item i, shifted by one when slot 0 holds the header.
		childCount = mHeaderView==null?dataCount:dataCount+1;
		dataView = new View[childCount];
		
		int position = 0;
		if(mHeaderView !=null)
		{
			dataView[0] = mHeaderView;
			position ++;
		}
		
		final int viewCount = 3;
		// Only the first three items get views up front, and each view is written into every third
		// slot from its own; with a header and five items the slots read header, v0, v1, v2, v0,
		// v1.
		for (int i = 0; i < (dataCount > viewCount ? viewCount : dataCount); i++) {
			View picView = dataAdapter.getView(i, null, mLinearLayout);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) picView
					.getLayoutParams();
			if (null == rlp) {
				rlp = new RelativeLayout.LayoutParams(mScreenWidth,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			// Each view starts at its own item's position to the right of the header.
			rlp.leftMargin = mHeaderWidth + mScreenWidth * i;
			mLinearLayout.addView(picView, rlp);
			for(int j=i+position;j<dataView.length;)
			{
				dataView[j] = picView;
				j+=viewCount;
			}
		}

		requestLayout();
	}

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
	 * 显示指定item
	 * @param position
	 */
	public void setShowView(int position) {
		scrollBackToChild(position);
	}
	
	/**
	 * 滚动回指定的子View，并更新当前位置
	 */
	private void scrollBackToChild(int index)
	{
		// An out-of-range target, such as a fling past either end, only resets backToIndex and
		// leaves the position unchanged.
		if(index <0 || index >= childCount)
		{
			backToIndex =curIndex;
			return;
		}
			
		View toView = dataView[index];
		// A slot's place follows from its index: a reused view may still sit at another slot,
		// and is then bound to this slot's item and moved here.
		int dataIndex = hasHeader() ? index - 1 : index;
		int viewLeft = dataIndex < 0 ? 0 : mHeaderWidth + mScreenWidth * dataIndex;
		if (dataIndex >= 0 && ((RelativeLayout.LayoutParams) toView.getLayoutParams()).leftMargin != viewLeft) {
			toView = dataAdapter.getView(dataIndex, toView, mLinearLayout);
			((RelativeLayout.LayoutParams) toView.getLayoutParams()).leftMargin = viewLeft;
			toView.requestLayout();
		}
		boolean isMove = false;
		boolean left = false;
		
		mScrollX = getScrollX();
		// A release on the current slot snaps to a neighbour once the strip has moved more than
		// half the view width: with a 720 px view, no header and curIndex 1 at 720, scrollX 1100
		// gives 1100 − 360 = 740 > 720, so slot 2 is chosen.
		if(index ==curIndex)
		{
			if(mScrollX ==viewLeft)
			{
				return ;
			}else if(mScrollX - mWidth/2 >viewLeft){
				//开始到进入完整图
				index ++;
				viewLeft = dataView[index].getLeft();
			}else if(mScrollX + mWidth/2 < viewLeft){
				//完整图到移出
				index --;
				viewLeft = dataView[index].getLeft();
			}
			
		}
		
		if(index > curIndex)
		{
			//下一条
			isMove = true;
			left = false;
		}else if (index < curIndex)
		{
			//上一条
			isMove = true;
			left = true;
		}
		// curIndex and backToIndex both move to the chosen slot, so a later release without a
		// fling snaps back to it.
		curIndex = index;
		backToIndex = index;
		
		scrollBackTo(viewLeft, 0);
		if(isMove)
		{
			// Only a real change of slot prepares the next neighbour view and reports the slot to
			// the listener, counting the header as 0.
			moveDataViewByCurrentPosition(left);
			if (mPageChangeListener != null && index >=0) {
				mPageChangeListener.onPageSelected(index);
			}
		}
		
	}

	/**
	 * 当前item的位置
	 */
	public int getCurIndex() {
		return curIndex;
	}
	
	public int getCurDataIndex() {
		return mHeaderView==null?curIndex:curIndex - 1;
	}
	
	/********************************
	 * 事件方法 *
	 ********************************/
	
	/**
	 * 通过post平滑滚动到指定位置
	 */
	private void scrollBackTo(int x, int y) {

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
	 * @Description: 把复用的数据View移到当前item相邻的位置并重新绑定数据
	 * 
	 * @param left
	 */
	private void moveDataViewByCurrentPosition(boolean left) {
		// Three views cycle over the slots, so the slots just before and after curIndex hold views
		// other than the one on screen, and rebinding one of them leaves the visible item alone.
		int dataIndex = hasHeader()?curIndex-1:curIndex;
		// Nothing moves while the header is shown.
		if(dataIndex<0)
		{
			return;
		}
		if(left)
		{
			// Runs only when an earlier data item exists, so the header slot is never rebound.
			if(dataIndex >0 &&!(hasHeader() && 0 == curIndex-1) && curIndex-1 >=0)
			{
				//移到上一个位置，上一个为头不移动
				View moveView =  dataView[curIndex - 1];
				moveView = dataAdapter.getView(dataIndex -1, moveView, mLinearLayout);
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) moveView.getLayoutParams();
				rlp.leftMargin = mHeaderWidth + (dataIndex -1 ) * mScreenWidth;
				moveView.setLayoutParams(rlp);
			}
			else 
			{
				return;
			}
			
		}else{
			// Runs only when a following slot exists; its view is rebound to the next item and
			// placed one screen further right.
			if(dataIndex < dataAdapter.getCount() && curIndex+1 <=dataView.length-1)
			{
				//移到下一个位置
				View moveView =  dataView[curIndex + 1];
				moveView = dataAdapter.getView(dataIndex + 1, moveView, mLinearLayout);
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) moveView.getLayoutParams();
				rlp.leftMargin = mHeaderWidth + (dataIndex + 1 ) * mScreenWidth;
				moveView.setLayoutParams(rlp);	
			}else{
				return;
			}
		}
		requestLayout();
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
	 * 扑捉事件控制
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A copy of every down event is kept, because onFling can be handed a null start event.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			mLastDownEvent = MotionEvent.obtain(event);
		}
		
		return super.dispatchTouchEvent(event);
	}
	/**
	 * 控制回弹
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (null != mGestureDetector) {
			// The detector sees the event first, so on a release its fling callback has already
			// set backToIndex before the snap below reads it.
			mGestureDetector.onTouchEvent(ev);
		}
		
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			//执行move
			scrollBackToChild(backToIndex);
		}
		// Returning true keeps the whole gesture here; the scroll view's own dragging is fed only
		// from onScroll.
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Passes the current move event to HorizontalScrollView, so the strip follows the finger
		// between snaps.
		return super.onTouchEvent(e2);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * 快滑时记录抬起后要回弹到的item
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (null == e1) {
			e1 = mLastDownEvent;
		}
		// A fling counts only if the finger travels more than the touch slop and the horizontal
		// speed exceeds minVelocity: with a 16 px slop, moving from x 500 to x 300 at 800 px/s
		// selects the next slot.
		if (e1.getX() - e2.getX() > slop && Math.abs(velocityX) > minVelocity) {
			//下一条
			backToIndex = curIndex + 1;
		} else if (e2.getX() - e1.getX() > slop && Math.abs(velocityX) > minVelocity) {
			//上一条
			backToIndex = curIndex - 1;
		} else {
			mLastDownEvent.recycle();
			return false;
		}
		return true;
	}
	
}
