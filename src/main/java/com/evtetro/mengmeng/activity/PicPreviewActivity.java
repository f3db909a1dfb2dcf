/*
 * Full-screen preview of the photos selected from a bucket, where the user can add or drop each
 * photo before moving on. The pager shows a copy of the incoming photo ids, so its pages stay
 * fixed while the choose button edits the photos list itself; the check icon and the counter
 * follow membership in photos. Each page decodes its bitmap on a background thread in loadImage
 * and sets it on the UI thread in displayImage. Finish passes the current selection and bucket to
 * CreatePsetActivity_, and Back passes them to PicSelectorActivity_.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.domain.Bucket;
import com.evtetro.mengmeng.util.ImageUtil;
import com.evtetro.mengmeng.util.PhotoUtil;
import com.evtetro.mengmeng.widget.MyViewPager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pset_pic_preview_activity)
public class PicPreviewActivity extends BaseActivity{
	
	private static final String TAG = ".activity.PicPreviewActivity";
	
	@ViewById(R.id.pic_gallery)
	MyViewPager viewPager;
	
	@ViewById(R.id.finish)
	Button finish;
	
	@ViewById(R.id.num)
	ImageView num;
	
	
    
	@ViewById(R.id.num_text)
	TextView numText;
	
	@ViewById(R.id.choose)
	ImageView choose;
	
	@Extra
	Bucket bucket;
	
	@Extra
	ArrayList<Integer> photos;
	
	@SystemService
	WindowManager windowManager;
	
	@Extra
	Integer curIndex;

	int width;
	
	GalleryAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar so the preview uses the whole screen.
		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@AfterViews
	void afterViews(){
		width = MengmengConstant.getmScreen().getScreenWidth();
		// The counter starts at the number of photo ids passed in.
		numText.setText(String.valueOf(photos.size()));
		// Every page starts out selected, so the first page shown is always checked.
		choose.setImageResource(R.drawable.nav_checke);
		adapter = new GalleryAdapter();
		// The adapter gets its own copy because unchecking removes ids from photos, and sharing
		// the list would remove pages from under the pager.
		List<Integer> srcPhotos = new ArrayList<Integer>(photos.size());
		srcPhotos.addAll(photos);
		adapter.setMdata(srcPhotos);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(int position) {
				final int photoId = adapter.getItem(position);
				// The page's id is looked up in the live selection, so a photo unchecked earlier
				// shows the empty check when the user returns to it.
				if(photos.contains(photoId)){
					choose.setImageResource(R.drawable.nav_checke);
				}else{
					choose.setImageResource(R.drawable.nav_checkednon);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}});
		// Without a curIndex the pager stays on page 0; with one it jumps there without animation.
		if(curIndex != null)
			viewPager.setCurrentItem(curIndex,false);
	}
	
	@Background
	void loadImage(ImageView imageView, Uri uri){
		try {
			// If the file cannot be opened, the stack trace is printed and the page stays blank.
			Bitmap bitmap = ImageUtil.compressBitmap(uri, ImageUtil.getPathByUri(getActivity(), uri), 1000);
			displayImage(imageView, bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the UI thread because the decoded bitmap is set on a view.
	 */
	@UiThread
	void displayImage(ImageView imageView, Bitmap bitmap){
		imageView.setImageBitmap(bitmap);
	}

	@Click(R.id.finish)
	void onFinish(){
		Intent intent = new Intent(PicPreviewActivity.this, CreatePsetActivity_.class);
		// Finish is disabled while the selection is empty, so this only sends a non-empty list.
		intent.putIntegerArrayListExtra("photos", photos);
		intent.putExtra("bucket", bucket);
		startActivity(intent);
	}
	
	@Click(R.id.back)
	void onBack(){
		Intent intent = new Intent(getActivity(),PicSelectorActivity_.class);
		intent.putIntegerArrayListExtra("photos", photos);
		intent.putExtra("bucket", bucket);
		startActivity(intent);
	}
	
	@Click(R.id.choose)
	synchronized void onItemSelect(){
		int curIndex = viewPager.getCurrentItem();
		int photoId = adapter.getItem(curIndex);
		// photoId is boxed, so indexOf finds it by value; photoIndex is an int, so remove drops
		// that position: for photos [7, 12], toggling photo 12 gives index 1 and leaves [7].
		int photoIndex = photos.indexOf(photoId);
		if(photoIndex >= 0){
			choose.setImageResource(R.drawable.nav_checkednon);
			photos.remove(photoIndex);
		}else{
			choose.setImageResource(R.drawable.nav_checke);
			photos.add(photoId);
		}
		// With nothing selected, Finish is disabled and the counter text and badge are hidden.
		if(photos.size() == 0){
			finish.setEnabled(false);
			numText.setText("");
			num.setVisibility(View.GONE);
		}else{
			finish.setEnabled(true);
			choose.setEnabled(true);
			numText.setText(String.valueOf(photos.size()));
			num.setVisibility(View.VISIBLE);
		}
	}
	
	class GalleryAdapter extends PagerAdapter{
		
		/**
		 * Holds the copied id list; toggling a selection never changes it, so the page count stays
		 * the same.
		 */
		List<Integer> mData;
		
		public GalleryAdapter(){
		}
		
		public void setMdata(List<Integer> data){
			mData = data;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}
		
		public int getItem(int pos){
			return mData.get(pos);
		}
		
		@Override
		public void destroyItem(ViewGroup container,int position,Object object){
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView convertView = new ImageView(PicPreviewActivity.this);
			// The stored photo id is turned into a content Uri through PhotoUtil.
			Uri uri = Uri.parse(PhotoUtil.getUri(mData.get(position)));
			// loadImage returns at once, so the empty view is added now and receives its bitmap
			// later.
			loadImage(convertView,uri);
			container.addView(convertView,new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
			return convertView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
