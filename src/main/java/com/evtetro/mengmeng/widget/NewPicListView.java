/*
 * Shows one child's photo sets as a pull-to-refresh list whose rows are (row type, PsetVO) pairs:
 * an optional message row first, then local sets still uploading, then sets fetched from the
 * server ten per page. refreshData starts each load. On page 1 it fetches the user's likes into
 * GoodKeeper and, alongside, the child's message count, and the likes path always ends in
 * getSetData, which rebuilds or extends the adapter. The loading footer calls onRefresh whenever
 * it is drawn while visible, until an empty page hides it and shows the end footer. Unfinished
 * uploads are queued on PsetJob with updateHandler, which patches the matching row when it gets an
 * UPDATE_DATA message.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtetro.mengmeng.activity.CommentListOnChildActivity_;
import com.evtetro.mengmeng.adapter.AbsListViewAdapter;
import com.evtetro.mengmeng.db.PsetDAO;
import com.evtetro.mengmeng.http.CommentHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.MessageHttpService;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.job.PsetJob;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.GoodKeeper;
import com.evtetro.mengmeng.keeper.PhotoKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.vo.ChildMessageVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewPicListView extends PicListRealView {
    /**
     * Message code that updateHandler acts on; arg1 carries the sid to match and obj the PsetVO to
     * merge into that row.
     */
    public static final int UPDATE_DATA = 1;
    private NewPicListViewLoadingFooter loadingFooter;
    private NewPicListViewNoDataFooter endFooter;

    /**
     * Child whose sets and messages are queried; set it with setChildID before the first refresh,
     * since refreshData and getSetData read it on every call.
     */
    private long childID;
    private PsetDAO psetDAO;
    /**
     * Unfinished sets read from PsetDAO on the last page-1 load; each one was also handed to
     * PsetJob.
     */
    private List<PsetVO> psetVOs;
    /**
     * The message-count row, kept outside the adapter so getSetData can put it back at the top
     * after it clears the adapter on page 1; null when there are no new messages.
     */
    private Pair<Integer, PsetVO> newMsgData = null;
    /**
     * Bound to the looper of the thread that builds the view, so updateData and the toast run on
     * that thread; getSetData hands this handler to PsetJob for every unfinished set.
     */
    Handler updateHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DATA:
                    updateData((long) msg.arg1, (PsetVO) msg.obj);
                    Toast.makeText(mContext, "图集上传成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Clears newMsgData as well as the adapter row; otherwise a later page-1 load would put the
     * row back.
     */
    public void clearMsg() {
        newMsgData = null;
        ((NewPicAdapter) mAdapter).clearMsg();
    }

    public NewPicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewListener();
    }

    public NewPicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewListener();
    }

    public NewPicListView(Context context) {
        super(context);
        initViewListener();
    }

    private void initViewListener() {
        // Pull-to-refresh works only from the top; later pages are requested by the loading footer
        // instead of a pull from the end.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        showLoadView();
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the message row reacts to a tap, opening the comment list for the current
                // child.
                if(view instanceof NewPicListItemView){
                    NewPicListItemView item = (NewPicListItemView) view;
                    if (item.getType() == NewPicListItemView.SHOW_MSG_VIEW) {
                        Intent intent = new Intent(getContext(), CommentListOnChildActivity_.class);
                        // DataTranslator is shared static state, so it is wiped before the current
                        // child is put in it.
                        DataTranslator.clean();
                        DataTranslator.childVO = ChildKeeper.getCurrChildVO();
                        // The row's comment count holds the unread total from queryChildMessage
                        // and is passed on as the "count" extra.
                        intent.putExtra("count", item.getData().getCommentNum());
                        // Clears the stored comment and like counts for this child; clearMsg then
                        // drops the row so a later refresh does not show it again.
                        UserMsgManager.clearCommentAndGood(ChildKeeper.getCurrChildVO().getChid());
                        getContext().startActivity(intent);
                        clearMsg();
                    }
                }
            }
        });

        // onScrollUp hides the view, while onScrollDown, or a stop with upOrDown false, shows it
        // again; each checks isShown first, so repeated scroll events change nothing.
        mButtonStyleChangeListener = new OnButtonStyleChangeListener() {
            @Override
            public void onScrollUp(View v) {
                if (v.isShown()) {
                    // A running animation would keep the view drawn after it is made invisible, so
                    // it is cleared first.
                    v.clearAnimation();
                    v.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrollDown(View v) {
                if (!v.isShown()) {
                    v.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onNoScroll(View v, boolean upOrDown) {
                if (!v.isShown() && !upOrDown) {
                    v.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLeftBtnClickStyleChanged(View view) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRightBtnClickStyleChanged(View v) {
                // Fades from 0.8 to full opacity over 500 ms; setFillBefore applies the 0.8 alpha
                // from the first frame.
                AlphaAnimation aa = new AlphaAnimation(0.8f, 1f);
                aa.setDuration(500);
                aa.setFillBefore(true);
                v.startAnimation(aa);
            }
        };
        psetDAO = new PsetDAO();
        initLoadingFooter();
    }

    /**
     * Adds two footers to the list, both hidden at first. The loading footer asks for more data
     * when it is drawn while visible, and the end footer marks the last page. getSetData switches
     * between them.
     */
    private void initLoadingFooter() {
        loadingFooter = new NewPicListViewLoadingFooter(getContext());
        loadingFooter.setDataListener(new NewPicListViewLoadingFooter.GetDataListener() {
            @Override
            public void getData() {
                // Hands the footer's request to onRefresh with the list view.
                onRefresh(mListView);
            }
        });
        loadingFooter.hide();
        mListView.getRefreshableView().addFooterView(loadingFooter);
        endFooter = new NewPicListViewNoDataFooter(getContext());
        mListView.getRefreshableView().addFooterView(endFooter);
        endFooter.hide();
    }

    public void setChildID(long childID) {
        this.childID = childID;
    }

    @Override
    public View getListView() {
        return mListView;
    }

    /**
     * Merges a finished upload into its row; localID is compared with each row's sid.
     */
    public void updateData(Long localID, PsetVO psetVO) {
        ((NewPicAdapter) mAdapter).updateData(localID, psetVO);
    }

    private void initGoodKeeper(List<Long> list) {
        GoodKeeper.initBySids(list);
    }


    /**
     * Page 1 sends two requests. The first fetches the user's likes, then calls getSetData even
     * after a failure toast; the second fetches the child's unread messages. Other pages go
     * straight to getSetData.
     */
    @Override
    public void refreshData(final int page) {
        if (page == 1) {
            CommentHttpService.queryGoodByUser(UserKeeper.getCurrUserVO().getUid(),
                    new ListCallBackHandler<Long>() {
                        @Override
                        public void onListResult(ResultVO resultVO, List<Long> obj, int total) {
                            if (resultVO.isOk()) {
                                initGoodKeeper(obj);
                                getSetData(page);
                            } else {
                                Toast.makeText(getContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                                getSetData(page);
                            }
                        }
                    });
            // Drops the old message row at once; the callback below adds a fresh one only if the
            // count is above zero.
            newMsgData = null;
            ((NewPicAdapter) mAdapter).clearMsg();
            MessageHttpService.queryChildMessage(UserKeeper.getCurrUserVO().getUid(), childID, 0, 0,
                    new ListCallBackHandler<ChildMessageVO>() {
                        @Override
                        public void onListResult(ResultVO resultVO, List<ChildMessageVO> obj, int total) {
                            if (resultVO.isOk()) {
                                // For example, total 3 makes a PsetVO with commentNum 3, shown at
                                // the top as a SHOW_MSG_VIEW row. Keeping it in newMsgData also
                                // covers a getSetData call that clears the adapter after this
                                // callback, because that call adds newMsgData back.
                                if (total > 0) {
                                    PsetVO msg = new PsetVO();
                                    msg.setCommentNum(total);
                                    newMsgData = new Pair<>(NewPicListItemView.SHOW_MSG_VIEW, msg);
                                    ((NewPicAdapter) mAdapter).addDataFirst(newMsgData);
                                } else {
                                    newMsgData = null;
                                    ((NewPicAdapter) mAdapter).clearMsg();
                                }
                            } else {
                                Toast.makeText(getContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            getSetData(page);
        }
    }

    private void getSetData(final int page) {
        // The offset is (page - 1) * 10 with a limit of 10, so page 3 asks for items 20 to 29.
        PhotoHttpService.queryPset(UserKeeper.getCurrUserVO().getUid(), childID, (page - 1) * 10, 10,
                new ListCallBackHandler<PsetVO>() {
                    @Override
                    public void onListResult(ResultVO result, List<PsetVO> obj, int total) {
                        if (result.isOk()) {
                            hideLoadView();
                            List<Pair<Integer, PsetVO>> dataList = new ArrayList<>();
                            if (obj != null && !obj.isEmpty()) {
                                // use the first photo of a random set as the current photo
                                Random random = new Random();
                                // nextInt(size) yields 0 to size - 1, so pos is always a valid
                                // index; a chosen set with no photos leaves PhotoKeeper unchanged.
                                int pos = random.nextInt(obj.size());
                                List<PhotoVO> photos = obj.get(pos).getPhotos();
                                if (photos != null && !photos.isEmpty()) {
                                    PhotoVO photo = photos.get(0);
                                    FamilyUserVO uservo = obj.get(pos).getUser();
                                    photo.setUser(uservo);
                                    PhotoKeeper.changePhoto(photo);
                                }
                                for (PsetVO pv : obj) {
                                    // The row type comes from NewPicListItemView.getPsetType and
                                    // selects the item layout in getDataView.
                                    Pair<Integer, PsetVO> p = new Pair<>(NewPicListItemView.getPsetType(pv), pv);
                                    dataList.add(p);
                                }
                            }
                            // A first page rebuilds the list in this order: message row, local
                            // unfinished sets, then the fetched sets added further down.
                            if (page == 1) {
                                loadingFooter.show();
                                mAdapter.clear();
                                endFooter.hide();
                                if (newMsgData != null) {
                                    ((NewPicAdapter) mAdapter).addDataFirst(newMsgData);
                                }
                                // The local query uses ChildKeeper's current child, not childID.
                                psetVOs = psetDAO.queryUnfinishPsetVO(UserKeeper.getCurrUserVO().getUid(), ChildKeeper.getCurrChildVO().getChid());
                                List<Pair<Integer, PsetVO>> uploadingData = new ArrayList<>(psetVOs.size());
                                for (PsetVO pv : psetVOs) {
                                    Pair<Integer, PsetVO> p = new Pair<>(NewPicListItemView.getPsetType(pv), pv);
                                    uploadingData.add(p);
                                    // Each unfinished set is handed to PsetJob together with
                                    // updateHandler, every time page 1 loads.
                                    PsetJob.getInstance(updateHandler).add(pv);
                                }
                                mAdapter.addDataLast(uploadingData);
                            }
                            // An empty page stops further loads by hiding the loading footer. The
                            // end footer appears only after page 1, so an empty first page shows
                            // neither footer.
                            if (obj == null || obj.isEmpty()) {
                                loadingFooter.hide();
                                if (page != 1) {
                                    endFooter.show();
                                }
                            }
                            // Lets the loading footer ask again the next time it is drawn while
                            // visible.
                            loadingFooter.resetLoadState();
                            mAdapter.addDataLast(dataList);
                            // Closes the pull header one second after the rows are added.
                            mListView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mListView.onRefreshComplete();
                                }
                            }, 1000);
                        } else {
                            Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                            // The failed page is asked for again once the header has closed.
                            if (page > 1) {
                                mAdapter.setPage(page - 1);
                            }
                            mListView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    loadingFooter.resetLoadState();
                                    mListView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    }

                });
    }

    /**
     * Starts with no data and no loading view, and uses MainPicListEmptyView as the empty view;
     * delData is overridden to remove rows by sid.
     */
    @Override
    public AbsListViewAdapter<Pair<Integer, PsetVO>> generateAdapter() {
        MainPicListEmptyView emptyView = new MainPicListEmptyView(mContext);
        return new NewPicAdapter(mContext, null, null, emptyView) {
            @Override
            public View getDataView(int position, View convertView, ViewGroup parent) {
                return super.getDataView(position, convertView, parent);
            }

            @Override
            public void delData(Pair<Integer, PsetVO> data) {
                // Matches by sid; the type 7 message row has a null sid and never matches.
                if (data == null || data.second == null || dataList == null || dataList.isEmpty()) {
                    return;
                }
                Pair<Integer, PsetVO> toBeDel = null;
                for (Pair<Integer, PsetVO> d : dataList) {
                    if (data.second.getSid().equals(d.second.getSid())) {
                        toBeDel = d;
                        break;
                    }
                }
                if (toBeDel != null) {
                    dataList.remove(toBeDel);
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Adapter over (type, PsetVO) pairs; the first value picks both the list's view type and the
     * NewPicListItemView layout.
     */
    class NewPicAdapter extends AbsListViewAdapter<Pair<Integer, PsetVO>> {

        public NewPicAdapter(Context context, List<Pair<Integer, PsetVO>> dataList, int loadingLayoutID, int emptyLayoutID) {
            super(context, dataList, loadingLayoutID, emptyLayoutID);
        }

        public NewPicAdapter(Context context, List<Pair<Integer, PsetVO>> dataList, View loadingView, View emptyView) {
            super(context, dataList, loadingView, emptyView);
        }

        public NewPicAdapter(Context context, List<Pair<Integer, PsetVO>> dataList) {
            super(context, dataList);
        }

        /**
         * Removes only the first SHOW_MSG_VIEW row it finds; all other rows stay.
         */
        public void clearMsg() {
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            Pair<Integer, PsetVO> toBeDelete = null;
            for (Pair<Integer, PsetVO> d : dataList) {

                if (d.first == NewPicListItemView.SHOW_MSG_VIEW) {
                    toBeDelete = d;
                    break;
                }
            }
            if (toBeDelete != null) {
                dataList.remove(toBeDelete);
                notifyDataSetChanged();
            }
        }

        /**
         * Updates the first row whose sid equals localID in place and stops there; rows with a
         * null sid are skipped.
         */
        public void updateData(Long localID, PsetVO psetVO) {
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            for (Pair<Integer, PsetVO> d : dataList) {
                if (d.second.getSid() != null && d.second.getSid().longValue() == localID.longValue()) {
                    d.second.updateFromNet(psetVO);
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public View getDataView(int position, View convertView, ViewGroup parent) {
            int showType = getItemViewType(position);
            // A new item view is built with the row's type. A recycled view is reused as it is,
            // because the ListView hands back only views of the same type, as declared by
            // getItemViewType and getViewTypeCount.
            if (convertView == null) {
                convertView = new NewPicListItemView(mContext, showType);
            }
            ((NewPicListItemView) convertView).setData(dataList.get(position).second);
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions out of range report type 1; every type returned must be below
            // getViewTypeCount, which is the length of SHOW_PIC_TYPE.
            if (dataList == null || dataList.size() <= position) {
                return 1;
            }
            return dataList.get(position).first;
        }

        @Override
        public int getViewTypeCount() {
            return NewPicListItemView.SHOW_PIC_TYPE.length;
        }
    }
}
