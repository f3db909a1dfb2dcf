/*
 * Extends the pull-to-refresh list so that, when it is built from XML attributes, its pull
 * indicators are this app's own header and footer layouts. It also adds helpers that tell whether
 * either indicator is on screen and that reach the adapter the caller set.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class MyPullToRefreshListView extends PullToRefreshListView {

	public MyPullToRefreshListView(Context context) {
		super(context);
		// Disables over-scroll effects on the inner list; the constructors that take a mode do
		// not.
		getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	public MyPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}
	
	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new PullToRefreshBase.LoadingLayoutGenerator() {
            @Override
            public LoadingLayout genrateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
                LoadingLayout layout = null;
                
                // We have supported both pulling from the Start and the End, so we need to check which is which
                switch (mode) {
                    case PULL_FROM_END:
                        layout = new PicListFooterLayout(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs);
                        layout.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        layout = new PicListHeaderLayout(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs);
                        layout.setVisibility(View.INVISIBLE);
                        break;
                }
                return layout;
            }
        });
		getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	public MyPullToRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public boolean isHeaderShow()
	{
	    return getHeaderLayout().isShown();
	}
	
	public boolean isFooterShow()
	{
	    return getFooterLayout().isShown();
	}
	
	public ListAdapter getDataAdapter()
	{
	    // ListView wraps the set adapter in a HeaderViewListAdapter when it has header or footer
	    // views. The cast assumes that wrapping, and getWrappedAdapter hands back the adapter the
	    // caller set.
	    return ((HeaderViewListAdapter)getRefreshableView().getAdapter())
	            .getWrappedAdapter();
	}
}
