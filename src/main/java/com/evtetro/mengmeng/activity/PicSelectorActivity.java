/*
 * Shows the photos of one album grouped by day and lets the user pick up to ten of them.
 * afterViews hands off to background loading: loadData reads the uploaded photo ids and picks a
 * bucket, loadPhotoFrame fetches one (time, count) pair per day, and showPhotoFrame feeds those
 * pairs to ListAdapter on the UI thread. Each day is a group whose inner children are rows of four
 * photos. Each row gets a cached GridAdapter that starts with null placeholders and is filled by a
 * later background query. The shared photos list holds the selection: onChooseImg toggles it, the
 * footer and cell marks mirror it, and the preview and finish buttons pass it on.
 */
package com.evtetro.mengmeng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.db.UserChildPhotoDAO;
import com.evtetro.mengmeng.domain.Bucket;
import com.evtetro.mengmeng.domain.Photo;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.util.ImageUtil;
import com.evtetro.mengmeng.util.PhotoUtil;
import com.evtetro.mengmeng.widget.ImageSelectGridView;
import com.evtetro.mengmeng.widget.PublicHeader;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pset_pic_activity)
public class PicSelectorActivity extends BaseActivity {

    private static final String TAG = ".activity.PicSelectorActivity";
    private static final String defaultDateFormat = "yyyy.MM.dd";

    /**
     * Album to show; when no extra is given, loadData substitutes the first bucket from
     * PhotoUtil.loadBuckets().
     */
    @Extra
    Bucket                      bucket;

    /**
     * Ids of the chosen photos, in the order they were tapped, capped at ten by onChooseImg. The
     * list is read by GridAdapter.getView and sent on to the preview and create screens.
     */
    @Extra
    ArrayList<Integer>          photos;
    @ViewById(R.id.header)
    PublicHeader                publicHeader;
    @ViewById(R.id.pic_selector_listview)
    ExpandableListView          listView;
    ListAdapter                 listAdapter;

    @ViewById(R.id.pic_selector_footer_preview)
    Button                      footerPreviewBtn;

    @ViewById(R.id.pic_selector_footer_finish)
    Button                      footerFinishBtn;

    @ViewById(R.id.pic_selector_footer_num)
    ImageView                   footerNumImage;

    @ViewById(R.id.pic_selector_footer_num_text)
    TextView                    footerNumText;

    /**
     * One pair per day group: first is the group's time in milliseconds, second is how many photos
     * that day has.
     */
    List<Pair<Long, Integer>>   mData;

    /**
     * Ids already uploaded for the current user and child; GridAdapter.getView shows the uploaded
     * mark for these.
     */
    Set<Integer> uploadedPhotos;
    private UserChildPhotoDAO userChildPhotoDAO;

    /**
     * Row adapters cached by ListAdapter.getChildId, so a row that scrolls back into view reuses
     * its loaded photos instead of querying again.
     */
    SparseArray<GridAdapter>    gridAdapters                                 = new SparseArray<GridAdapter>();
    SparseArray<ViewHolder>     viewHolders                                  = new SparseArray<ViewHolder>();
    // 每行显示的照片数
    int                         gridPhotoNum                                 = 4;
    /**
     * Side in pixels of each square thumbnail cell; afterViews replaces this starting value from
     * the screen width.
     */
    int                         width                                        = 160;

	/**
	 * Shared tap handler for every grid cell. The photo id is read from the tag that
	 * GridAdapter.getView set on the cell's image, and the selection is toggled under a lock on
	 * photos.
	 */
	OnClickListener             onChooseImg                                  = new OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(
                                                                                         View v) {
                                                                                     ImageView image = (ImageView) v
                                                                                             .findViewById(R.id.pic_grid_item_img);
                                                                                     ImageView chooseImage = (ImageView) v
                                                                                             .findViewById(R.id.pic_grid_item_choose_confirm);
                                                                                     Integer pid = (Integer) image
                                                                                             .getTag();
                                                                                     // Cells still showing placeholders carry no tag, so
                                                                                     // there is nothing to toggle.
                                                                                     if (pid == null) {
                                                                                         return;
                                                                                     }
                                                                                     synchronized (photos) {
                                                                                         if (photos
                                                                                                 .contains(pid)) {
                                                                                             // pid is an Integer, so remove(Object) is chosen and
                                                                                             // the id value is removed; an int here would call
                                                                                             // remove(int) and drop whatever sits at that index.
                                                                                             photos.remove(pid);
                                                                                             // When the last choice is removed, the footer
                                                                                             // returns to its empty state: both buttons are
                                                                                             // disabled and the count is hidden.
                                                                                             if (photos
                                                                                                     .size() == 0) {
                                                                                                 footerPreviewBtn
                                                                                                         .setEnabled(false);
                                                                                                 footerFinishBtn
                                                                                                         .setEnabled(false);
                                                                                                 footerNumText
                                                                                                         .setText("");
                                                                                                 footerNumImage
                                                                                                         .setVisibility(View.GONE);
                                                                                             } else {
                                                                                                 footerNumText
                                                                                                         .setText(String
                                                                                                                 .valueOf(photos
                                                                                                                         .size()));
                                                                                             }
                                                                                             chooseImage
                                                                                                     .setVisibility(View.GONE);
                                                                                         } else {
                                                                                             // At most ten photos may be chosen; the eleventh tap
                                                                                             // only shows a notice and leaves the list unchanged.
                                                                                             if (photos
                                                                                                     .size() >= 10) {
                                                                                                 new AlertDialog.Builder(
                                                                                                         PicSelectorActivity.this)
                                                                                                         .setMessage(
                                                                                                                 R.string.photo_enough_tip)
                                                                                                         .setNeutralButton(
                                                                                                                 R.string.dialog_neutral_msg,
                                                                                                                 null)
                                                                                                         .show();
                                                                                             } else {
                                                                                                 photos.add(pid);
                                                                                                 chooseImage
                                                                                                         .setVisibility(View.VISIBLE);
                                                                                                 // Called from the click handler, which is already on
                                                                                                 // the UI thread, so the REUSE propagation runs it at
                                                                                                 // once.
                                                                                                 showFooter();
                                                                                             }
                                                                                         }
                                                                                     }
                                                                                 }
                                                                             };

    @AfterViews
    void afterViews() {
        // Four cells per row share the screen width minus 56 pixels; for example, a 1080-pixel
        // screen gives (1080 - 56) / 4 = 256 pixels per cell.
        width = (MengmengConstant.getmScreen().getScreenWidth() - 56) / 4;
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        // Runs on a background thread, so the adapter is empty until showPhotoFrame supplies data.
        loadData();
    }

    @Background
    void loadData() {
        userChildPhotoDAO = new UserChildPhotoDAO();
        // uploadedPhotos must be assigned before loadPhotoFrame gives the adapter any data,
        // because GridAdapter.getView reads it without a null check.
        uploadedPhotos = userChildPhotoDAO.queryAllPids(UserKeeper.getCurrUserVO().getUid(), ChildKeeper.getCurrChildVO().getChid());
        if (bucket == null) {
            List<Bucket> buckets = PhotoUtil.loadBuckets();
            // With no albums on the device, loading stops here and the list stays empty.
            if (buckets.size() == 0) {
                return;
            } else {
                bucket = buckets.get(0);
            }
        }
        // A missing extra becomes an empty selection. An incoming non-empty selection turns the
        // footer on straight away, with its count.
        if (photos == null) {
            photos = new ArrayList<Integer>();
        } else if (!photos.isEmpty()) {
            showFooter();
        }
        loadPhotoFrame(bucket);
    }

    @Background
    void loadPhotoFrame(Bucket bucket) {
        // A null bucket is passed on as a null id to PhotoUtil.loadPhotoFrame.
        mData = PhotoUtil.loadPhotoFrame(bucket == null ? null : bucket.getBucketId());
        showPhotoFrame(bucket);
    }

    @UiThread
    void showPhotoFrame(Bucket bucket) {
        // A bucket's display name titles the header; a null bucket shows the all-photos title
        // instead.
        if (bucket != null) {
            publicHeader.setMiddleText(bucket.getBucketDisplayName());
        } else {
            publicHeader.setMiddleText(R.string.all_photo);
        }
        listAdapter.setmData(mData);
    }

    /**
     * REUSE runs the body directly when the caller is already on the UI thread and posts it there
     * otherwise, as when loadData calls it from a background thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showFooter() {
        footerPreviewBtn.setEnabled(true);
        footerFinishBtn.setEnabled(true);
        footerNumText.setText(String.valueOf(photos.size()));
        footerNumImage.setVisibility(View.VISIBLE);
    }

    @Background
    void loadImage(Photo photo, ImageView imageView) {
        // A stored thumbnail is decoded when one exists; otherwise the full image is read from its
        // content URI and compressed with a size of 160.
        String thumbUri = PhotoUtil.loadThumbnails(photo.getId());
        if (thumbUri != null) {
            displayImage(imageView, ImageUtil.getBitmapFromPath(thumbUri, photo.getPath()));
        } else {
            try {
                displayImage(imageView,
                        ImageUtil.compressBitmap(Uri.parse(photo.getUri()), photo.getPath(), 160));
            } catch (FileNotFoundException e) {
                // If the image file is missing, the error is only logged and the view keeps
                // whatever bitmap it already had.
                e.printStackTrace();
            }
        }
    }

    /**
     * Bitmaps are decoded on a background thread, but the view may only be touched on the UI
     * thread, hence this hop.
     */
    @UiThread
    void displayImage(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Posted with a 100 ms delay, so the expansion happens after the current getGroupView call has
     * returned.
     */
    @UiThread(delay = 100L)
    public void expandGroup(int groupPosition) {
        listView.expandGroup(groupPosition);
    }

    /**
     * Monitor shared by lock(), unlock() and queryImagesAndDisplay; firstLoad is cleared by
     * lock().
     */
    private Object  lock      = new Object();
    boolean         firstLoad = true;

    /**
     * Blocks the calling thread on the monitor until unlock() is called from another thread.
     * wait() releases the monitor while blocked, so row queries can still enter it meanwhile.
     */
    public void lock() {
        firstLoad = false;
        synchronized (lock) {
            try {
                lock.wait();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes every thread parked in lock().
     */
    public void unlock() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Background
    void queryImagesAndDisplay(GridAdapter gridAdapter, int groupPosition,
            int childPosition) {
        // Holding the monitor makes row queries run one at a time.
        synchronized (lock) {
            long dateTaken = listAdapter.getGroup(groupPosition).first;
            // A row's photos are fetched by day and page; for example, childPosition 3 skips (3 -
            // 1) * 4 = 8 photos and takes the next 4. Child 0 is a divider, which is why one is
            // subtracted.
            updateGridData(gridAdapter, PhotoUtil.loadImages(bucket.getBucketId(), dateTaken,
                    (childPosition - 1) * gridPhotoNum, gridPhotoNum));
        }
    }

    /**
     * Swaps the row's placeholders for the loaded photos on the UI thread, which rebinds its
     * cells.
     */
    @UiThread
    void updateGridData(GridAdapter gridAdapter, List<Photo> mData) {
        gridAdapter.setmData(mData);
    }

    @Click(R.id.public_header_back)
    void onBack() {
       // The back button in the header starts the album list screen; this activity is not
       // finished.
       Intent intent = new Intent(this, BucketSelectorActivity_.class);
		startActivity(intent);
    }

    @Click(R.id.public_header_cancel)
    void onCancel(){
    	// Cancel in the header acts like the system back key.
    	onBackPressed();
    }

    @Click(R.id.pic_selector_footer_preview)
    void onPreview() {
		Intent intent = new Intent(this, PicPreviewActivity_.class);
		// The keys "photos" and "bucket" match the @Extra field names that receive them.
		intent.putIntegerArrayListExtra("photos", photos);
		intent.putExtra("bucket", bucket);
		// CLEAR_TOP: if the target activity is already in the task, the activities above it are
		// removed instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }

    @Click(R.id.pic_selector_footer_finish)
    void onFinish() {
		Intent intent = new Intent(this, CreatePsetActivity_.class);
		intent.putIntegerArrayListExtra("photos", photos);
		intent.putExtra("bucket", bucket);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

    }

    /**
     * Groups are days and children are rows. Child 0 and the last child of a group are divider
     * rows; the children in between hold up to four photos each.
     */
    private class ListAdapter extends BaseExpandableListAdapter {

        /**
         * Starts empty so the list reports zero groups until setmData supplies the day pairs.
         */
        List<Pair<Long, Integer>> mData      = Collections.emptyList();
        private LayoutInflater    mInflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridAdapter               gridAdapter;

        public void setmData(List<Pair<Long, Integer>> mData) {
            this.mData = mData;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return mData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int photoNum = getGroup(groupPosition).second;
            // This is the rows of four rounded up, plus the two divider rows; for example, 9
            // photos give (9 + 3) / 4 = 3 rows, so there are 5 children.
            int childrenCount = (photoNum + gridPhotoNum - 1) / gridPhotoNum + 2;
            Log.i(TAG, groupPosition + " childrenCount:" + childrenCount);
            return childrenCount;
        }

        @Override
        public Pair<Long, Integer> getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @Override
        public List<Photo> getChild(int groupPosition, int childPosition) {
            int photoNum = getGroup(groupPosition).second;
            // Row n covers photos (n - 1) * 4 up to n * 4, exclusive. For 9 photos, row 3 spans 8
            // to 12, clamped to 8 to 9.
            int start = (childPosition - 1) * gridPhotoNum;
            int end = start + gridPhotoNum;
            List<Photo> childData;
            if (start >= photoNum) {
                childData = Collections.emptyList();
            } else {
                if (end > photoNum) {
                    end = photoNum;
                }
                // The list holds nulls sized to the row, so the grid shows the right number of
                // empty cells before the real photos arrive.
                childData = new ArrayList<Photo>(end - start);
                for (int i = 0; i < end - start; i++) {
                    childData.add(null);
                }
            }
            return childData;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return getGroup(groupPosition).first;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Doubles as the key into gridAdapters; for example, group 2 child 3 gives 2003. Keys
            // stay distinct only while childPosition is below 1000.
            return groupPosition * 1000 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            Log.i(TAG, groupPosition + " isExpanded:" + isExpanded);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pset_pic_grid_header_layout, null);
                holder = new ViewHolder();
                holder.dateTV = (TextView) convertView.findViewById(R.id.pic_selector_group_date);
                holder.dateDescTV = (TextView) convertView
                        .findViewById(R.id.pic_selector_group_date_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            long time = getGroup(groupPosition).first;

            holder.dateTV.setText(DateFormat.format(defaultDateFormat, time));
            // The group time is divided by milliseconds per day and DateUtil.getCurrTime() by
            // seconds per day. Matching quotients mark the day as today, and one less marks
            // yesterday. Both counts are whole days since the epoch in UTC.
            if (time / (24 * 60 * 60 * 1000) == DateUtil.getCurrTime() / (24 * 60 * 60)) {
                holder.dateDescTV.setText(R.string.today);
            } else if (time / (24 * 60 * 60 * 1000) == DateUtil.getCurrTime()
                    / (24 * 60 * 60) - 1) {
                holder.dateDescTV.setText(R.string.yesterday);
            } else {
                holder.dateDescTV.setText("");
            }
            // Every group that gets drawn is expanded, so day groups show their rows without being
            // tapped.
            expandGroup(groupPosition);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            Log.i(TAG, "group:" + groupPosition + "child:" + childPosition);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pset_pic_grid_layout, null);
                holder = new ViewHolder();
                holder.gridView = (ImageSelectGridView) convertView.findViewById(R.id.pic_grid_gv);
                holder.divider = (ImageView) convertView.findViewById(R.id.pic_grid_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // first and last child of each group only show a divider
            if (childPosition == 0 || childPosition == getChildrenCount(groupPosition) - 1) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.gridView.setVisibility(View.GONE);
                return convertView;
            }
            // Divider rows returned above, so only photo rows reach the adapter cache.
            int key = (int) getChildId(groupPosition, childPosition);
            Log.i(TAG, "group:" + groupPosition + ",child:" + childPosition + ",key:" + key);
            gridAdapter = gridAdapters.get(key);
            if (gridAdapter == null) {
                gridAdapter = new GridAdapter();

                // Placeholders go in first so the grid gets its cell count at once; the background
                // query then replaces them.
                gridAdapter.setmData(getChild(groupPosition, childPosition));
                // Only a newly created adapter triggers a query; a cached one already holds its
                // photos or has a query pending.
                queryImagesAndDisplay(gridAdapter, groupPosition, childPosition);
                gridAdapters.put(key, gridAdapter);
            }
            holder.gridView.setAdapter(gridAdapter);
            holder.divider.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.VISIBLE);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Backs one row of up to four cells. Its list holds either null placeholders or the Photo
     * objects loaded for that row.
     */
    class GridAdapter extends BaseAdapter {
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private List<Photo>    mData     = new ArrayList<Photo>();

        public void setmData(List<Photo> mData) {
            this.mData = mData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return mData.size();
        }

        @Override
        public Photo getItem(int position) {

            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pset_pic_grid_item_layout, null);
                holder = new ImageViewHolder();
                holder.imageView = ((ImageView) convertView.findViewById(R.id.pic_grid_item_img));
                // Cells are square at the width computed in afterViews.
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
                holder.chooseIV = (ImageView) convertView
                        .findViewById(R.id.pic_grid_item_choose_confirm);
                holder.uploadIV = (ImageView) convertView
                        .findViewById(R.id.pic_grid_item_uploaded);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            Photo photo = getItem(position);
            if (photo != null) {
                // Each bind starts another background decode, even when this cell already showed
                // the same photo.
                loadImage(photo, holder.imageView);

                // Both marks compare boxed ids by equals, so the values must match exactly what
                // onChooseImg stores from the tag.
                if (photos.contains(photo.getId())) {
                    holder.chooseIV.setVisibility(View.VISIBLE);
                } else {
                    holder.chooseIV.setVisibility(View.GONE);
                }
                if (uploadedPhotos.contains(photo.getId())) {
                    holder.uploadIV.setVisibility(View.VISIBLE);
                } else {
                    holder.uploadIV.setVisibility(View.GONE);
                }
                // The tag is how onChooseImg finds which photo a tapped cell holds.
                holder.imageView.setTag(photo.getId());
            } else {
                // A recycled view bound to a placeholder drops the previous photo's tag, marks and image.
                holder.imageView.setTag(null);
                holder.imageView.setImageBitmap(null);
                holder.chooseIV.setVisibility(View.GONE);
                holder.uploadIV.setVisibility(View.GONE);
            }
            // The shared listener is set on every cell. A cell that has not yet received its photo
            // has a null tag, and a tap on it does nothing.
            convertView.setOnClickListener(onChooseImg);
            return convertView;
        }

    }

    /**
     * Holds a grid cell's thumbnail, its chosen mark and its uploaded mark.
     */
    public static class ImageViewHolder {
        public ImageView imageView;
        public ImageView chooseIV;
        public ImageView uploadIV;
    }

    /**
     * Shared by group and child views: a group header fills only the date fields, and a row fills
     * only the grid and divider.
     */
    public static class ViewHolder {
        public TextView            dateTV;
        public TextView            dateDescTV;
        public ImageSelectGridView gridView;
        public ImageView           divider;
    }
}
