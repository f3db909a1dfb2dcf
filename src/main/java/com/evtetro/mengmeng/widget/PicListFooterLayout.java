/*
 * Loading layout for the pull-to-refresh list's footer, built on the library's LoadingLayout, with
 * the refresh arrow as its default image. Only two hooks change what it shows: refreshingImpl
 * swaps the arrow for the progress indicator, and resetImpl swaps it back.
 */
package com.evtetro.mengmeng.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.evtetro.mengmeng.R;

/**
 * Pull-to-refresh footer: shows the arrow while pulling and the progress spinner while loading the
 * next page.
 */
@SuppressLint("ViewConstructor")
public class PicListFooterLayout extends LoadingLayout {

    public PicListFooterLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.refresh_arrow;
    }

    /**
     * This class adds nothing to this hook or to the pull and release hooks below.
     */
    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
    }

    @Override
    protected void pullToRefreshImpl() {
    }

    @Override
    protected void refreshingImpl() {
        // INVISIBLE keeps the arrow's place in the layout while the spinner shows.
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    protected void resetImpl() {
        // The spinner goes GONE, so it takes no space, and then the arrow returns.
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderImage.setVisibility(View.VISIBLE);
    }

}
