/*
 * Shows the current child's photos on two swipeable pages, new photos and a time axis, with a tab
 * indicator and a header bar. Setup after the views are bound runs in this order: start the update
 * check in the background, leave for child creation if no child is stored, record a visit, build
 * both list views and the pager, then fill the header. After that it queries the children so that
 * UserMsgManager can drive the red dots. Each list's refresh re-runs that query. On restart,
 * static DataTranslator fields left by other screens, such as MoreActivity, decide what gets
 * restored or updated.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.AbsListViewAdapter;
import com.evtetro.mengmeng.adapter.PicViewPagerAdapter;
import com.evtetro.mengmeng.domain.Age;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.SettingsKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.listener.DataChangeListener;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.SettingsVO;
import com.evtetro.mengmeng.vo.TimePhotoVO;
import com.evtetro.mengmeng.vo.VisitVO;
import com.evtetro.mengmeng.widget.HeadBar;
import com.evtetro.mengmeng.widget.MyTabIndicator;
import com.evtetro.mengmeng.widget.NewPicListView;
import com.evtetro.mengmeng.widget.NewPicUploadPicFilterView;
import com.evtetro.mengmeng.widget.PicListRealView;
import com.evtetro.mengmeng.widget.TimePicFilterAgeView;
import com.evtetro.mengmeng.widget.TimePicListViewTest;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_pic_list_activity)
public class MainPicListActivity extends BaseActivity {
	// 新照片页面
	public static final int Show_New_Pic_Page = 0;
	// 时光轴页面
	public static final int Show_Time_Pic_Page = 1;
	
	@ViewById(R.id.header)
	HeadBar header;
	
	@ViewById(R.id.main_pic_list_indicator)
	MyTabIndicator indicator;

	@ViewById(R.id.time_pic_set_view_pager)
	ViewPager viewPager;
	
	@ViewById(R.id.new_pic_filter_view)
	NewPicUploadPicFilterView newPicFilterView;

	@ViewById(R.id.time_pic_age_filter_view)
	TimePicFilterAgeView timePicFilterAgeView;
	
	/**
	 * Only Show_Time_Pic_Page (1) changes the opening page; any other value, including the default
	 * 0, leaves the new-photo page showing.
	 */
	@Extra("type")
	int showPage;

	private ChildVO childVO;
	// 两个图片列表
	private List<PicListRealView> picListViews;
	private TimePicListViewTest timePic; // kept as member to refresh its data on restart
	
	// 顶部相应页面indicator上显示的名字和图标
	private String[] View_Page_Title = new String[] { "新照片", "时光轴" };
	/**
	 * Titles and icons are indexed in step with picListViews: index 0 is the new-photo list and
	 * index 1 is the time list.
	 */
	private Integer[] View_Page_Icon = new Integer[] { R.drawable.new_pic_tab_icon, R.drawable.time_pic_tab_icon };

	/**
	 * Index of the selected page. It changes only in onPageSelected and is read in onRestart to
	 * decide whether the time list is reloaded.
	 */
	private int curPage=0;
	/**
	 * 初始化显示图片list
	 */
	@AfterViews
	void initViewPager() {
		// Annotated @Background, so the update check runs off the UI thread and does not delay the
		// rest of setup.
		backGroundUmeng();
		initCurChild();
		// initCurChild has already started child creation and finished this activity. Every later
		// step reads childVO, so setup stops here.
		if (childVO == null) {
			return;
		}
		backState = 1;
		initVisit();
		// Must run before initChildMsgRed, whose callback goes through picListViews in showBtnRed.
		initPageView();
		initHeaderBar();
		// The adapter is already set by initPager, so the pager can jump to page 1 here.
		if (showPage == Show_Time_Pic_Page) {
			viewPager.setCurrentItem(Show_Time_Pic_Page);
		}
		
		initChildMsgRed();
	}
	
	@Background
	void backGroundUmeng(){
        SettingsVO settingsVO = SettingsKeeper.getSettingsVO();
        // The silent update runs only when the stored setting allows it. The popup flag and
        // listener below are static on UmengUpdateAgent, and MoreActivity's check button changes
        // both, so they are reset before the ordinary check.
        if(settingsVO.isWifiAutoUpdate()){
          UmengUpdateAgent.silentUpdate(this);  
        }
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.update(this);
	}

	private void initCurChild() {
		childVO = ChildKeeper.getCurrChildVO();


        // With no current child, this opens child creation in place of this activity; initViewPager
        // stops there.
        if(childVO==null){
			Intent intent = new Intent(this,ChildInfoActivity_.class);
			startActivity(intent);
			finish();
		}
	}

	private void initChildMsgRed() {
	   // Queries all children of the current user. On success the result goes to UserMsgManager,
	   // and its three flags set the child dot, the family dot and the list button dots. On
	   // failure the server message is shown and the dots keep their state.
	   ChildHttpService.queryChild(UserKeeper.getCurrUserVO().getUid(),
               null,
               null,
               true,
               new ListCallBackHandler<ChildVO>() {
                   @Override
                   public void onListResult(ResultVO resultVO, List<ChildVO> obj, int total) {
                       if(resultVO.isOk()){
                           UserMsgManager.init(obj);
                           showNewPicSet(UserMsgManager.hasNewPset());
                           showFamilyRed(UserMsgManager.hasNewFamily());
                           showBtnRed(UserMsgManager.hasNewCommentAndInvite());
                       }else{
                           Toast.makeText(getApplicationContext(),resultVO.getMessage(),Toast.LENGTH_SHORT).show();
                       }
                   }
               });
	}

	private void showNewPicSet(boolean b) {
		if(b){
			header.showChildRed();
		}else{
			header.hideChildRed();
		}
		
	}

	private void showFamilyRed(boolean b) {
		if(b){
			header.showFamilyRed();
		}else{
			header.hideFamilyRed();
		}
		
	}

	/**
	 * The same flag is applied to every list view, so both pages always show the same button
	 * state.
	 */
	private void showBtnRed(boolean b) {
		if(b){
			for(PicListRealView p : picListViews){
				p.showRed();
			}
		}else{
			for(PicListRealView p: picListViews){
				p.hideRed();
			}
		}
		
	}

	private void initHeaderBar() {
		header.setCurChild(childVO);
		header.canInviteFamily(false);
	}

	/**
	 * Shared by both list views, so refreshing either page also re-queries the children and
	 * recomputes the red dots.
	 */
	private PicListRealView.OnRefreshListener mRefreshListener = new PicListRealView.OnRefreshListener() {
		
		@Override
		public void refresh() {
			initChildMsgRed();
		}
	};
	
	private void initPager() {
		PicViewPagerAdapter pagerAdapter = new PicViewPagerAdapter(View_Page_Title, View_Page_Icon, picListViews);
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		
		// On each page change the selected page is recorded and that page's list is refreshed. The
		// lookup works because the pager adapter was given picListViews in the same order.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				MainPicListActivity.this.curPage=position;
				PicListRealView refresher = picListViews.get(position);
				if(refresher!=null) refresher.refresh(true, false);
			}
		});
	}

	
	private void initVisit(){
		VisitVO visitVO =new VisitVO();
		// Only the ids are copied into fresh VOs: the child id from ChildKeeper and the user id
		// from UserKeeper.
		visitVO.setChild(new ChildVO().setChid(ChildKeeper.getCurrChildVO().getChid()));
		visitVO.setUser(new FamilyUserVO().setUid(UserKeeper.getCurrUserVO().getUid()));
		visitVO.setCreateTime(DateUtil.getCurrTime());
		// The reply is not inspected, so a failed visit record does not affect this screen.
		UserHttpService.createVisit(visitVO, new SingleCallBackHandler<Object>() {
			@Override
			public void onResult(ResultVO resultVO, Object obj) {
				
			}
		});
	}
	
	private void startMoreActivity() {
		Intent intent = new Intent(this, MoreActivity_.class);
		startActivity(intent);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// The current child may have been edited on its page meanwhile (each change stores a new copy):
		// the header shows it as stored.
		ChildVO stored = ChildKeeper.getCurrChildVO();
		if (stored != null && stored != childVO) {
			childVO = stored;
			header.setCurChild(childVO);
		}
		// If the current child has no comments or likes left, the new-photo list's message entry
		// is cleared. When the overall comment count is also zero, the button dots are hidden.
		if(UserMsgManager.getCommentAndGoodCount(childVO.getChid().longValue()) == 0){
			((NewPicListView)(picListViews.get(0))).clearMsg();
			if (UserMsgManager.getCommentTotalCount() == 0) {
				showBtnRed(false);
			}
		}
		// The three branches are exclusive and checked in order. A return from MoreActivity comes
		// first and consumes BackFrom. For example, if both of its badges were hidden, needResume
		// is false and the dots turn off. Otherwise, on the time page with needResume set, the
		// time list is rebuilt from DataTranslator.timePhotoVOList and scrolled to selectNum.
		// Otherwise a deleted photo set is removed from the new-photo list.
		if(DataTranslator.BackFrom!=null && DataTranslator.BackFrom.intValue() == DataTranslator.more){
			DataTranslator.BackFrom = null;
			boolean showRed = DataTranslator.needResume;
			showBtnRed(showRed);
		}else if (curPage == Show_Time_Pic_Page && DataTranslator.needResume) {
			timePic.getmAdapter().clear();
			timePic.getmAdapter().addDataLast(DataTranslator.timePhotoVOList);
			timePic.setCuritem(DataTranslator.selectNum);
		}else if (DataTranslator.delPset) {
			PsetVO psetVO = DataTranslator.psetVO;
			if (psetVO != null) {
				PicListRealView newPicList = picListViews.get(0);
				if (newPicList != null)
					((AbsListViewAdapter<Pair<List<TimePhotoVO>, PsetVO>>) newPicList.getmAdapter()).delData(new Pair<List<TimePhotoVO>, PsetVO>(null, psetVO));
			}
		}
		
	}
	
	private void initPageView(){
		initPicListViews();
		// The pager adapter needs picListViews, which initPicListViews creates, so this order is
		// required.
		initPager();
	}
	
	private void initPicListViews() {
		/* 构建待显示的list */
		initNewPicListView();
		// The new-photo list must be built first because it creates picListViews; this call then
		// appends to it, giving indices 0 and 1.
		initTimePicListView();
	}
	
	private void initNewPicListView() {
		picListViews = new ArrayList<PicListRealView>();
		NewPicListView newPic = new NewPicListView(this);
		newPic.setChildID(childVO.getChid());
		newPic.setmButtonClickListener(new PicListRealView.OnButtonClickListener() {
			public void rightButtonClick(View view) {
				startMoreActivity();
			}

			public void leftButtonClick(View view) {
				newPicFilterView.show();
			}
		});
		picListViews.add(newPic);
		newPic.setmRefreshListener(mRefreshListener);
		newPic.setDataChangeListener(new DataChangeListener() {
			@Override
			public void onChange(List<?> data) {
				// Family invites are enabled only while the new-photo list holds at least one
				// item.
				MainPicListActivity.this.header.canInviteFamily(data != null && data.size() > 0);
			}
		});
		// The new-photo list loads at once; no refresh call is made here for the time list.
		newPic.refresh(true, false);
		
		newPicFilterView.setmVisibleChangeListener(new NewPicUploadPicFilterView.OnVisibleChangeListener() {
			public void afterShow() {
			}
			
			// When the filter view closes, the new-photo list's left button is made visible again.
			public void afterHide() {
				PicListRealView pv = picListViews.get(0);
				pv.getmLeftBtn().setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void initTimePicListView() {
		timePic = new TimePicListViewTest(this);
		timePic.setDividerHeight(0);
		timePic.setmButtonClickListener(new PicListRealView.OnButtonClickListener() {
			public void rightButtonClick(View view) {
				startMoreActivity();
			}

			public void leftButtonClick(View view) {
				timePicFilterAgeView.show();
			}
		});
		timePic.setDataChangeListener(new DataChangeListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onChange(List<?> data) {
				// Null or empty data is skipped, so the age filter keeps its previous entries.
				if(data == null || data.isEmpty())return;
				List<TimePhotoVO> dl = (List<TimePhotoVO>) data;
				timePicFilterAgeView.updateExpandListData(dl, childVO);
			}
		});
		timePic.setmRefreshListener(mRefreshListener);
		picListViews.add(timePic);
		timePicFilterAgeView.setmClickListener(new TimePicFilterAgeView.OnItemClickListener() {
			// Group and child clicks both apply the chosen age as the time list's limit.
			public void onGroupClick(Age ageFilter) {
				timePic.setLimitAge(ageFilter);
			}

			public void onChildClick(Age ageFilter) {
				timePic.setLimitAge(ageFilter);
			}
		});
	}

}
