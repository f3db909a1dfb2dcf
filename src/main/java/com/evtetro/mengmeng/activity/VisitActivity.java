/*
 * Shows a paged, pull-to-refresh list of visits to the current child. init takes the child from
 * DataTranslator.childVO, installs an initially empty VisitAdapter and loads page 1. Pulling down
 * reloads page 1, and pulling up asks for the next page. The adapter holds the current page
 * number. Each successful server reply either replaces the rows (page 1) or appends to them, and
 * every reply ends the refresh animation. Pages hold ten items.
 */
package com.evtetro.mengmeng.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.AbsListViewAdapter;
import com.evtetro.mengmeng.adapter.AdapterViewHolder;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.VisitVO;
import com.evtetro.mengmeng.widget.MyPullToRefreshListView;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.more_visit_activity)
public class VisitActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	public static final int SET_RELATION = 1;
	@ViewById(R.id.more_header) PublicHeader header;
	@ViewById(R.id.new_visit_list) MyPullToRefreshListView mListView;
	View emptyView;
	/**
	 * Must be set before refreshData or getDataView run, because both read from it (the child id
	 * and the avatar).
	 */
	ChildVO childVO;
	
	@AfterViews
	void init(){
		initHeader();
		childVO = DataTranslator.childVO;
		
		// No data, loading or empty views are given here; rows arrive only through refreshData.
		VisitAdapter adapter = new VisitAdapter(this, null, null, null);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		refreshData(1);
	}
	
	private void initHeader(){
		header.setMiddleText("访客列表");
		header.setmParent(this);
	}
	
	@SuppressWarnings("unchecked")
	private VisitAdapter getDataAdapter(MyPullToRefreshListView listView){
		ListAdapter adapter = listView.getDataAdapter();
		VisitAdapter vadapter;
		if (adapter instanceof HeaderViewListAdapter) {
			vadapter = (VisitAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		else{
			vadapter = (VisitAdapter)adapter;
		}
		return vadapter;
	}
	
	private void refreshData(final int page){
		// The 1-based page becomes an item offset: page 3 asks for 10 items starting at offset 20.
		UserHttpService.queryVisit(null, childVO.getChid(), (page - 1) * 10, 10, new ListCallBackHandler<VisitVO>() {
			
			@Override
			public void onListResult(ResultVO resultVO, List<VisitVO> obj,
					int total) {
				if(resultVO.isOk()){
					// Page 1 clears the old rows first, so a pull-down refresh replaces the list
					// instead of duplicating it.
					if(page == 1){
						getDataAdapter(mListView).clear();
					}
					getDataAdapter(mListView).addDataLast(obj);
					
					mListView.onRefreshComplete();
				}else{
					// On failure the server's message is shown and the refresh is still completed,
					// so the spinner stops.
					Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
					mListView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		VisitAdapter adapter = getDataAdapter(mListView);
		if(adapter != null){
			adapter.setPage(1);
			refreshData(1);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		VisitAdapter adapter = getDataAdapter(mListView);
		if(adapter != null){
			// The page counter is advanced before the request is sent: after page 2 it becomes 3,
			// which fetches items 20 to 29.
			int mPage = adapter.getPage();
			mPage++;
			adapter.setPage(mPage);
			refreshData(mPage);
		}
		
	}
	
	/**
	 * Uses one row layout per visit. The row's views are cached by name in an AdapterViewHolder
	 * stored as the row's tag, so recycled rows skip findViewById.
	 */
	class VisitAdapter extends AbsListViewAdapter<VisitVO>{

		public VisitAdapter(Context context, List<VisitVO> dataList,
				View loadingView, View emptyView) {
			super(context, dataList, loadingView, emptyView);
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getDataView(int position, View convertView, ViewGroup parent) {
			AdapterViewHolder holder;
			if(convertView == null){
				holder = new AdapterViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.more_visit_item_layout, null);
				ImageView headpic = (ImageView) convertView.findViewById(R.id.left_headpic);
				TextView user = (TextView) convertView.findViewById(R.id.visit_user);
				TextView time = (TextView) convertView.findViewById(R.id.visit_time);
				holder.setView("headpic", headpic);
				holder.setView("user", user);
				holder.setView("time", time);
				convertView.setTag(holder);
			}else{
				holder = (AdapterViewHolder) convertView.getTag();
			}
			holder.setAllViewNumTag(position);
			
			ImageView headpic = (ImageView) holder.getView("headpic");
			TextView user = (TextView) holder.getView("user");
			TextView time = (TextView) holder.getView("time");
			
			final VisitVO vo = (VisitVO) getItem(position);
			
			// Every row shows the current child's avatar, and the visitor is labelled by their
			// relation text.
			ImageLoader.getInstance().displayImage(childVO.getAvatar(), headpic, Constants.DEFAULT_CHILD_AVATAR_OPTS);
			
			user.setText(vo.getUser().getRelation());
			
			//设置时间
			time.setText(DateUtil.parseAgeExactSecond(DateUtil.getCurrTime(), vo.getCreateTime().intValue()));
			
			return convertView;
		}
		
	}

}
