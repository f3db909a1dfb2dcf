/*
 * Base list adapter with a page counter that, when emptyLayout holds a nonzero layout id, shows
 * one inflated placeholder row while the list is empty. getCount, getItem and getView each branch
 * on emptyLayout being 0 or not, so they agree on whether that row exists. The placeholder is
 * tagged so that a recycled copy is never handed to the subclass's getDataView.
 */
package com.evtetro.mengmeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsPicListViewAdapter<T> extends BaseAdapter {
    // 第一页
    private int page = 1;
    // 数据集合
    protected List<T> dataList = new ArrayList<>();
    // 上下文信息
    protected Context context;
    // 空数据时显示布局
    private int emptyLayout;

    /**
     * 获取数据
     * @return 数据集合
     */
	public List<T> getDataList() {
		return dataList;
	}

    /**
     * 获得当前数据表页数
     * @return 当前页数
     */
	public int getPage() {
		return page;
	}

    /**
     * 设置当前页数
     * @param page 当前页数
     */
	public void setPage(int page) {
		this.page = page;
	}

    /**
     * 加载数据
     * @param list 新增数据
     */
	public void addData(List<T> list) {
		// The list must be non-null; the whole page is appended and the view refreshed even when
		// the page is empty.
		dataList.addAll(list);
		notifyDataSetChanged();
	}

    /**
     * 清理数据
     */
	public void clear() {
	    // 清理数据
		dataList.clear();
	}

    @Override
    public int getCount() {
        // Example: emptyLayout 0 with 3 items gives 3; a nonzero emptyLayout with no items gives 1
        // placeholder row.
        return emptyLayout == 0
				? dataList == null ? 0 : dataList.size()
				: dataList != null && !dataList.isEmpty() ? dataList.size() : 1;
    }

    @Override
    public Object getItem(int i) {
        Object obj = null;
        if (emptyLayout == 0) {
            if (dataList != null) {
                obj = dataList.get(i);
            }
        } else {
            if (dataList != null && !dataList.isEmpty()) {
                obj = dataList.get(i);
            }
        }
		return obj;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public abstract int getViewTypeCount();

    @Override
    public abstract int getItemViewType(int position);

    @Override
    public View getView(int i, View view, ViewGroup parent) {
		if ((dataList == null || dataList.isEmpty()) && emptyLayout != 0) {
			// The placeholder is inflated only when there is no recycled view; a recycled view is
			// returned as it is.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(emptyLayout, null);
				view.setTag("emptyitem");
			}
			return view;
		}
		if (view != null) {
			// A recycled placeholder does not fit a data row, so it is discarded and getDataView
			// builds a new view.
			if ("emptyitem".equals(view.getTag())) {
				view = null;
			}
		}
    	return getDataView(i, view, parent);
    }

    /**
     * 显示数据
     * @param i 序号
     * @param view ListView 的则列空间
     * @param parent
     * @return 当前页的数据
     */
	public abstract View getDataView(int i, View view, ViewGroup parent);

	@Override
	public boolean isEmpty() {
		return dataList == null || dataList.isEmpty();
	}
}
