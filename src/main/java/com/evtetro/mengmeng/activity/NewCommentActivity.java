/*
 * Lists the current user's children with each child's count of new comments and likes, and opens
 * that child's comment list when a row is tapped. init reuses the shared list in
 * UserMsgManager.childMsgList when it has entries, and otherwise queries the server and appends
 * the result to the adapter. A blank header row shifts every list position by one, and it makes
 * the ListView wrap the adapter, which getDataAdapter unwraps. A tap zeroes the child's counters
 * and sets isChange, so onRestart redraws the rows when the user comes back.
 */
package com.evtetro.mengmeng.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.AbsListViewAdapter;
import com.evtetro.mengmeng.adapter.AdapterViewHolder;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.ListLoadingView;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.more_comment2me_activity)
public class NewCommentActivity extends BaseActivity{
	
	@ViewById(R.id.load_view)
	ListLoadingView loadingView;
	
	@ViewById(R.id.more_header)
	PublicHeader header;
	
	@ViewById(R.id.new_comment_list)
	ListView mListView;
	
	//点击该list的childVo对象，可以直接跳转到评论该child的comment的列表
	List<ChildVO> children;
	
	private boolean isChange;
	
	@AfterViews
	void init(){
		loadingView.show();
		// The adapter below receives this same list reference, so the cached list and the rows
		// share one list.
		children = UserMsgManager.childMsgList;
		initHeader();
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		addListHeader();
		mListView.setAdapter(new CommentOnChildAdapter(this, children, R.layout.empty_pic_list_item, R.layout.empty));
		if(children != null && !children.isEmpty()){
			loadingView.hide();
		}else{
			// This runs only when the cached list is null or empty; it stores the server result in
			// UserMsgManager and appends it to the rows.
			ChildHttpService.queryChild(UserKeeper.getCurrUserVO().getUid(), null, null, true, new ListCallBackHandler<ChildVO>() {
				
				@Override
				public void onListResult(ResultVO resultVO, List<ChildVO> content,
						int total) {
					if(resultVO.isOk()){
						UserMsgManager.init(content);
						getDataAdapter(mListView).addDataLast(content);
					}else{
						// On failure the server message is shown, and the loading view is still
						// hidden below, so the screen does not stay stuck loading.
						Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
					}
					loadingView.hide();
				}
			});
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the blank header, so it is ignored; the first child sits at
				// position 1 and maps to data index 0.
				if(position !=0){
				ChildVO child = (ChildVO) getDataAdapter(mListView).getItem(position - 1);
				Intent intent = new Intent(NewCommentActivity.this, CommentListOnChildActivity_.class);
				// The count is read into the extra before the counters are zeroed on the next
				// lines, so the next screen still gets the old number.
				intent.putExtra("count", child.getNewMessageNum() == null ? 0 : child.getNewMessageNum().getNewCommentAndGoodNum());
				if(child.getNewMessageNum() != null){
					child.getNewMessageNum().setNewCommentNum(0).setNewGoodNum(0);
				}
				UserMsgManager.updateData();
				// Marks the list as stale so onRestart redraws this row with its badge hidden.
				isChange = true;
				// DataTranslator is cleared before the tapped child is placed on it for the next
				// activity to read.
				DataTranslator.clean();
				DataTranslator.childVO = child;
				startActivity(intent);
				}
			}});
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// The list is refreshed only after a tap changed counters, and the flag is reset so later
		// restarts skip the refresh.
		if(isChange){
			getDataAdapter(mListView).notifyDataSetChanged();
			isChange = false;
		}
	}

	private void initHeader(){
		header.setMiddleText(R.string.my_child);
		header.setmParent(this);
		header.setLeftImage(R.drawable.nav_back_selector);
	}
	
	private void addListHeader(){
		View header = new View(this);
		// The blank header is 104 pixels tall and spans the list width.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 104);
		header.setLayoutParams(param);
		mListView.addHeaderView(header);
	}
	
	class CommentOnChildAdapter extends AbsListViewAdapter<ChildVO>{

		public CommentOnChildAdapter(Context context, List<ChildVO> dataList,
				int loadingLayoutID, int emptyLayoutID) {
			super(context, dataList, loadingLayoutID, emptyLayoutID);
		}

		@Override
		public View getDataView(int position, View convertView, ViewGroup parent) {
			AdapterViewHolder holder;
			// New rows cache their three child views in an AdapterViewHolder under string keys;
			// recycled rows fetch the holder from the view's tag.
			if(convertView == null){
				holder = new AdapterViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.more_coment2me_item_layout, null);
				ImageView headpic = (ImageView)convertView.findViewById(R.id.left_headpic);
				TextView name = (TextView)convertView.findViewById(R.id.left_name);
				TextView num = (TextView)convertView.findViewById(R.id.right_num);
				holder.setView("headpic", headpic);
				holder.setView("name",  name);
				holder.setView("num", num);
				convertView.setTag(holder);
			}else{
				holder = (AdapterViewHolder) convertView.getTag();
			}
			ChildVO data = dataList.get(position);
			ImageView headpic = (ImageView)holder.getView("headpic");
			TextView name = (TextView)holder.getView("name");
			TextView num = (TextView)holder.getView("num");
			
			ImageLoader.getInstance().displayImage(data.getAvatar(), headpic, Constants.DEFAULT_CHILD_AVATAR_OPTS);
			name.setText(data.getName());
			// The badge is hidden when the child has no counter object or the combined count is 0,
			// and otherwise shows the number.
			if(data.getNewMessageNum() == null || data.getNewMessageNum().getNewCommentAndGoodNum() == 0){
				num.setVisibility(View.GONE);
			}else{
				num.setVisibility(View.VISIBLE);
				num.setText(data.getNewMessageNum().getNewCommentAndGoodNum()+"");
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
		
	}
	
	/**
	 * Because of the header view, getAdapter returns a HeaderViewListAdapter, so the real adapter
	 * is taken from inside it.
	 */
	private CommentOnChildAdapter getDataAdapter(ListView list){
		CommentOnChildAdapter dataAdapter;
		Adapter adapter = list.getAdapter();
		if(adapter instanceof HeaderViewListAdapter){
			dataAdapter = (CommentOnChildAdapter) ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}else{
			dataAdapter = (CommentOnChildAdapter) adapter;
		}
		return dataAdapter;
	}
	
}
