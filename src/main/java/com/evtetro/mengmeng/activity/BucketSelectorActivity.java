/*
 * Lists the device's photo albums (buckets) from PhotoUtil and opens the picture picker for the
 * album the user taps. For each row the adapter sets the album name and formatted photo count,
 * then calls loadImage, which runs on a background thread. loadImage uses a stored thumbnail when
 * there is one and otherwise decodes a compressed bitmap from the photo's URI. It passes the
 * bitmap to displayImage, which sets it on the UI thread. The tapped bucket reaches
 * PicSelectorActivity_ through a tag on the row view.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.domain.Bucket;
import com.evtetro.mengmeng.domain.Photo;
import com.evtetro.mengmeng.util.ImageUtil;
import com.evtetro.mengmeng.util.NumberUtil;
import com.evtetro.mengmeng.util.PhotoUtil;
import com.evtetro.mengmeng.widget.PublicHeader;

import java.io.FileNotFoundException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pset_bucket_activity)
public class BucketSelectorActivity extends BaseActivity{

    @ViewById(R.id.header)
    PublicHeader header;

    @ViewById(R.id.buckets)
    ListView buckets;


    @AfterViews
    void afterViews(){
        BucketAdapter bucketAdapter = new BucketAdapter();
        // The data must be set before setAdapter, because getCount calls mData.size() and a null
        // list would throw as soon as the ListView asks for the count.
        bucketAdapter.setMdata(PhotoUtil.loadBuckets());
        buckets.setAdapter(bucketAdapter);
    }
    @Background
    void loadImage(Photo photo, ImageView imageView) {
        String thumbUri = PhotoUtil.loadThumbnails(photo.getId());
        Bitmap bitmap = null;
        // With a thumbnail path, ImageUtil builds the bitmap from it, with the full photo path as
        // the second argument. Without one, the original is decoded from its URI with the size
        // argument 160.
        if(thumbUri!=null) {
            bitmap = ImageUtil.getBitmapFromPath(thumbUri, photo.getPath());
            displayImage(imageView,bitmap);
        }else{
            try {
                bitmap = ImageUtil.compressBitmap(Uri.parse(photo.getUri()), photo.getPath(), 160);
                displayImage(imageView,bitmap);
            } catch (FileNotFoundException e) {
                // If the file can't be opened, the error is printed and the row keeps the blank
                // cover set in getView.
                e.printStackTrace();
            }
        }
    }

    @UiThread
    void displayImage(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * An inner, non-static class: it uses the activity's getSystemService, getString and
     * loadImage.
     */
    class BucketAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        List<Bucket> mData;
        public BucketAdapter(){
            mInflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public void setMdata(List<Bucket> mData){
            this.mData=mData;
            // Tells the attached ListView to redraw with the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Bucket getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are cached in a ViewHolder. A recycled row
            // reuses the holder from its default tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pset_bucket_list_item_layout, null);
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.cover);
                holder.bucketName = (TextView) convertView.findViewById(R.id.bucket_name);
                holder.photoTotal = (TextView) convertView.findViewById(R.id.photo_total);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Bucket bucket = getItem(position);

            // The cover is cleared first because convertView may be a recycled row still showing
            // an earlier bucket's cover until the background load ends.
            holder.cover.setImageBitmap(null);
            if(bucket!=null) {
                holder.bucketName.setText(bucket.getBucketDisplayName());
                holder.photoTotal.setText(getString(R.string.photo_total, NumberUtil.parseNum(bucket.getPhotoNum())));
                // Starts the asynchronous cover load; getView returns before the bitmap arrives.
                loadImage(bucket.getCover(), holder.cover);
                // The bucket is stored under the key R.id.buckets, apart from the holder in the
                // default tag, so the click listener can read it back from the view.
                convertView.setTag(R.id.buckets,bucket);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到选择图片
                    Intent intent = new Intent(BucketSelectorActivity.this,PicSelectorActivity_.class);
                    // Passing Bucket through putExtra compiles only because Bucket is Serializable
                    // or Parcelable.
                    intent.putExtra("bucket",(Bucket)v.getTag(R.id.buckets));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's three child views, so getView skips findViewById for recycled rows.
     */
    public static class ViewHolder {
        public ImageView cover;
        public TextView bucketName;
        public TextView photoTotal;
    }

    /**
     * The header's right-hand text closes the selector without choosing an album.
     */
    @Click(R.id.publicheader_right_text)
    void onCancel(){
        finish();
    }
}
