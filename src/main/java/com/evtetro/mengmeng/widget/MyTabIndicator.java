package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evtetro.mengmeng.adapter.PicViewPagerAdapter;

/**
 * A row of tabs (TabIndicatorItem, title and icon from the pager's adapter) for a ViewPager. The
 * indicator is the pager's page listener and passes every callback on to its own listener; a tab
 * click selects its page and the current page's tab is shown selected.
 */
public class MyTabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public MyTabIndicator(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public MyTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Call after the pager's adapter is set.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any page listener already on the pager; other code listens through
		// setOnPageChangeListener on the indicator instead.
		mViewPager.setOnPageChangeListener(this);
		// Calling again rebuilds the tabs from scratch for the new adapter.
		removeAllViews();
		// The adapter must be a PicViewPagerAdapter (else ClassCastException) and must already be
		// set.
		PicViewPagerAdapter adapter = (PicViewPagerAdapter) viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TabIndicatorItem item = new TabIndicatorItem(getContext());
			item.setIndex(i);
			item.setText(String.valueOf(adapter.getPageTitle(i)));
			item.setImage(adapter.getPageIcon(i));
			item.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 gives every tab an equal share of the row.
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the starting page, since no onPageSelected comes for it.
		setCurrentTab(viewPager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only moves the pager; the tab turns selected through onPageSelected.
			mViewPager.setCurrentItem(((TabIndicatorItem) v).getIndex());
		}
	};

	private void setCurrentTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// Child index equals page index, because setViewPager adds only the tabs and in page
			// order.
			getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Tabs are updated before the outer listener hears of the page.
		setCurrentTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
