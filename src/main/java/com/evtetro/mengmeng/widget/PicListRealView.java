/*
 * Inflates a pull-to-refresh list, a loading view and two floating buttons, and drives paging and
 * button styling from list and touch events. When the list is pulled, onRefresh decides whether
 * the header was pulled (reload from page 1) or the footer (load the next page). refreshData then
 * stores that page on the adapter before calling the subclass's refreshData(int). Every touch also
 * passes through dispatchTouchEvent to a GestureDetector, whose scroll and fling callbacks tell
 * the style listener whether content moved up or down. When the list goes idle, or two seconds
 * after a downward fling, the buttons are restored using the last direction.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.AbsListViewAdapter;
import com.evtetro.mengmeng.listener.DataChangeListener;

public abstract class PicListRealView extends RelativeLayout implements
        PullToRefreshBase.OnRefreshListener<ListView>, GestureDetector.OnGestureListener,
        AbsListView.OnScrollListener{
    /**
     * Fed every touch event in dispatchTouchEvent; created in initView with this view as its
     * gesture listener.
     */
    private GestureDetector mGestureDetector;
    /**
     * Set only by setAdapter with a non-null adapter; refreshData does nothing while it is still
     * null.
     */
    AbsListViewAdapter<?> mAdapter;
    Context mContext;
    /**
     * Receives the adapter's whole data list each time the adapter reports a data change.
     */
    private DataChangeListener dataChangeListener;
    /**
     * Optional; every call site checks it for null before restyling the two buttons.
     */
    OnButtonStyleChangeListener mButtonStyleChangeListener;
    OnButtonClickListener mButtonClickListener;

    MyPullToRefreshListView mListView;
    ImageButton mRightBtn,mLeftBtn;
    /**
     * Wraps mRightBtn, which is built in code rather than inflated; clicks are handled on this
     * wrapper.
     */
    RightUpRedView mRightBtnWrapper;

    private ListLoadingView mLoadView;
    /**
     * Notified only when a refresh restarts from page 1, just before the subclass loads that page.
     */
    private OnRefreshListener mRefreshListener;


    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }
    public interface OnRefreshListener{
        public void refresh();
    }

    /**
     * Each constructor stores the context before initView, because initView inflates and reads
     * configuration through mContext.
     */
    public PicListRealView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext=context;
        initView();
    }

    public PicListRealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView();
    }
    public PicListRealView(Context context) {
        super(context);
        this.mContext=context;
        initView();
    }
    public void showRed(){
        mRightBtnWrapper.showRed(20);
    }
    public void hideRed(){
        mRightBtnWrapper.hideRed();
    }
    public void showLoadView(){
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.show();
    }
    public void hideLoadView(){
        mLoadView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from every constructor, so generateAdapter runs before any subclass field
     * initializers. The views are looked up before listeners are attached, and the adapter is set
     * last so the list already exists when it receives it.
     */
    public void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.view_pager_page, this);
        mListView=(MyPullToRefreshListView)findViewById(R.id.pull_to_refresh_list);

        // The scroll listener goes on the inner ListView so onScrollStateChanged sees it come to
        // rest.
        mListView.getRefreshableView().setOnScrollListener(this);
        mLoadView=(ListLoadingView)findViewById(R.id.load_view);
        mLeftBtn=(ImageButton)findViewById(R.id.show_pic_new_pic_btn);
        mRightBtnWrapper=(RightUpRedView)findViewById(R.id.show_pic_a_pic_btn);
        mRightBtn=new ImageButton(getContext());
        mRightBtn.setImageResource(R.drawable.r_btn);
        mRightBtn.setBackgroundColor(Color.TRANSPARENT);
        // Made non-clickable so it does not take the tap itself and the wrapper's listener below
        // handles it.
        mRightBtn.setClickable(false);
        mRightBtnWrapper.setRealView(mRightBtn);

        mListView.setOnRefreshListener(this);

        // On a click the style listener runs before the click listener; either may be absent.
        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mButtonStyleChangeListener!=null){
                    mButtonStyleChangeListener.onLeftBtnClickStyleChanged(v);
                }
                if(mButtonClickListener!=null){
                    mButtonClickListener.leftButtonClick(v);
                }
            }
        });

        mRightBtnWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mButtonStyleChangeListener!=null){
                    mButtonStyleChangeListener.onRightBtnClickStyleChanged(v);
                }
                if(mButtonClickListener!=null){
                    mButtonClickListener.rightButtonClick(v);
                }
            }
        });
        // The touch slop is the vertical travel, in pixels, that onScroll and onFling need before
        // they count a move as up or down.
        ViewConfiguration config = ViewConfiguration.get(mContext);
        mTouchSlop = config.getScaledTouchSlop();
        mGestureDetector=new GestureDetector(mContext,this);

        // A null adapter is allowed here; setAdapter can be called later instead.
        AbsListViewAdapter<?> generateAdapter = generateAdapter();
        if(generateAdapter != null){
            setAdapter(generateAdapter);
        }
    }
    public void setLeftBtnImage(int resId){
        mLeftBtn.setImageResource(resId);
    }
    public void setRightBtnImage(int resId){
        ((ImageButton)mRightBtnWrapper.getWrapperView()).setImageResource(resId);
    }

    public OnButtonClickListener getmButtonClickListener() {
        return mButtonClickListener;
    }

    public void setmButtonClickListener(OnButtonClickListener mButtonClickListener) {
        this.mButtonClickListener = mButtonClickListener;
    }

    public OnButtonStyleChangeListener getmButtonStyleChangeListener() {
        return mButtonStyleChangeListener;
    }

    public void setmButtonStyleChangeListener(
            OnButtonStyleChangeListener mButtonStyleChangeListener) {
        this.mButtonStyleChangeListener = mButtonStyleChangeListener;
    }

    public ImageButton getmLeftBtn() {
        return mLeftBtn;
    }

    /**
     * Replaces the reference only; the click listener attached in initView stays on the inflated
     * button.
     */
    public void setmLeftBtn(ImageButton mLeftBtn) {
        this.mLeftBtn = mLeftBtn;
    }

    public MyPullToRefreshListView getmListView() {
        return mListView;
    }

    public void setmListView(MyPullToRefreshListView mListView) {
        this.mListView = mListView;
    }
    /**
     * Header rows are skipped so position counts from the first data row; with one header view,
     * setCuritem(3) selects list row 4.
     */
    public void setCuritem(int position){
        mListView.getRefreshableView().setSelection(mListView.getRefreshableView().getHeaderViewsCount()+position);
    }

    /**
     * A null adapter is ignored and the current one kept. The observer reads mAdapter when a
     * change fires, so it always reports whichever adapter is current at that moment.
     */
    public void setAdapter(AbsListViewAdapter<?> adapter){
        if(adapter!=null){
            mAdapter=adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if(dataChangeListener!=null){
                        dataChangeListener.onChange(mAdapter.getDataList());
                    }
                }
            });
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // If both the header and footer report shown, the footer wins. Header only gives true
        // (page 1); footer only, or neither, gives false (the next page).
        MyPullToRefreshListView myView=(MyPullToRefreshListView)refreshView;
        boolean isRefresh=false;
        if(myView.isHeaderShow()){
            isRefresh=true;
        }
        if(myView.isFooterShow()){
            isRefresh=false;
        }
        refreshData(isRefresh);
    }
    public void setRefreshing(){
        mListView.setRefreshing();
    }

    /**
     * With the adapter on page 3, false stores and loads page 4, while true stores page 1 and
     * notifies mRefreshListener first. The page is stored on the adapter before the subclass call
     * so the subclass can read it there.
     */
    public final void refreshData(boolean isRefresh){
        if(mAdapter!=null){
            int page=mAdapter.getPage();
            if(isRefresh){
                page=1;
                if(mRefreshListener!=null){
                    mRefreshListener.refresh();
                }
            }else{
                page+=1;
            }
            mAdapter.setPage(page);
            refreshData(page);
        }
    }
    public void setmRefreshListener(OnRefreshListener mRefreshListener) {
        this.mRefreshListener = mRefreshListener;
    }
    public View getListView(){
        return mListView;
    }
    /**
     * Without force, data loads only when the adapter's list is null or empty, as on the first
     * display.
     */
    public void refresh(boolean isRefresh,boolean isForce){
        if(isForce){
            refreshData(isRefresh);
        }else{
            if(mAdapter.getDataList()==null||mAdapter.getDataList().size()==0){
                refreshData(isRefresh);
            }
        }
    }
    public AbsListViewAdapter<?> getmAdapter(){
        return mAdapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Zero is the list's idle state. Once the list stops, the buttons are restored using the
        // last direction, and any pending post-fling restore is cancelled by leaving FLING.
        if(scrollState==SCROLL_STATE_IDLE){
            if(mButtonStyleChangeListener!=null){
                mButtonStyleChangeListener.onNoScroll(mLeftBtn,scrollUp);
                mButtonStyleChangeListener.onNoScroll(mRightBtnWrapper,scrollUp);
            }
            this.scrollState=IDLE;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
    /**
     * These are this view's own gesture states, kept apart from the list's SCROLL_STATE constants
     * used in onScrollStateChanged.
     */
    private static final int IDLE = 0;
    private static final int DRAG = 1;
    private static final int FLING = 2;
    /**
     * Written by the gesture callbacks and by the idle callback; the delayed restore checks it to
     * see whether FLING has since been replaced.
     */
    private int scrollState = IDLE;
    /**
     * Reset on each down and after every scroll step, so onScroll measures each step against the
     * previous event, not against the gesture's start.
     */
    private float oldY;
    private int mTouchSlop;

    /**
     * Direction of the last detected move, passed to onNoScroll when the buttons are restored.
     */
    private boolean scrollUp;
    @Override
    public boolean onDown(MotionEvent e) {
        oldY=e.getY();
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
        // Y decreasing means the finger moved up: with a slop of 16, oldY 500 and a new Y of 480
        // give 20 > 16, so the move counts as up. A downward move counts only while the refresh
        // header is hidden.
        if(oldY-e2.getY()>mTouchSlop){
            scrollState=DRAG;
            if(mButtonStyleChangeListener!=null){
                mButtonStyleChangeListener.onScrollUp(mLeftBtn);
                mButtonStyleChangeListener.onScrollUp(mRightBtnWrapper);
            }
            scrollUp=true;
        }else if(e2.getY()-oldY>mTouchSlop&&!this.mListView.isHeaderShow()){
            scrollState=DRAG;
            if(mButtonStyleChangeListener!=null){
                mButtonStyleChangeListener.onScrollDown(mLeftBtn);
                mButtonStyleChangeListener.onScrollDown(mRightBtnWrapper);
            }
            scrollUp=false;
        }
        // Because this is updated on every call, a slow drag whose single steps never exceed the
        // slop triggers neither direction.
        oldY=e2.getY();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Unlike onScroll, this compares the gesture's first and last events. Only a downward
        // fling schedules a restore; after an upward fling the buttons keep their up style until
        // the list goes idle.
        if(e1.getY()-e2.getY()>mTouchSlop){
            scrollState=FLING;
            if(mButtonStyleChangeListener!=null){
                mButtonStyleChangeListener.onScrollUp(mLeftBtn);
                mButtonStyleChangeListener.onScrollUp(mRightBtnWrapper);
            }
            scrollUp=true;
        }else if(e2.getY()-e1.getY()>mTouchSlop&&!this.mListView.isHeaderShow()){
            scrollState=FLING;
            if(mButtonStyleChangeListener!=null){
                mButtonStyleChangeListener.onScrollDown(mLeftBtn);
                mButtonStyleChangeListener.onScrollDown(mRightBtnWrapper);
            }
            scrollUp=false;
            btnBackAfterFling();
        }
        return false;
    }
    /**
     * After 2000 ms the buttons are restored, but only if no later scroll state replaced FLING in
     * the meantime.
     */
    private void btnBackAfterFling(){
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(scrollState==FLING){
                    if(mButtonStyleChangeListener!=null){
                        mButtonStyleChangeListener.onNoScroll(mLeftBtn,scrollUp);
                        mButtonStyleChangeListener.onNoScroll(mRightBtnWrapper,scrollUp);
                    }
                    scrollState=IDLE;
                }
            }
        }, 2000);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children, so it also observes drags the list
        // consumes; its result is ignored and the event is always dispatched as usual.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onNoScroll receives the last direction, so the listener can undo the matching up or down
     * style.
     */
    public static interface OnButtonStyleChangeListener{
        public void onScrollUp(View v);
        public void onScrollDown(View v);
        public void onNoScroll(View v,boolean isUp);
        public void onLeftBtnClickStyleChanged(View v);
        public void onRightBtnClickStyleChanged(View v);
    }
    public static interface OnButtonClickListener{
        public void leftButtonClick(View v);
        public void rightButtonClick(View v);
    }

    /**
     * Called from the constructor through initView, before subclass fields are initialized.
     */
    public abstract AbsListViewAdapter<?> generateAdapter();

    /**
     * Receives the page to load: 1 for a refresh, otherwise one past the adapter's previous page.
     */
    public abstract void refreshData(int page);
}
