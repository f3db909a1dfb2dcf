/*
 * Lists the current user's children with avatar and name, taken from the shared
 * UserMsgManager.childMsgList cache. The server is queried only when that cache is empty. A blank
 * header row sits above the list, so list positions are one ahead of data indices. Tapping a child
 * opens its detail screen, with the child and the whole list handed over through DataTranslator.
 * The header's right button opens child creation.
 */
package com.evtetro.mengmeng.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.AbsListViewAdapter;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.LinerPicSelector;
import com.evtetro.mengmeng.widget.LinerSelector;
import com.evtetro.mengmeng.widget.ListLoadingView;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.SimpleHeaderInterface;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.more_comment2me_activity)
public class MyChildActivity extends BaseActivity {
	@ViewById(R.id.more_header)
	PublicHeader header;
	
	@ViewById(R.id.new_comment_list)
	ListView mListView; // 孩子列表
	
	@ViewById(R.id.load_view)
	ListLoadingView loadingView;
	
	@Extra("type")
	int type;

	List<ChildVO> children;

	@AfterViews
	void init() {
		loadingView.show();
		// This shares the cache's list reference; it is not a copy, and it may be null.
		children = UserMsgManager.childMsgList;
		
		initHeader();
		
		addListHeader();
		
		mListView.setAdapter(new MyChildAdapter(this, children, R.layout.empty_pic_list_item, R.layout.empty));
		
		// The fetch happens only when the cache is null or empty; otherwise the cached list is
		// shown as is.
		if(children == null || children.isEmpty())
			ChildHttpService.queryChild(UserKeeper.getCurrUserVO().getUid(),
					null,
					null,
					true, 
					new ListCallBackHandler<ChildVO>() {
						@Override
						public void onListResult(ResultVO resultVO, List<ChildVO> obj, int total) {
							if(resultVO.isOk()){
								// Refreshes the shared cache, the list handed to the detail screen and the
								// visible list.
								UserMsgManager.init(obj);
								children = obj;
								// getDataAdapter unwraps the HeaderViewListAdapter that ListView
								// wraps around the adapter once a header view is added.
								getDataAdapter(mListView).clear();
								getDataAdapter(mListView).addDataLast(obj);
							}else{
								Toast.makeText(getApplicationContext(),resultVO.getMessage(),Toast.LENGTH_SHORT).show();
							}

							// Hidden after both success and failure, so the loading view never
							// stays up once the reply arrives.
							loadingView.hide();
						}
					});
		else{
			loadingView.hide();
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 第0项是列表头部，点击其他项进入孩子详情
				if(position != 0){
					// The header takes position 0, so position 1 maps to data index 0.
					final ChildVO child = (ChildVO) getDataAdapter(mListView).getItem(position - 1);
					Intent intent = new Intent(MyChildActivity.this, ChildInfoNumActivity_.class);
					DataTranslator.clean();
					DataTranslator.childVO = child;
					// The whole list is handed on along with the selected child.
					DataTranslator.children = children;
					startActivity(intent);
				}
			}
		});
	}
	
	private void initHeader() {
		header.setMiddleText(R.string.my_child);
		header.setmParent(this);
		header.setLeftImage(R.drawable.nav_back_selector);
		header.setRightText("添加孩子");
		header.setmInterface(new SimpleHeaderInterface() {
			public boolean rightClick(View v) {
				Intent intent = new Intent(MyChildActivity.this,ChildInfoActivity_.class);
				startActivity(intent);
				return true;
			}
		});
	}

	/**
	 * 添加listView空白头部
	 */
	private void addListHeader(){
		View header = new View(this);
		// A blank spacer of full width and 104 pixels high, since ListView layout params are in
		// pixels.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				104);
		header.setLayoutParams(param);
		mListView.addHeaderView(header);
	}
	
	private MyChildAdapter getDataAdapter(ListView list){
		Adapter adapter = list.getAdapter();
		if(adapter instanceof HeaderViewListAdapter) // 解决headerview之adapter强转问题
			adapter = (MyChildAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
		else
			adapter = (MyChildAdapter)adapter;
		return (MyChildAdapter) adapter;
	}
	
	/**
	 * A row adapter showing each child's name and new-message count. A row click opens that
	 * child's comment list, handing the child over through DataTranslator.
	 */
	class CommentOnChildAdapter extends AbsListViewAdapter<ChildVO> {

		public CommentOnChildAdapter(Context context, List<ChildVO> dataList, int loadingLayoutID, int emptyLayoutID) {
			super(context, dataList, loadingLayoutID, emptyLayoutID);
		}
		
		@Override
		public int getItemViewType(int position)  { 
			return 1;
		}

		@Override
		public int getViewTypeCount()  {
			return 1;
		}
		
		@Override
		public View getDataView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
				convertView = new LinerSelector(getApplicationContext());
			
			ChildVO data = dataList.get(position);
			((LinerSelector)convertView).setLeftText(data.getName());
			((LinerSelector)convertView).setRightText(data.getNewMessageNum() + "");
			// The position is stored in the tag so the click listener can find the item even when
			// the row view is reused.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int pos = (Integer) v.getTag();
					final ChildVO child = dataList.get(pos);
					Intent intent = new Intent(MyChildActivity.this, CommentListOnChildActivity_.class);
					DataTranslator.clean();
					DataTranslator.childVO = child;
					startActivity(intent);
				}
			});
			
			return convertView;
		}

	}
	
	class MyChildAdapter extends AbsListViewAdapter<ChildVO> {
		
		public MyChildAdapter(Context context, List<ChildVO> dataList, int loadingLayoutID, int emptyLayoutID) {
			super(context, dataList, loadingLayoutID, emptyLayoutID);
		}

		@Override
		public int getItemViewType(int position)  { 
			return 1;
		}

		@Override
		public int getViewTypeCount()  {
			return 1;
		}

		@Override
		public View getDataView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
				convertView = new LinerPicSelector(getApplicationContext());
			
			ChildVO data = dataList.get(position);
			LinerPicSelector view = (LinerPicSelector)convertView;
			// The avatar is loaded with the default child-avatar options.
			view.setLeftImage(data.getAvatar(), Constants.DEFAULT_CHILD_AVATAR_OPTS);
			view.setLeftText(data.getName());
			
			return convertView;
		}
	}
}
