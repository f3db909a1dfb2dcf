/*
 * Pages full screen through photos handed over in DataTranslator.photos, starting at the
 * "SelectNum" extra. Each selected page updates the bottom bar with that photo and its set,
 * preferring the set in DataTranslator.psetVO. When Back is pressed on a different photo than the
 * starting one, the current index goes into DataTranslator.selectNum and needResume is set. Pages
 * are image views that load their pictures asynchronously through ImageLoader.
 */
package com.evtetro.mengmeng.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.widget.CustomImageAware;
import com.evtetro.mengmeng.widget.CustomImageView;
import com.evtetro.mengmeng.widget.MyViewPager;
import com.evtetro.mengmeng.widget.PicGalleryBottomBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 
     全屏幕，的大图观看
 *
 */
@EActivity(R.layout.pic_gallery_activity)
public class PicGalleryActivity extends BaseActivity{
	
	@ViewById(R.id.pic_gallery)
	 MyViewPager viewPager;
	
	@ViewById(R.id.pic_gallery_bottom_bar)
	PicGalleryBottomBar mBottomBar;
	
	@Extra("SelectNum")
	int selectNum;
	
	PsetVO psetVO;
	List<PhotoVO> photos;
	
	@AfterViews
	 void initViewPager(){
        psetVO = DataTranslator.psetVO;
        photos = DataTranslator.photos;
        // The listener is attached before setCurrentItem so that jumping to the start page fires
        // onPageSelected and fills the bottom bar.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
        	@Override
        	public void onPageSelected(int position) {
        		super.onPageSelected(position);
        		initBottomBar(position);
        	}
        });
        viewPager.setAdapter(new ShowPicAdapter(photos, this));
        // A fresh pager is already on page 0, so setCurrentItem(0) would fire no selection event
        // and the bar is filled directly; for selectNum 3, setCurrentItem(3) fires
        // onPageSelected(3) instead.
        if(selectNum == 0){
        	initBottomBar(0);
        }else{
        	viewPager.setCurrentItem(selectNum);
        }
    }

	private void initBottomBar(int position){
		PhotoVO data = ((ShowPicAdapter)viewPager.getAdapter()).getData().get(position);
		if(data != null){
			// The set from DataTranslator takes priority; without one, the photo's own set is
			// used.
			mBottomBar.setData(data, psetVO != null ? psetVO : data.getPset());
		}
	}
	
	
	class ShowPicAdapter extends PagerAdapter{
	
		List<PhotoVO> photos;
	    Context context;
	    
	    public ShowPicAdapter(List<PhotoVO> photos, Context context) {
	        this.photos = photos;
	        this.context = context;
	    }
	    
	    public List<PhotoVO> getData(){
	    	return photos;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView((View)object);
	    }
	    
	    @Override
	    public int getCount() {
	        return photos.size();
	    }
	    
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view==object;
	    }
	    
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        // Each page gets a new view, and the image loader fills it through the
	        // CustomImageAware wrapper.
	        CustomImageView v = new CustomImageView(context);
	        v.setShowMode(CustomImageView.SHOW_CENTER_MIN_SCALE);
	        CustomImageAware imageAware = new CustomImageAware(v);
	        ImageLoader.getInstance().displayImage(photos.get(position).getUrl(), imageAware);
	        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        // The page object is the view itself, which is why isViewFromObject compares by
	        // identity.
	        return v;
	    }
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(selectNum != viewPager.getCurrentItem()){
				// DataTranslator is cleared before the new index and flag are stored.
				DataTranslator.clean();
				DataTranslator.selectNum = viewPager.getCurrentItem();
				DataTranslator.needResume = true;
			}
		}
		// The key is still passed to the base class, so Back closes the screen as usual.
		return super.onKeyDown(keyCode, event);
	}
}
