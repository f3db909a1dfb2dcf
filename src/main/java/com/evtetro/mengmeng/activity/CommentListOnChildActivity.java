/*
 * Shows the comments and likes left on one child's photo sets, fetched from the message service
 * into a list with two footer rows. init runs after views are injected: it reads the child from
 * DataTranslator, builds the header, footers and empty view, sets an empty adapter, then requests
 * the first batch. A nonzero "count" extra loads that many messages first and reveals a "more"
 * row. Tapping that row switches to paged auto-loading through the loading footer. Tapping a row
 * opens the photo-set comment screen, a long press deletes one message, and the header's right
 * button clears them all.
 */
package com.evtetro.mengmeng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.adapter.AbsListViewAdapter;
import com.evtetro.mengmeng.adapter.AdapterViewHolder;
import com.evtetro.mengmeng.enums.MessageType;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.MessageHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.ChildMessageVO;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.ListLoadingView;
import com.evtetro.mengmeng.widget.ListViewLoadingFooter;
import com.evtetro.mengmeng.widget.PublicHeader;
import com.evtetro.mengmeng.widget.SimpleHeaderInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.more_comment_on_child_activity)
public class CommentListOnChildActivity extends BaseActivity {

	@ViewById(R.id.new_comment_list)
	ListView mListView;
	@ViewById(R.id.more_header)
	PublicHeader header;
	@ViewById(R.id.load_view)
	ListLoadingView loadingView;
	ChildVO childVO;
	View footer;
	View emptyView;
	View footermore;
	ListViewLoadingFooter footerLoading;
	/**
	 * False while the tap-to-load "more" row is in use; once true, the loading footer drives
	 * paging and the "more" row stays hidden.
	 */
	private boolean isAutoLoad = false;
	/**
	 * Size of the first request; every later page starts after these messages.
	 */
	@Extra("count")
	int newCommentCount;
	/**
	 * Page size for every request except the first.
	 */
	int size = 5;

	@AfterViews
	void init() {
		// Hidden again one second after the first successful result in refreshData.
		loadingView.show();
		// Must be read first: the header, every row binding and every request use childVO.
		childVO = DataTranslator.childVO;
		initPublicHeader();
		initFooter();
		initEmptyView();
		// Footers were added before setAdapter, so the list wraps this adapter in a
		// HeaderViewListAdapter; rows arrive later through addDataLast.
		CommentAdapter adapter = new CommentAdapter(this, null, null, emptyView);
		mListView.setAdapter(adapter);
		initData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list maps the position past its footers; footer and empty rows give null.
				ChildMessageVO vo = (ChildMessageVO) mListView.getItemAtPosition(position);
				if (vo != null) {
					PsetVO sv;
					if (vo.getType() == 0)
						sv = vo.getPset();
					else
						sv = vo.getPset();
					Intent intent = new Intent(CommentListOnChildActivity.this, PicSetCommentActivity_.class);
					// clean runs before both fields are assigned, so anything it resets is filled
					// again; childVO is put back so the opened screen gets both the set and the
					// child.
					DataTranslator.clean();
					DataTranslator.psetVO = sv;
					DataTranslator.childVO = childVO;
					startActivity(intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final ChildMessageVO in = (ChildMessageVO) mListView.getItemAtPosition(position);
				// Footer and empty rows give null; returning false leaves the long press
				// unconsumed.
				if (in == null) return false;
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CommentListOnChildActivity.this);
				alertBuilder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The message is deleted on the server first; the row is removed locally
						// only when the result is ok, otherwise the server's message is toasted.
						MessageHttpService.delChildMessage(childVO.getChid(), in.getMid(),
								new SingleCallBackHandler<Object>() {

									@Override
									public void onResult(ResultVO resultVO, Object obj) {
										if (resultVO.isOk()) {
											getRealAdapter(mListView).removeData(in);
										} else {
											Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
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
				return true;
			}
		});
	}

	/**
	 * One-way switch: nothing in this class sets isAutoLoad back to false.
	 */
	private void change2AutoLoad() {
		isAutoLoad = true;
		footermore.setVisibility(View.GONE);
		footerLoading.show();
	}

	private void initFooter() {
		footer = LayoutInflater.from(this).inflate(R.layout.more_comment_on_child_item_footer_layout, null);
		footermore = (TextView) footer.findViewById(R.id.more);
		footermore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next page is requested and the footers swap in the same click, so the result
				// is handled in auto-load mode.
				getNewOriginData();
				change2AutoLoad();
			}
		});
		mListView.addFooterView(footer);
		// Stays hidden until a manual-mode result brings at least one row.
		footermore.setVisibility(View.GONE);

		footerLoading = new ListViewLoadingFooter(getApplicationContext());
		// Each time the footer asks for data, the next page is requested.
		footerLoading.setDataListener(new ListViewLoadingFooter.GetDataListener() {

			@Override
			public void getData() {
				getNewOriginData();
			}
		});
		mListView.addFooterView(footerLoading);
		// Hidden until change2AutoLoad shows it.
		footerLoading.hide();
	}

	private void initEmptyView() {
		emptyView = LayoutInflater.from(this).inflate(R.layout.more_comment_on_child_empty_layout, null);
		ViewTreeObserver vto = emptyView.getViewTreeObserver();
		// Runs once, at the empty view's first draw, removing itself and stretching the view to
		// the list's full height; the cast holds because a ListView gives its children
		// AbsListView.LayoutParams.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				ViewTreeObserver vto = emptyView.getViewTreeObserver();
				vto.removeOnPreDrawListener(this);
				android.widget.AbsListView.LayoutParams lp = (android.widget.AbsListView.LayoutParams) emptyView
						.getLayoutParams();
				lp.height = mListView.getHeight();
				emptyView.setLayoutParams(lp);
				return true;
			}
		});
	}

	/**
	 * With footers present getAdapter returns the HeaderViewListAdapter wrapper, so the
	 * CommentAdapter is taken from inside it.
	 */
	private CommentAdapter getRealAdapter(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = (CommentAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		} else {
			adapter = (CommentAdapter) adapter;
		}
		return (CommentAdapter) adapter;
	}

	private void initPublicHeader() {
		header.setRightText("清空");
		header.setmParent(this);
		header.setmInterface(new SimpleHeaderInterface() {

			@Override
			public boolean rightClick(View v) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CommentListOnChildActivity.this);
				alertBuilder.setTitle("清空评论").setMessage("你确定要清空评论？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears this child's messages of type COMMENT_GOOD; the local list is
						// emptied only when the server reports ok.
						MessageHttpService.clearChildMessage(childVO.getChid(), MessageType.COMMENT_GOOD.getType(),
								null, new SingleCallBackHandler<Object>() {

									@Override
									public void onResult(ResultVO resultVO, Object obj) {
										if (resultVO.isOk()) {
											getRealAdapter(mListView).clear();
										} else {
											Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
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
				return true;
			}
		});
	}

	class CommentAdapter extends AbsListViewAdapter<ChildMessageVO> {

		public CommentAdapter(Context context, List<ChildMessageVO> data, View loadingView, View emptyView) {
			super(context, data, loadingView, emptyView);
		}

		@Override
		public int getViewTypeCount() {
			// One view type for data rows; footers are managed by the list itself.
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getDataView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated only when no recycled view is given; its six child views are
			// cached in the holder by key and reused on later binds.
			AdapterViewHolder holder = null;
			if (convertView == null) {
				holder = new AdapterViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.more_comment_on_child_item_layout, null);
				ImageView headpic = (ImageView) convertView.findViewById(R.id.child_headpic_img);
				TextView commenter = (TextView) convertView.findViewById(R.id.user);
				TextView content = (TextView) convertView.findViewById(R.id.comment_content);
				TextView date = (TextView) convertView.findViewById(R.id.time);
				ImageView pset = (ImageView) convertView.findViewById(R.id.pset_image);
				ImageView like = (ImageView) convertView.findViewById(R.id.like);
				holder.setView("headpic", headpic);
				holder.setView("commenter", commenter);
				holder.setView("content", content);
				holder.setView("date", date);
				holder.setView("pset", pset);
				holder.setView("like", like);
				convertView.setTag(holder);
			} else {
				holder = (AdapterViewHolder) convertView.getTag();
			}
			// Tags are refreshed on every bind because recycled rows change position; the photo
			// click listener reads its tag as an Integer position.
			holder.setAllViewNumTag(position);
			ChildMessageVO vo = dataList.get(position);
			FamilyUserVO fromUser = vo.getFromUser();
			ImageView headpic = (ImageView) holder.getView("headpic");
			TextView commenter = (TextView) holder.getView("commenter");
			TextView content = (TextView) holder.getView("content");
			TextView date = (TextView) holder.getView("date");
			ImageView pset = (ImageView) holder.getView("pset");
			ImageView like = (ImageView) holder.getView("like");
			// Label is the child's name, then 的, then the sender's relation to the child.
			String relation = childVO.getName() + "的" + fromUser.getRelation();
			commenter.setText(relation);
			// Comments show their text; anything else shows the like icon instead.
			if (vo.isComment()) {
				content.setVisibility(View.VISIBLE);
				content.setText(vo.getContent());
				like.setVisibility(View.GONE);
			} else {
				like.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
			}
			date.setText(DateUtil.getFormattedDate(vo.getCreateTime().intValue(), "M月d日 HH:mm"));
			// The first photo of the set is the thumbnail, so each set needs at least one photo.
			ImageLoader.getInstance().displayImage(vo.getPset().getPhotos().get(0).getUrl(), pset);
			ImageLoader.getInstance().displayImage(childVO.getAvatar(), headpic, Constants.DEFAULT_CHILD_AVATAR_OPTS);
			pset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					ChildMessageVO vo = dataList.get(pos);
					if (vo != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(vo.getPset().getPhotos().get(0).getUrl()),
								"image/*");
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		public void removeData(ChildMessageVO childMessageVO) {
			// Removal uses the message's equals; the list redraws afterward.
			dataList.remove(childMessageVO);
			notifyDataSetChanged();
		}

	}

	/**
	 * Asks for size messages from offset start; all footer and list updates happen in the
	 * callback, and a failed result only toasts the server message.
	 */
	private void refreshData(final int start, final int size) {
		MessageHttpService.queryChildMessage(UserKeeper.getCurrUserVO().getUid(), childVO.getChid(), start, size,
				new ListCallBackHandler<ChildMessageVO>() {

					@Override
					public void onListResult(ResultVO resultVO, List<ChildMessageVO> obj, int count) {
						if (resultVO.isOk()) {
							// Offset 0 means a fresh load, so old rows are dropped before
							// appending.
							if (start == 0) {
								getRealAdapter(mListView).clear();
							}
							if (isAutoLoad) {
								footerLoading.resetLoadState();
								// In auto mode an empty page hides the loading footer, ending
								// paging.
								if (obj == null || obj.isEmpty())
									footerLoading.hide();
							} else if (obj == null || obj.isEmpty()) {
								// In manual mode the "more" row is shown only when the batch had
								// rows.
								footermore.setVisibility(View.GONE);
							} else {
								footermore.setVisibility(View.VISIBLE);
							}
							getRealAdapter(mListView).addDataLast(obj);
							// Only the first successful load finds the loading view shown; it is
							// hidden after a one-second delay.
							if (loadingView.isShown()) {
								mListView.postDelayed(new Runnable() {

									@Override
									public void run() {
										loadingView.hide();
									}
								}, 1000);
							}
						} else {
							Toast.makeText(getApplicationContext(), resultVO.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 从第一条开始读取count条数据
	private void initData() {
		// With no count there is no first batch, so auto-loading starts at once from offset 0 plus
		// page offsets.
		if (newCommentCount == 0) {
			change2AutoLoad();
			getNewOriginData();
		} else {
			refreshData(0, newCommentCount);
		}
	}

	private void getNewOriginData() {
		CommentAdapter adapter = getRealAdapter(mListView);
		int page = adapter.getPage();
		// Offset is newCommentCount plus the pages already read; e.g. with count 3 and page 1 the
		// request is start 3, size 5, and the next call (page 2) starts at 8.
		refreshData(newCommentCount + (page - 1) * size, size);
		// The page advances when the request is sent, not when its result arrives.
		adapter.setPage(++page);
	}
}
