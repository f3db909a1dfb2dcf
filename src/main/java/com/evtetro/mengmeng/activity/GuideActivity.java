/*
 * Shows a three-page swipeable intro with a row of three indicator dots, plus buttons that open
 * the login and first registration screens. Once the views are bound, initback builds the dot
 * array, loads the page captions, installs the pager adapter, and adds a page listener that
 * recolours the dots. It then reads the screen height. initBtnLocation uses that height at once,
 * and each page's pre-draw listener uses it later, so every view is placed at a fixed fraction of
 * the screen height rather than at a fixed pixel offset.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.widget.MyViewPager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.guide_activity)
public class GuideActivity extends BaseActivity{
	@ViewById(R.id.vp)MyViewPager myViewPager;
	@ViewById(R.id.pic_view)
	View picView;
	@ViewById(R.id.pic1)ImageView pic1;
	@ViewById(R.id.pic2)ImageView pic2;
	@ViewById(R.id.pic3)ImageView pic3;
	@ViewById(R.id.btn_view)View btnView;
	/**
	 * Dot views in page order, so index i is the dot for page i in changepic.
	 */
	ImageView [] pics ;
	/**
	 * Images and captions are indexed by pager position, so each needs at least three entries to
	 * match getCount.
	 */
	int [] res = {R.drawable.guide01,R.drawable.guide02,R.drawable.guide03};
	String [] des = null;
	
	@AfterViews
	void initback(){
		backState = 1;
		pics = new ImageView[]{pic1,pic2,pic3};
		des = getResources().getStringArray(R.array.welcome);
		myViewPager.setAdapter(new MyPagerAdapter());
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				changepic(arg0);
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// screenHeight is assigned after the adapter is set, but pages only read it in their
		// pre-draw listeners, which run on the first draw, after this method returns.
		screenHeight = MengmengConstant.getmScreen().getScreenHeight();
		initBtnLocation();
	}
	int screenHeight;
	private void initBtnLocation(){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) picView.getLayoutParams();
		// Margins are fractions of the screen height: on a 1920-pixel screen the dot row sits 384
		// pixels above the bottom and the button row 115 pixels (1920 × 0.06 = 115.2, truncated by
		// the int cast).
		lp.bottomMargin = (int) (screenHeight * 0.20);
		picView.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) btnView.getLayoutParams();
		lp1.bottomMargin = (int) (screenHeight * 0.06);
		btnView.setLayoutParams(lp1);
	}
	class MyPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// Fixed at three pages to match res, des and pics; a larger count would index past the
			// ends of those arrays.
			return 3;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		};
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The layout is inflated without a parent, so the pager layout params are built
			// explicitly below and passed to addView.
			final View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.welcome_pic_view, null);
			final ImageView img = (ImageView) v.findViewById(R.id.img);
			img.setImageResource(res[position]);
			ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
			final TextView txt = (TextView) v.findViewById(R.id.text);
			txt.setText(des[position]);
			lp.height = ViewPager.LayoutParams.MATCH_PARENT;
			lp.width = ViewPager.LayoutParams.MATCH_PARENT;
			container.addView(v, lp);
			ViewTreeObserver vto = v.getViewTreeObserver();
			// Position image and text relative to the screen height once, before the first draw
	        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	             @Override
	             public boolean onPreDraw() {
	                 ViewTreeObserver vto = v.getViewTreeObserver();
	                 // The listener removes itself first so the margins are set only once per
	                 // page; returning true lets that first draw go ahead.
	                 vto.removeOnPreDrawListener(this);
	                 RelativeLayout.LayoutParams imglp = (android.widget.RelativeLayout.LayoutParams) img.getLayoutParams();
	                 // With a 1920-pixel screen the image gets a top margin of 230 and the caption
	                 // 1267 (0.12 and 0.66 of the height, truncated).
	                 imglp.topMargin = (int) (screenHeight * 0.12);
	                 img.setLayoutParams(imglp);
	                 
	                 RelativeLayout.LayoutParams txtlp = (android.widget.RelativeLayout.LayoutParams) txt
	     					.getLayoutParams();
	                 txtlp.topMargin = (int) (screenHeight * 0.66);
	                 txt.setLayoutParams(txtlp);
	                 return true;
	             }
	        });
			return v;
		}
	}
	
	@Click(R.id.toLogin)
	void toLogin(){
		Intent intent = new Intent(this,LoginActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.toRegister)
	void toRegister(){
		Intent intent = new Intent(this,Register1Activity_.class);
		startActivity(intent);
	}
	/**
	 * Highlights only the dot at pos and resets the rest; for pos 1, dot 1 gets the selected
	 * drawable and dots 0 and 2 the plain one.
	 */
	private void changepic(int pos){
		for(int i = 0 ; i < pics.length ;i++){
			ImageView img = pics[i];
			if(pos == i){
				img.setBackgroundResource(R.drawable.welcome_round_sel_color);
			}else{
				img.setBackgroundResource(R.drawable.welcome_round_color);
			}
		}
	}
}
