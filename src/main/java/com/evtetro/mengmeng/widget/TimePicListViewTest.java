/*
 * Shows the current child's timeline photo sets in a pull-to-refresh list and lets the user jump
 * to a given age. refreshData loads everything in one request, refills the adapter, adds a footer
 * once, and rebuilds monthPosRecord from the loaded list. setLimitAge then looks up an age in that
 * record and scrolls to the matching row. Clicking a row's cover image hands the clicked item, the
 * whole list and its index to a detail activity through DataTranslator's static fields.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.CopyOfTimePicSetActivity_;
import com.evtetro.mengmeng.adapter.AbsListViewAdapter;
import com.evtetro.mengmeng.adapter.AdapterViewHolder;
import com.evtetro.mengmeng.domain.Age;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.util.DensityUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.TimePhotoVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePicListViewTest extends PicListRealView implements
		View.OnClickListener {
	
	/**
	 * Snapshot of the current child, read once at construction. Its birth value anchors every age
	 * and date shown, and its id is used in the query.
	 */
	private ChildVO child;
	
	/**
	 * Pairs of (age, data index of the first row in that month), built in list order, plus one
	 * not-yet-born marker entry. Replaced on each successful load.
	 */
	private List<Pair<Age,Integer>> monthPosRecord;
	
	/**
	 * Guards initFooter so repeated refreshes add the footer view at most once.
	 */
	private boolean hasFooter=false;

	/**
	 * Every constructor loads the child before setting up the buttons, so child is set before any
	 * binding or request uses it.
	 */
	public TimePicListViewTest(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initChild();
		initBtnView();
	}

	public TimePicListViewTest(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChild();
		initBtnView();
	}

	public TimePicListViewTest(Context context) {
		super(context);
		initChild();
		initBtnView();
	}
	
	private void initFooter(){
		if(!hasFooter){
			hasFooter=true;
			TimePicBackGroundLayout footer=new TimePicBackGroundLayout(mContext);
			// The footer height is 115dp converted to pixels, so its size stays the same across
			// screen densities.
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(115));
			footer.setLayoutParams(lp);
			mListView.getRefreshableView().addFooterView(footer);
		}
		
	}
	
	
	private void initChild(){
		child = ChildKeeper.getCurrChildVO();
	}

	public void setDividerHeight(int height) {
		mListView.getRefreshableView().setDividerHeight(height);
	}

	private void initBtnView() {
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mLeftBtn.setImageResource(R.drawable.time_pic_list_filter_btn_selector);
		mRightBtn.setImageResource(R.drawable.pic_list_more_btn_selector);
		showLoadView();
		// Each callback changes only the view passed to it. Scrolling up hides it, scrolling down
		// shows it, and a stop shows it only when the last direction was down.
		mButtonStyleChangeListener = new OnButtonStyleChangeListener() {

			@Override
			public void onScrollUp(View v) {
				if (v.isShown()) {
					v.setVisibility(INVISIBLE);
				}
			}

			@Override
			public void onScrollDown(View v) {
				if (!v.isShown())
					v.setVisibility(VISIBLE);
			}

			@Override
			public void onNoScroll(View v, boolean scrollUp) {
				if (!v.isShown()) {
					if (!scrollUp) {
						v.setVisibility(VISIBLE);
					}
				}
			}

			@Override
			public void onRightBtnClickStyleChanged(View v) {

			}

			@Override
			public void onLeftBtnClickStyleChanged(View v) {

			}

		};
	}

	@Override
	public void onClick(View v) {
		// Assumes the clicked view's tag is the row's data position as an Integer. getDataView
		// refreshes these tags through setAllViewNumTag on every bind, so recycled rows carry
		// their current position.
		int position = (Integer) v.getTag();
		Intent intent = new Intent(getContext(), CopyOfTimePicSetActivity_.class);
		TimePhotoVO data = (TimePhotoVO)mAdapter.getItem(position);
		// The handoff fields are static, so they are cleared before being set, so values from an
		// earlier selection don't reach the activity.
		DataTranslator.clean();
		DataTranslator.timePhotoVO = data;
		DataTranslator.timePhotoVOList = (List<TimePhotoVO>) mAdapter.getDataList();
		DataTranslator.selectNum = position ;
		getContext().startActivity(intent);

	}

	@Override
	public View getListView() {
		// Returns the pull-to-refresh wrapper rather than the inner list view.
		return this.mListView;
	}

	@Override
	public AbsListViewAdapter<TimePhotoVO> generateAdapter() {
		MainPicListEmptyView  emptyView=new MainPicListEmptyView(mContext);
		
		// The adapter starts with no data. Rows arrive through addDataLast in refreshData, and the
		// empty view covers the case of no rows.
		return new AbsListViewAdapter<TimePhotoVO>(this.mContext, null, null,emptyView) {

			@Override
			public View getDataView(int position, View convertView,
					ViewGroup parent) {
				AdapterViewHolder holder = null;
				// Each view is inflated and looked up only once, then cached in the holder under
				// string keys. The click listener is set only then, since it is always this object
				// and needs no rebinding.
				if (convertView == null) {
					holder = new AdapterViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.time_pic_list_item_layout, null);
					TextView _uploader = (TextView) convertView
							.findViewById(R.id.uploader);
					holder.setView("uploader", _uploader);
					TextView uploadtime = (TextView) convertView
							.findViewById(R.id.uploadtime);
					holder.setView("uploadtime", uploadtime);
					TextView _piccount = (TextView) convertView
							.findViewById(R.id.piccount);
					holder.setView("piccount", _piccount);
					MyImageView img = (MyImageView) convertView
							.findViewById(R.id.pic1);
					if (img != null) {
						img.setOnClickListener(TimePicListViewTest.this);
					}
					holder.setView("pic1", img);
					TextView picdesc = (TextView) convertView
							.findViewById(R.id.picdesc);
					holder.setView("picdesc", picdesc);
					TimePicDatePicView picdate = (TimePicDatePicView) convertView
							.findViewById(R.id.date);
					holder.setView("picdate", picdate);
					convertView.setTag(holder);
				} else {
					holder = (AdapterViewHolder) convertView.getTag();
				}
				holder.setAllViewNumTag(position);
				// Reads the item straight from the outer adapter's list by position, which assumes
				// position counts data rows only.
				TimePhotoVO date = (TimePhotoVO) TimePicListViewTest.this.mAdapter.getDataList().get(position);

				TextView uploader = (TextView) holder.getView("uploader");
				if (uploader != null) {
					uploader.setText(getUploader(date));
				}

				TextView piccount = (TextView) holder.getView("piccount");
				if (piccount != null) {
					piccount.setText(date.getNum() + "");
				}

				TextView picdesc = (TextView) holder.getView("picdesc");
				if (picdesc != null) {
					// A missing summary clears the text, so a recycled row does not keep the
					// previous item's description.
					if (date.getCover().getPset().getSummary() == null) {
						picdesc.setText("");
					} else {
						picdesc.setText(date.getCover().getPset().getSummary()
								+ "");
					}
				}

				TextView uploadtime = (TextView) holder
						.getView("uploadtime");
				if(uploadtime!=null){
					// The age label is computed from the child's birth and the photo's day. The
					// prefix and year suffix are the labels DateUtil uses for days before and
					// after birth.
					uploadtime.setText(DateUtil.parseDateByDay(child.getBirth(), date.getDay(),
							new DateUtil.LinkStr().setPrefix_before("出生前")
									.setPostfix_before("").setYear("岁")));
				}

				TimePicDatePicView picdate = (TimePicDatePicView) holder
						.getView("picdate");
				if (picdate != null) {
					Calendar cal = DateUtil.getCalByDay(child.getBirth(), date.getDay());
					picdate.setTime(cal);

				}

				MyImageView img = (MyImageView) holder.getView("pic1");
				String imgUrl = date.getCover().getUrl();
				// The image is reloaded only when the cached URL differs from this item's cover.
				// This skips reloading on a rebind of the same item, and shows a grey placeholder
				// while a new image loads.
				if (img.getUrl() == null || !img.getUrl().equals(imgUrl)) {
					img.setImageResource(R.color.font_light_gray);
					img.setUrl(imgUrl);
					ImageLoader.getInstance().displayImage(
							date.getCover().getUrl(), img);
				}

				// Older devices: overlay a round background once the item has been measured
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

					View roundimg = convertView.findViewById(R.id.roundimg);
					if (roundimg != null) {
						roundimg.setVisibility(View.INVISIBLE);
					}

					final View v = convertView;

					// item is a single shared field that is overwritten for each row bound; the
					// listener reads its observer and fills its FrameLayout from v.
					item = convertView;
					ViewTreeObserver vto = convertView.getViewTreeObserver();
					vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							ViewTreeObserver vto = v.getViewTreeObserver();
							// The listener removes itself, and an overlay from an earlier bind is
							// replaced. It sizes the overlay to realitem's measured width and height.
							vto.removeOnPreDrawListener(this);

							FrameLayout frame = (FrameLayout) v
									.findViewById(R.id.realitem);
							View oldFilter = frame.findViewWithTag("filter");
							if (oldFilter != null) frame.removeView(oldFilter);
							ImageView im = new ImageView(mContext);
							im.setTag("filter");
							im.setBackgroundResource(R.drawable.round_bg);
							frame.addView(im, new FrameLayout.LayoutParams(frame
									.getWidth(), frame.getHeight()));
							// Returning true lets this frame draw. The listener has already
							// removed itself, so it runs once per bind.
							return true;
						}
					});

				}

				return convertView;
			}

			@Override
			public int getItemViewType(int position) {
				return 1;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

		};

	}
	
	private View item;

	/**
	 * Joins the relation of each user with commas, for example relations A and B give "A,B". A
	 * fixed placeholder is returned when there are no users.
	 */
	private String getUploader(TimePhotoVO photo) {
		List<FamilyUserVO> users = photo.getUsers();
		if (users == null || users.isEmpty()) {
			return "空";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < users.size(); i++) {
			if (i == 0) {
				sb.append(users.get(i).getRelation());
			} else {
				sb.append(",").append(users.get(i).getRelation());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Scrolls to the first record whose year, month and not-born flag all equal limitAge's. If
	 * none matches, the list doesn't move. A null age scrolls to the first data row.
	 */
	public void setLimitAge(Age limitAge){
		if(limitAge!=null){
		for(Pair<Age,Integer> record:monthPosRecord){
			if(record.first.getYear()==limitAge.getYear()&&record.first.getMonth()==limitAge.getMonth()&&record.first.isNotBorn()==limitAge.isNotBorn()){
				scroll2Item(record.second);
				break;
			}
		}
		}else{
			scroll2Item(0);
		}
	}
	
	private void scroll2Item(int dataposition){
		int headerCount = mListView.getRefreshableView().getHeaderViewsCount();
		// setSelection counts header views, so they are added. For example, data position 3 with
		// one header selects list position 4.
		int position=dataposition + headerCount;
		
		mListView.getRefreshableView().setSelection(position);
		
	}

	@Override
	public void refreshData(final int page) {
		// Only page 1 is fetched, and it returns the whole list. Any other page just ends the
		// refresh indicator.
		if (page != 1) {// 大于一页，不加载
			mListView.onRefreshComplete();
			return;
		}

		PhotoHttpService.queryTimePhoto(UserKeeper.getCurrUserVO()
				.getUid(), child.getChid(), null, null, null,null,
				new ListCallBackHandler<TimePhotoVO>() {

					@Override
					public void onListResult(ResultVO result,
							List<TimePhotoVO> obj, int total) {
						if (result.isOk()) {
							// page is always 1 here, so every successful load replaces the old
							// rows instead of appending.
							if (page==1) {
								mAdapter.clear();
							}
							hideLoadView();
							mAdapter.addDataLast(obj);
							// The footer is added only once some data exists, so an empty result
							// shows just the empty view.
							if(obj!=null&&!obj.isEmpty()){
								initFooter();
							}
							initMonthPosRecord(obj);
						} else {
							Toast.makeText(mContext, result.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						// The refresh indicator is ended one second later, on both success and
						// failure.
						mListView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mListView.onRefreshComplete();
							}
						}, 1000);
						
					}
				});
	}
	
	/**
	 * Walks the list in order and records the index of the first row in each new year/month run.
	 * Runs are compared only with the previous run. The first time the not-born flag differs from
	 * the first row's, an Age(0,0,0) not-born marker is added at that index.
	 */
	private void initMonthPosRecord(List<TimePhotoVO> obj){
		monthPosRecord=new ArrayList<Pair<Age,Integer>>();
		int birth=child.getBirth();
		Age oldAge=null;
		boolean firstNotBorn=false;
		boolean hasAdd=false;
		for(int i=0;i<obj.size();i++){
			TimePhotoVO tpo=obj.get(i);
			Age age = DateUtil.getAgeByDay(birth, tpo.getDay());
			if(oldAge==null){
				oldAge=age;
				firstNotBorn=age.isNotBorn();
			}else{
				if(!(oldAge.getYear()==age.getYear()&&oldAge.getMonth()==age.getMonth())){
					// Example: ages 1y2m, 1y2m, 0y5m, then a not-born 3m at index 3. If the list
					// starts born, this gives (1y2m,0), (0y5m,2), the marker at 3, then (not-born
					// 3m,3).
					if(firstNotBorn!=age.isNotBorn()&&!hasAdd){
						Age born=new Age(0, 0, 0);
						born.setNotBorn(true);
						Pair<Age, Integer> record = new Pair<Age,Integer>(born, i);
						monthPosRecord.add(record);
						hasAdd=true;
					}
					oldAge=age;
				}else{
					// Rows in the same year and month as the previous run add no record.
					continue;
				}
			}
			Pair<Age, Integer> record = new Pair<Age,Integer>(age, i);
			monthPosRecord.add(record);
			
		}
		// If the flag never changes, the marker points at the last index, which is -1 for an empty
		// list.
		if(!hasAdd){
			Age born=new Age(0, 0, 0);
			born.setNotBorn(true);
			Pair<Age, Integer> record = new Pair<Age,Integer>(born, obj.size()-1);
			monthPosRecord.add(record);
		}
	}

}
