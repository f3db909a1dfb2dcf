/*
 * Shows the user's children in a drop-down grid popup whose first cell is an add-child entry, and
 * opens child info or that child's picture list when a cell is tapped. One instance is kept in a
 * static field, built with the first Context given and reused until clean() clears it. Building it
 * fills the grid from UserMsgManager.childMsgList, or fetches the children over HTTP first when
 * that list is null. Until that fetch's callback runs there is no adapter, so addNewChild and
 * deleteChild do nothing and addChild only updates UserMsgManager. When built or refreshed, the
 * adapter puts an empty ChildVO at position 0 for the add-child cell, and item ids equal
 * positions, so onItemClick treats id 0 as adding a child and any other id as that child.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.ChildInfoActivity_;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.enums.MessageType;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.MessageHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.NewMessageNumVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//局域共享对象
public class PullDownMenuView implements AdapterView.OnItemClickListener{


	private static final String TAG = "PullDownMenu";


	private PopupWindow menu;
	private LineGridView mGridView;
	private View layout;
	private LayoutInflater inflater;
	private Context mContext;
	private BaseAdapter mAdapter;
	private List<ChildVO> mDataList = null;
	
	/**
	 * Once this is set, getInstance ignores its argument, so the popup stays tied to the first
	 * Context until clean() runs.
	 */
	private static PullDownMenuView mPullDownMenuView;
	
	public static PullDownMenuView getInstance(Context context){
		if(mPullDownMenuView!=null){
			return mPullDownMenuView;
		}
		mPullDownMenuView = new PullDownMenuView(context);
		return mPullDownMenuView;
	}
	public static void clean(){
		mPullDownMenuView = null;
	}
	private PullDownMenuView(Context context){
		mContext = context;
		initMenu(context);
	}
	
	/**
	 * Static so callers can check visibility without creating the instance; returns false when no
	 * instance or popup exists.
	 */
	public static boolean isShow(){
		if(mPullDownMenuView==null){
			return false ;
		}
		if(mPullDownMenuView.menu == null){
			return false;
		}
		return mPullDownMenuView.menu.isShowing();
		
	}
	
	private void initMenu(Context context)
	{	
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The inflated root is itself the grid and becomes the popup's content view.
		mGridView = (LineGridView) inflater.inflate(R.layout.pull_down_menu, null);
		initGridView();
		
		
		menu = new PopupWindow(mGridView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		//点击外部不消失
		menu.setOutsideTouchable(false);
	
		// PopupWindow handles back-key dismissal only when a background is set; the empty
		// BitmapDrawable supplies one, and focusable below lets the popup receive the key.
		menu.setBackgroundDrawable(new BitmapDrawable());
	
		menu.setFocusable(true);
		
	}
	
	
	/**
	 * Anchors the popup below v; while the HTTP query is still pending the grid has no adapter and
	 * shows nothing.
	 */
	public void show(View v){
		menu.showAsDropDown(v);


	}
	
	public void dismiss(){
		menu.dismiss();
	}

	/**
	 * 初始化menu数据
	 */
	private void initGridView() {
		List<ChildVO> childMsgList = UserMsgManager.childMsgList;
		// A null list means the children were never loaded: query the server, seed UserMsgManager
		// from the result and fill the grid in the callback. A failed result leaves the grid
		// without an adapter.
		if(childMsgList==null){
			ChildHttpService.queryChild(UserKeeper.getCurrUserVO().getUid(), null,null,true, new ListCallBackHandler<ChildVO>() {
				@Override
				public void onListResult(ResultVO result, List<ChildVO> list,int count) {
					if(result.isOk()){
						UserMsgManager.init(list);
						initGridViewData(UserMsgManager.childMsgList);
					}
				}
			});
		}else{
			initGridViewData(childMsgList);
		}
	}
	private void initGridViewData(List<ChildVO> childlist){
		
		// A null or empty list still builds an adapter, so the grid shows just the add-child cell.
		if (childlist == null || childlist.size() == 0) {
			mDataList = Collections.<ChildVO> emptyList();
		} else {
			mDataList = childlist;
			
			// With no current child yet, the first child in the list becomes the current one.
			if (ChildKeeper.getCurrChildVO() == null) ChildKeeper.changeChid(childlist.get(0));
		}
		// The adapter copies the list behind its own add-child entry, so later changes to the
		// passed list reach the grid only through updateData or addChildLast.
		mAdapter = new PullDownMenuAdapter(mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}
	
	/**
	 * Appends straight to the adapter's list; UserMsgManager is left as it is.
	 */
	public void addNewChild(ChildVO childMsg){
		if(mAdapter!=null){
			((PullDownMenuAdapter)mAdapter).addChildLast(childMsg);
		}
	}
	
	/**
	 * Removes the child from UserMsgManager by chid, then rebuilds the adapter from it; nothing
	 * happens while no adapter exists.
	 */
	public void deleteChild(ChildVO childMsg){
		if(mAdapter!=null){
			UserMsgManager.deleteChild(childMsg.getChid());
			((PullDownMenuAdapter)mAdapter).updateData();
		}
	}
	
	/**
	 * UserMsgManager is updated first so that the following updateData rebuild includes the new
	 * child; a null child is ignored.
	 */
	public void addChild(ChildVO childMsg){
		if(childMsg!=null){
			UserMsgManager.addChild(childMsg);
			if(mAdapter!=null) ((PullDownMenuAdapter)mAdapter).updateData();
		}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id is the position (see getItemId), so 0 is the add-child cell; for example, with two
		// children, ids 1 and 2 select the first and the second.
		if(id>=0){
			int pos = (int)id;
			dismiss();
			if(pos==0)
			{
				//用户点击了添加新宝宝一项
				Intent intent = new Intent(mContext, ChildInfoActivity_.class);
				mContext.startActivity(intent);
			}
			else
			{
				ChildVO item = (ChildVO)mAdapter.getItem(pos);
				// Clears the unread count locally so the badge reads zero at once, then asks the
				// server to clear the same message type; the reply is ignored.
				if(item.getNewMessageNum()!=null) item.getNewMessageNum().setNewPsetNum(0);
				MessageHttpService.clearChildMessage(item.getChid(), MessageType.PSET.getType(), null, new SingleCallBackHandler<Object>() {			
					@Override
					public void onResult(ResultVO result, Object o) {
						
					}
				});
				//这里就需要进入到MainPicListActivity界面中去
				ChildKeeper.changeChid(item);
				// Starts with the chosen child already set as current in ChildKeeper.
				Intent intent = new Intent(mContext, MainPicListActivity_.class);
				mContext.startActivity(intent);
			}
		}
	}
	
	/**
	 * Holds a row's views in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		ImageView avatar;
		TextView name;
		TextView age;
		TextView num;

	}
	
	
	//内部类
	class PullDownMenuAdapter extends BaseAdapter{

		/**
		 * Position 0 holds an empty ChildVO used as the add-child cell; children follow in list
		 * order.
		 */
		private List<ChildVO> mData = new ArrayList<ChildVO>();
		
		public void addChildLast(ChildVO child){
			if(mData==null){
				mData = new ArrayList<ChildVO>();
			}
			mData.add(child);
			notifyDataSetChanged();
		}
		
		/**
		 * Rebuilds from UserMsgManager.childMsgList and reinserts the add-child entry at 0, which
		 * onItemClick and getView both expect.
		 */
		public void updateData(){
			mData.clear();
			mData.addAll(UserMsgManager.childMsgList);
			mData.add(0,new ChildVO());
			notifyDataSetChanged();
		}
		
		/**
		 * Matches by chid value and skips entries with a null chid, such as the add-child entry;
		 * the adapter is notified even when nothing matched.
		 */
		public void deleteChild(ChildVO child){
			if(mData==null||mData.isEmpty()){
				return;
			}
			ChildVO temp = null;
			for(ChildVO c: mData){
				if(c.getChid()!=null&&c.getChid().longValue()==child.getChid().longValue()){
					temp = c;
					break;
				}
			}
			if(temp!=null){
				mData.remove(temp);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Inserting at 0 moves the add-child entry to position 1.
		 */
		public void addChildFirst(ChildVO child){
			if(mData==null){
				mData = new ArrayList<ChildVO>();
			}
			mData.add(0, child);
			notifyDataSetChanged();
		}
		
		public PullDownMenuAdapter(List<ChildVO> dataList) {
			mData.add(new ChildVO());
			if(dataList!=null&&dataList.size()>0){
				mData.addAll(dataList);
				
			}
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public ChildVO getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions; onItemClick relies on this when it calls getItem.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if(convertView==null)
			{
				holder = new ViewHolder();
				// Rows are ChildView instances, and the holder's views are looked up by id only
				// once, here.
				convertView = new ChildView(mContext);
				holder.avatar = (ImageView) convertView.findViewById(R.id.child_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.child_name);
				holder.age = (TextView) convertView.findViewById(R.id.child_age);
				convertView.setTag(holder);
				holder.num = (TextView) convertView.findViewById(R.id.child_num);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every branch sets the text, avatar and badge visibility, so a recycled row never
			// keeps another child's values.
			if(position==0)
			{
				holder.avatar.setImageResource(R.drawable.headbar_add_child_selector);
				
				holder.age.setText("");
				holder.name.setText(R.string.add_child);
				holder.num.setVisibility(View.INVISIBLE);
			}
			else{
				ImageLoader.getInstance().displayImage(getItem(position).getAvatar(), holder.avatar,Constants.DEFAULT_CHILD_AVATAR_OPTS);
				
				holder.name.setText(getItem(position).getName());
				// Age text comes from the birth time measured against the current time, labelled
				// through DateUtil.LinkStr with a year suffix and a prefix for times before birth.
				holder.age.setText(DateUtil.parseDate(getItem(position).getBirth(), DateUtil.getCurrTime(), new DateUtil.LinkStr().setYear("岁").setPrefix_before("出生前").setPostfix_before("")));
				NewMessageNumVO numvo = getItem(position).getNewMessageNum();
				// With no message count the badge is hidden.
				if(numvo!=null)
				{
					int numcount = numvo.getNewPsetNum();
					if (numcount==0) 
					{
						holder.num.setVisibility(View.INVISIBLE);
					}
					else {
						holder.num.setVisibility(View.VISIBLE);
						holder.num.setText(numcount+"");
					}
					
				}
				else holder.num.setVisibility(View.INVISIBLE);

			}
			
			return convertView;
		}

	}

}
