/*
 * Shows the photos of a list of time groups in one swipeable pager and pages more photos in from
 * the server as the user nears what is loaded. TimePicDataHolder holds every group and the flat
 * list of all loaded photos, and pager positions index into that flat list. The holder is seeded
 * from the static DataTranslator fields, and those fields are written back when the screen is
 * left. The first successful server reply ends the init phase, so the adapter stops reporting zero
 * pages and jumps to the current photo. Each page change then updates the bottom bar and may load
 * the current, previous or next group.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.TimePicDataHolder;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.domain.Age;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.TimePhotoVO;
import com.evtetro.mengmeng.widget.DetailBottomBar;
import com.evtetro.mengmeng.widget.MyViewPager;
import com.evtetro.mengmeng.widget.PicGalleryBottomBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.time_pic_set_detail_activity)
public class CopyOfTimePicSetActivity extends BaseActivity {

    /**
     * Shared by the activity, its listeners and the adapter; every pager position is resolved
     * through it.
     */
    TimePicDataHolder dataHolder;
    /**
     * Page size sent to the server, and the step of the start offset in refreshData.
     */
    int size = 10;

    @ViewById(R.id.time_pic_set_view_pager)
    MyViewPager pager;

    @ViewById(R.id.time_pic_set_bottom_bar)
    DetailBottomBar mBottomBar;
    /**
     * Index of the group opened first, copied from DataTranslator.selectNum and loaded by the
     * first refreshData call.
     */
    int timePhotoIndex;
    List<TimePhotoVO> timePhotosList;

    /**
     * Pager position of a page that was built before its photo arrived; getItemPosition rebuilds
     * that page once and then resets this to -1. Only one such position is remembered at a time.
     */
    int needChangePos;
    /**
     * True until the first successful reply; while true the adapter reports no pages and the next
     * reply sets up the bottom bar.
     */
    private boolean init = true;
    /**
     * Take time of the photo last shown, stored by changeViewAndLoadData; the bottom-bar listener
     * compares an edited photo against it. Stays 0 until a photo has been shown.
     */
    private int curPsetCreateTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves state for the previous screen before the default back handling closes this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinishData();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // When another screen has set needResume, the holder turns DataTranslator.selectNum into a
        // pager position and the pager moves there.
        if (DataTranslator.needResume) {
            pager.setCurrentItem(dataHolder.getPhotoPosInAllPhotosByPosInTimePhoto(DataTranslator.selectNum));
        }
    }

    @Click(2131099955)
    void back() {
        // Same handoff as the hardware back key, followed by an explicit finish.
        setFinishData();
        finish();
    }

    private void setFinishData() {
        // Cleared first so fields left by another screen are not read together with the values set
        // below.
        DataTranslator.clean();
        DataTranslator.needResume = true;
        DataTranslator.timePhotoVOList = dataHolder.getTimePhotos();
        DataTranslator.selectNum = dataHolder.getCurTimePhotoPos();
    }

    @AfterViews
    void initViewPager() {
        // Must run before the listeners and refreshData, which all read dataHolder.
        initOriginData();

        pager.setAdapter(new TimePicAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            public void onPageSelected(int position) {
                changeViewAndLoadData(position);
            }


        });

        // An edit to the shown photo can move it into another group. Its age relative to the
        // child's birth is computed at the old and new take times, and any year, month or day
        // difference relocates it. For example, 1y2m3d before and 1y2m4d after differ in days, so
        // the photo moves.
        mBottomBar.setChangedListener(new DetailBottomBar.DataChangedListener() {

            @Override
            public void change(PhotoVO photoVO) {
                int birth = ChildKeeper.getCurrChildVO().getBirth();
                Age before = DateUtil.getCurAge(birth, curPsetCreateTime);
                Age after = DateUtil.getCurAge(birth, photoVO.getTakeTimeNoNull());
                if (before.getYear() != after.getYear() || before.getMonth() != after.getMonth() || before.getDay() != after.getDay()) {
                    int changePos = pager.getCurrentItem();
                    // Returns the pager position the moved photo now occupies.
                    int newPos = dataHolder.changePhotoLocation(changePos);
                    ((TimePicAdapter) pager.getAdapter()).notifyDataSetChanged();
                    // setCurrentItem to the position already shown fires no onPageSelected, so the
                    // view is refreshed directly here.
                    if (newPos == changePos) {
                        changeViewAndLoadData(changePos);
                    } else {
                        pager.setCurrentItem(newPos);
                    }

                }
            }
        });

        // Requests the first selected group; the pager stays empty until this reply arrives.
        refreshData(timePhotoIndex);
    }

    private void initOriginData() {
        // Relies on the previous screen having filled DataTranslator before starting this
        // activity.
        timePhotosList = DataTranslator.timePhotoVOList;
        timePhotoIndex = DataTranslator.selectNum;

        dataHolder = new TimePicDataHolder();
        dataHolder.initData(timePhotosList);
        dataHolder.setTimePos(timePhotoIndex);
        dataHolder.setPageSize(size);
    }

    private void changeViewAndLoadData(int position) {
        PhotoVO photo = dataHolder.getPhotoInAllPhoto(position);
        // Index of the photo within its own group. For example, the third photo of a group of 25
        // shows "3/25".
        int pageIndex = dataHolder.getPhotoPosInTimePhoto(position);
        // The needLoad checks below take no argument, so the current index is recorded in the
        // holder first.
        dataHolder.setPhotoIndexInAll(position);
        // A null photo means the page is not loaded yet; the pset and take time from the last
        // shown photo are kept.
        if (photo != null) {
            mBottomBar.setPsetVO(photo.getPset());
            curPsetCreateTime = photo.getTakeTimeNoNull();
        }
        mBottomBar.setPhotoVO(photo);
        mBottomBar.setPage((pageIndex + 1) + "/" + dataHolder.getCurTimePhoto().getNum());

        // The three checks are independent, so one page change can start up to three requests.
        if (dataHolder.needLoadTimePhoto()) {// load current data
            refreshData(dataHolder.getCurTimePhotoPos());
        }
        if (dataHolder.needLoadBefore()) {// load pre data
            refreshData(dataHolder.getCurTimePhotoPos() - 1);
        }
        if (dataHolder.needLoadAfter()) {// load next data
            refreshData(dataHolder.getCurTimePhotoPos() + 1);
        }
    }

    private void refreshData(int timePhotoPos) {
        Long chid = ChildKeeper.getCurrChildVO().getChid();
        final int page = dataHolder.getRefreshPage(timePhotoPos);
        // Converts the 1-based page into an offset. For example, page 3 with size 10 gives start
        // 20 and asks for photos 20–29.
        int start = (page - 1) * size;

        PhotoHttpService.queryPhotoByTimePhoto(UserKeeper.getCurrUserVO().getUid(), chid, dataHolder.getTimePhotoByPos(timePhotoPos).getTid(), start, size,
                new ListCallBackHandler<PhotoVO>() {

                    @Override
                    public void onListResult(ResultVO resultVO, List<PhotoVO> obj, int total) {
                        if (resultVO.isOk()) {
                            // A first-page reply replaces whatever the group held, so a reload
                            // does not append duplicates.
                            if (page == 1) {
                                ((TimePicAdapter) pager.getAdapter()).clearTimePhoto(timePhotoPos);
                            }
                            boolean needSetItem = false;
                            // Only the first reply takes this branch; it fills the bottom bar from
                            // the first returned photo.
                            if (init) {
                                needSetItem = true;
                                init = false;
                                mBottomBar.setPsetVO(obj.get(0).getPset());
                                mBottomBar.setPage("1/" + dataHolder.getCurTimePhoto().getNum());

                                mBottomBar.setPhotoVO(obj.get(0));
                            }
                            // Stored after init is cleared, so the notify below reports the real
                            // photo count instead of 0.
                            dataHolder.initPhoto(timePhotoPos, page, obj);
                            ((TimePicAdapter) pager.getAdapter()).notifyDataSetChanged();

                            if (needSetItem) {
                                int pos = dataHolder.getCurPhotoIndex();
                                // Moving the pager to 0 while it already sits at 0 fires no page
                                // event, so position 0 is shown by a direct call.
                                if (pos != 0) {
                                    pager.setCurrentItem(dataHolder.getCurPhotoIndex());
                                } else {// if index not change
                                    changeViewAndLoadData(0);
                                }
                            }
                        } else {
                            // On failure the server message is shown and the holder is left
                            // unchanged.
                            Toast.makeText(getApplicationContext(),
                                    resultVO.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    class TimePicAdapter extends PagerAdapter {

        /**
         * Shared by every page: set on touch-down and compared on touch-up.
         */
        private float startY;

        @Override
        public int getCount() {
            // Zero pages until the first reply so the pager never asks for positions the holder
            // cannot resolve.
            return init ? 0 : dataHolder.getTotalPhotoCount();
        }

        public void clearTimePhoto(int timePhotoIndex) {
            dataHolder.clearTimePhoto(timePhotoIndex);
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new page view is inflated on every call; views are never reused.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_pic_set_detail_page_layout, null);
            ImageView img = (ImageView) view.findViewById(R.id.time_pic_set_detail_page_image);
            final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar1);

            img.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for every event, including down, keeps the rest of the
                    // gesture coming to this listener.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float endY = event.getY();
                        // A vertical drag beyond the slop is not treated as a tap.
                        if (Math.abs(endY - startY) > MengmengConstant.getSlop()) {
                            return false;
                        }
                        // The tag holds the pager position set below; the gallery receives the
                        // photo's index within its group.
                        int pagerPos = (Integer) v.getTag();
                        Intent i = new Intent(getApplicationContext(), PicGalleryActivity_.class);
                        i.putExtra("SelectNum", dataHolder.getPhotoPosInTimePhoto(pagerPos));
                        DataTranslator.clean();
                        // Only the current group's photos are handed to the gallery.
                        DataTranslator.photos = dataHolder.getCurTimePhotoPhotos();
                        startActivity(i);
                    }
                    return true;
                }
            });
            img.setTag(position);
            PhotoVO data = dataHolder.getPhotoInAllPhoto(position);
            // No photo yet: the page stays a placeholder and its position is remembered for
            // rebuilding.
            if (data != null) {

                ImageLoader.getInstance().displayImage(data.getUrl(), img, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The spinner is hidden only on success; failed or cancelled loads leave
                        // it visible.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

                TextView desc = (TextView) view.findViewById(R.id.time_pic_set_detail_desc);
                String content = null;
                if (data.getPset() != null) {
                    content = data.getPset().getSummary();
                }
                // An empty or missing summary hides the text but keeps its space, because
                // INVISIBLE is used and not GONE.
                if (content == null || "".equals(content)) {
                    desc.setVisibility(View.INVISIBLE);
                } else {
                    desc.setVisibility(View.VISIBLE);
                }
                if (content == null) {
                    content = "";
                }
                desc.setText(content);

                PicGalleryBottomBar bottomBar = (PicGalleryBottomBar) view.findViewById(R.id.time_pic_set_detail_bottom_bar);
                bottomBar.setType(PicGalleryBottomBar.TIME_SET_DETAIL);
                bottomBar.setData(data, data.getPset());
            } else {
                needChangePos = position;
            }
            // Read back by getItemPosition to decide whether this page must be rebuilt.
            view.setTag(position);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            View v = (View) object;

            // POSITION_NONE makes the pager destroy and re-instantiate the page with current
            // holder data; other pages are kept.
            if (v.getTag() instanceof Integer) {
                if ((Integer) v.getTag() == needChangePos) {
                    needChangePos = -1;
                    return POSITION_NONE;
                }
                if (dataHolder.photoHasChangedInAllPhotos((Integer) v.getTag())) {
                    return POSITION_NONE;
                }
            }
            return POSITION_UNCHANGED;
        }

    }
}
