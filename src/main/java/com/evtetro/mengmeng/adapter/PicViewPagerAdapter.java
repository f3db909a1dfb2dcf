/*
 * Pages over a fixed list of already-built views: each is added to the pager's container when
 * instantiated and removed when destroyed. The view itself is the page key, so isViewFromObject
 * compares by identity.
 */
package com.evtetro.mengmeng.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evtetro.mengmeng.widget.PicListRealView;

import java.util.List;

/**
 * 主界面的两页(新照片、时光轴)，每页带标题和图标
 */
public class PicViewPagerAdapter extends PagerAdapter {

	/**
	 * titles and icons are indexed by the same position as pages; getCount uses only pages, so a
	 * shorter array throws at that position.
	 */
	private String[] titles;
	private Integer[] icons;
	private List<PicListRealView> pages;

	public PicViewPagerAdapter(String[] titles, Integer[] icons, List<PicListRealView> pages) {
		this.titles = titles;
		this.icons = icons;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	public int getPageIcon(int position) {
		// Unboxes the entry, so a null icon throws NullPointerException.
		return icons[position];
	}
}
