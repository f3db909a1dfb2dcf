/*
 * Base list adapter that holds a growing item list and a page counter. While the list is empty it
 * can show one placeholder row: a loading view until a load has finished, then an empty view.
 * getCount and getView branch on the same two facts, whether the list is empty and whether
 * afterLoading is set, so they agree on whether that single placeholder row exists. afterLoading
 * is only ever set to true, by finishLoading, addDataLast or addDataFirst; nothing here resets it,
 * not even clear. Placeholder views are tagged so that a recycled one is kept away from the
 * subclass's getDataView once data arrives.
 */
package com.evtetro.mengmeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsListViewAdapter<T> extends BaseAdapter {

    // 第一页
    private int page = 1;
    // 数据集合
    protected List<T> dataList = new ArrayList<>();
    // 上下文信息
    protected Context context;
    // 加载数据界面
    private View loadingView;
    // 空数据界面
    private View emptyView;

    // 加载数据结束标志
    private boolean afterLoading;

    /**
     * AbsListViewAdapter构造函数
     * 没有加载布局和空数据界面
     * @param context
     * @param dataList
     */
    public AbsListViewAdapter(Context context, List<T> dataList) {
        this.context = context;
        if (dataList != null) {
            // The caller's list object itself is kept, so changes the caller makes to it show up
            // after notifyDataSetChanged; a null list leaves the fresh empty ArrayList in place.
            this.dataList = dataList;
        }
    }

    /**
     * AbsListViewAdapter构造函数
     * 有加载数据界面和空数据界面
     * @param context
     * @param dataList
     * @param loadingView 加载数据界面
     * @param emptyView 空数据界面
     */
    public AbsListViewAdapter(Context context, List<T> dataList, View loadingView, View emptyView) {
        this(context, dataList);
        this.loadingView = loadingView;
        this.emptyView = emptyView;
    }

    /**
     * AbsListViewAdapter构造函数
     * 有加载数据界面和空数据界面
     * @param context
     * @param dataList
     * @param loadingLayoutID 加载数据界面ID
     * @param emptyLayoutID 空数据界面ID
     */
    public AbsListViewAdapter(Context context, List<T> dataList, int loadingLayoutID, int emptyLayoutID) {
        this(context, dataList);
        // An id of 0 leaves that placeholder null, so getCount reports 0 rows instead of 1 for
        // that state.
        if (loadingLayoutID != 0) {
            loadingView = LayoutInflater.from(context).inflate(loadingLayoutID, null);
        }
        if (emptyLayoutID != 0) {
            emptyView = LayoutInflater.from(context).inflate(emptyLayoutID, null);
        }
    }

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
     * 完成加载数据
     */
    public void finishLoading() {
        afterLoading = true;
        notifyDataSetChanged();
    }

    /**
     * 设置当前页数
     * @param page 当前页数
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * 末尾加载数据
     * @param dataList 新增数据
     */
    public void addDataLast(List dataList) {
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        // The load counts as finished even when the page is null or empty, so an empty list now
        // qualifies for the empty row rather than the loading row.
        afterLoading = true;
        // With a null or empty page no refresh happens here, so a list still showing the loading
        // row keeps it until something else, such as finishLoading, calls notifyDataSetChanged.
        if (dataList != null && !dataList.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * 首位加载数据
     * @param data 新增数据
     */
    public void addDataFirst(T data) {
        dataList.add(0, data);
        afterLoading = true;
        notifyDataSetChanged();
    }

    /**
     * 删除数据
     * @param data 删除的数据
     */
    public void delData(T data) {
        dataList.remove(data);
        notifyDataSetChanged();
    }

    /**
     * 清理数据
     */
    public void clear() {
        // 清理数据
        dataList.clear();
        // 更新数据
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count;
        // Example: empty list, loadingView set, not yet finished gives 1 row (loading); after
        // finishLoading with emptyView null it gives 0 rows.
        if (dataList == null || dataList.isEmpty()) {
            if (loadingView != null && !afterLoading) {
                // 有加载界面
                count = 1;
            } else if (afterLoading && emptyView != null) {
                // 有空数据界面
                count = 1;
            } else {
                // 没有加载界面和空数据界面
                count = 0;
            }
        } else {
            // 有数据
            count = dataList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }
        // Returning null on an empty list keeps a placeholder row at position 0 from reaching
        // get(0) on an empty list.
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return i;
    }

    /**
     * Subclasses declare the view types; the placeholder is not given a type of its own here,
     * which is why getView screens recycled views by tag.
     */
    @Override
    public abstract int getViewTypeCount();

    @Override
    public abstract int getItemViewType(int position);

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View itemView;
        if (dataList == null || dataList.isEmpty()) {
            if (afterLoading) {
                // 加载完毕
                if (emptyView != null) {
                    // The same emptyView instance is handed out on every call; its tag marks it so
                    // it can be recognised later as a recycled view.
                    itemView = view = emptyView;
                    view.setTag("emptylayout");
                    return itemView;
                }
            } else {
                // 加载中
                if (loadingView != null) {
                    itemView = view = loadingView;
                    view.setTag("loadlayout");
                    return itemView;
                }
            }
        } else {
            // 有数据
            if (view != null && ("emptylayout".equals(view.getTag()) || "loadlayout".equals(view.getTag()))) {
                view = null;
            }
        }
        itemView = getDataView(i, view, parent);
        return itemView;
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
        // This reports empty even while getCount counts a placeholder row, so anything that checks
        // isEmpty sees no data rather than one row.
        return dataList == null || dataList.isEmpty();
    }
}
