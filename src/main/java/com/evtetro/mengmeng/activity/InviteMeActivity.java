/*
 * Shows the invitations the current user has received and lets the user delete or accept them.
 * init sets up the header, loading view and empty view, attaches an InviteAdapter and then queries
 * the invites into it. A long press deletes an invite on the server and then from the list. The
 * agree button starts SetRelationActivity_ with the invite's code and row position, and
 * onRelationResult uses the returned relation to accept the invite. It then marks the row accepted
 * and adds the fetched child to the pull-down menu. The adapter's data list is shared state, and
 * row positions travel as view tags and intent extras.
 */
package com.evtetro.mengmeng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.AbsListViewAdapter;
import com.evtetro.mengmeng.adapter.AdapterViewHolder;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.UserMsgManager;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.InviteVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.ListLoadingView;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.PullDownMenuView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.more_invite2me_activity)
public class InviteMeActivity extends BaseActivity{

	
	
	/**
	 * Request code that the agree button passes to startActivityForResult and that
	 * onRelationResult is bound to.
	 */
	final static public int SET_RELATION = 1;
	
	@ViewById(R.id.new_invite_list)
	ListView mListView;
	
	@ViewById(R.id.more_header)
	PublicHeader header;
	
	@ViewById(R.id.load_view)
	ListLoadingView loadingView;
	
	/**
	 * Handed to the adapter when it is built; rows arrive later through addDataLast in the query
	 * callback.
	 */
	List<InviteVO> invites;
	
	/**
	 * Must be inflated by initEmptyView before the adapter is built, because the adapter receives
	 * it in its constructor.
	 */
	View emptyView;
	
	@AfterViews
	void init(){
		
		initHeader();
		
		// Stays visible until the invite query callback hides it, which happens on both success
		// and failure.
		loadingView.show();
		
		initEmptyView();
		
		// The adapter has to be set before initInviteData runs, because the callbacks cast
		// mListView.getAdapter() to InviteAdapter.
		InviteAdapter adapter = new InviteAdapter(this, invites, null, emptyView);
		mListView.setAdapter(adapter);
		
		initInviteData();
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Captured as final so the dialog and the asynchronous delete callback act on the
				// same invite object, even if positions shift in the meantime.
				final InviteVO in = (InviteVO) ((InviteAdapter)mListView.getAdapter()).getItem(position);
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(InviteMeActivity.this); 
			    alertBuilder.setPositiveButton("删除", new DialogInterface.OnClickListener() {   
			            @Override  
			            public void onClick(DialogInterface dialog, int which) { 
			            	// The row is removed only after the server reports success; otherwise
			            	// the list stays as it was.
			            	UserHttpService.delInvite(in.getCode(), new SingleCallBackHandler<Object>() {

								@Override
								public void onResult(ResultVO resultVO, Object obj) {
									if(resultVO.isOk()){
										((InviteAdapter)mListView.getAdapter()).removeData(in);
									}
								}
			            		
							});
			            }
			        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {   
			            @Override  
			            public void onClick(DialogInterface dialog, int which) {  
			            	dialog.cancel();
			            }  
			        }).create();  
			    alertBuilder.show();  
				
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
		
	}
	
	private void initInviteData() {
		
		UserHttpService.queryInvite(null, null, new ListCallBackHandler<InviteVO>() {

			@Override
			public void onListResult(ResultVO resultVO, List<InviteVO> obj,
					int total) {
				
				if(resultVO.isOk()){
					((InviteAdapter)mListView.getAdapter()).addDataLast(obj);
					// The invite counter is cleared only when the list has loaded.
					UserMsgManager.clearInviteCount();
				}else{
					Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
				loadingView.hide();
			}
		});
		
	}

	private void initHeader(){
		header.setMiddleText("邀请我的");
		header.setmParent(this);
	}
	
	private void initEmptyView(){
		// Inflated without a parent; the pre-draw listener then stretches it to the list's height
		// so the empty message fills the list area.
		emptyView = LayoutInflater.from(this).inflate(R.layout.more_invite2me_empty_layout, null);
		final ViewTreeObserver vto = emptyView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				ViewTreeObserver vto = emptyView.getViewTreeObserver();
				// Removed on its first call so the height is set once; the observer is fetched
				// again because the one held earlier may have been replaced after attachment.
				vto.removeOnPreDrawListener(this);
				
				// The cast relies on the empty view having been laid out as a row of the list,
				// which gives it AbsListView.LayoutParams.
				AbsListView.LayoutParams lp = (AbsListView.LayoutParams) emptyView.getLayoutParams();
				lp.height = mListView.getHeight();
				emptyView.setLayoutParams(lp);
				
				return true;
			}
		});
	}
	
	/**
	 * Acts only on RESULT_OK with a non-empty "value"; pos defaults to -1 when the extra is
	 * absent, and "code" is read from the same result intent.
	 */
	@OnActivityResult(SET_RELATION)
	void onRelationResult(int resultCode, final Intent intent){
		if(resultCode == RESULT_OK){
			final String value = intent.getStringExtra("value");
			final int pos = intent.getIntExtra("pos", -1);
			if(null != value && value.length() > 0){
				// Hidden again either in the getChild callback or in the failure branch below.
				showLoadPop();
				UserHttpService.acceptInvite(intent.getStringExtra("code"), value, new SingleCallBackHandler<Object>() {

					@Override
					public void onResult(ResultVO resultVO, Object obj) {
						if(resultVO.isOk()){
							if(pos != -1){
								// getChildAt works on visible rows, so offset by the first visible position
								View v = mListView.getChildAt(pos - mListView.getFirstVisiblePosition());
								// getChildAt returns null when the row is scrolled off screen; the
								// status change below still makes getDataView draw it as accepted
								// when it comes back.
								if(v != null){
									TextView agreed = (TextView)v.findViewById(R.id.right_text);
									TextView agreeBtn = (TextView)v.findViewById(R.id.right_btn);
									agreeBtn.setVisibility(View.GONE);
									agreed.setVisibility(View.VISIBLE);
								}
								
								((InviteAdapter)mListView.getAdapter()).getDataList().get(pos).setStatus(1);
								ChildVO child = ((InviteAdapter)mListView.getAdapter()).getDataList().get(pos).getChild();
								ChildHttpService.getChild(UserKeeper.getCurrUserVO().getUid(), child.getChid(), new SingleCallBackHandler<ChildVO>() {

									@Override
									public void onResult(ResultVO resultVO,
											ChildVO obj) {
										if(resultVO.isOk()){
											// The accepted child becomes current only when none is
											// selected, so an existing selection is kept.
											if(ChildKeeper.getCurrChildVO() == null) ChildKeeper.changeChid(obj);
											PullDownMenuView.getInstance(getApplicationContext()).addChild(obj);
										}else{
											Toast.makeText(InviteMeActivity.this, resultVO.getMessage(), Toast.LENGTH_SHORT).show();
										}
										hidePop();
									}
								});

							}
							// Shown as soon as acceptance succeeds, before getChild has answered.
							Toast.makeText(InviteMeActivity.this, "成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(InviteMeActivity.this, resultVO.getMessage(), Toast.LENGTH_SHORT).show();
							hidePop();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Uses one view type only; every bound row tags its views with its position, and the agree
	 * button reads that tag back.
	 */
	class InviteAdapter extends AbsListViewAdapter<InviteVO>{

		public InviteAdapter(Context context, List<InviteVO> dataList,
				View loadingView, View emptyView) {
			super(context, dataList, loadingView, emptyView);
		}

		/**
		 * Removes the first element equal to invite and redraws the list.
		 */
		public void removeData(InviteVO invite){
			dataList.remove(invite);
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}


		@Override
		public View getDataView(int position, View convertView, ViewGroup parent) {

			AdapterViewHolder holder;
			if(convertView == null){

				holder = new AdapterViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.more_invite2me_item_layout, null);

				ImageView headpic = (ImageView) convertView.findViewById(R.id.left_headpic);
				TextView msg = (TextView) convertView.findViewById(R.id.invite_content);
				TextView agreed = (TextView) convertView.findViewById(R.id.right_text);
				TextView agreeBtn = (TextView) convertView.findViewById(R.id.right_btn);

				holder.setView("headpic", headpic);
				holder.setView("msg", msg);
				holder.setView("agreed", agreed);
				holder.setView("agreeBtn", agreeBtn);

				convertView.setTag(holder);
			}else{
				holder = (AdapterViewHolder) convertView.getTag();
			}

			// Rewritten on every bind, so a recycled view always carries the position of the row
			// it currently shows.
			holder.setAllViewNumTag(position);

			ImageView headpic =  (ImageView) holder.getView("headpic");
			TextView msg = (TextView) holder.getView("msg");
			TextView agreed = (TextView) holder.getView("agreed");
			TextView agreeBtn = (TextView) holder.getView("agreeBtn");
			
			final InviteVO in = dataList.get(position);

			ImageLoader.getInstance().displayImage(in.getChild().getAvatar(), headpic, Constants.DEFAULT_CHILD_AVATAR_OPTS);
			
			msg.setText(getString(R.string.invite_message,in.getChild().getName(), in.getFromUser().getRelation()));
			
			// Status 1 means accepted: the label shows and the button hides; any other status
			// shows the button.
			if(in.getStatus() == 1){
				agreed.setVisibility(View.VISIBLE);
				agreeBtn.setVisibility(View.GONE);
			}else{
				agreed.setVisibility(View.GONE);
				agreeBtn.setVisibility(View.VISIBLE);
				agreeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(InviteMeActivity.this, SetRelationActivity_.class);
						// The position comes from the tag rather than a captured variable; for a
						// view tagged 3, the intent carries dataList.get(3)'s code and pos 3.
						int pos = (Integer)v.getTag();
						InviteVO in = dataList.get(pos);
						if(null != in){
							intent.putExtra("code", in.getCode());
							intent.putExtra("pos", pos);
						}
						
						InviteMeActivity.this.startActivityForResult(intent, SET_RELATION);
					}
				});
			}
			
			return convertView;
		}

	}
	
	
}
