/*
 * Lists one family member's visits to one child's pictures. The member and child arrive as extras,
 * and the header is filled with the member's relation. afterViews attaches an empty adapter and
 * then asks UserHttpService.queryVisit for the first page (offset 0, 10 records). Any non-null
 * list in the reply is appended, whatever the result status. Each row shows the visitor's relation
 * and how long ago the visit happened.
 */
package com.evtetro.mengmeng.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.VisitVO;
import com.evtetro.mengmeng.widget.LinerSelector;
import com.evtetro.mengmeng.widget.PublicHeader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.family_detail_visitlog_activity)
public class FamilyVisitLog extends BaseActivity {

	@ViewById(R.id.header)
	PublicHeader header;

	@ViewById(R.id.visit_log)
	ListView visitLog;

	@Extra
	ChildVO child;

	@Extra
	FamilyUserVO user;

	/**
	 * Attached before the request, so the list shows empty until records arrive.
	 */
	FamilyVisitLogAdapter adapter;

	@AfterViews
	void afterViews() {
		header.setMiddleText(getString(R.string.visit_log, user.getRelation()));

		adapter = new FamilyVisitLogAdapter();
		visitLog.setAdapter(adapter);

		UserHttpService.queryVisit(user.getUid(), child.getChid(), 0, 10, new ListCallBackHandler<VisitVO>() {
			@Override
			public void onListResult(ResultVO resultVO, List<VisitVO> obj, int total) {
				if (obj != null) {
					// Appends rather than replaces, so the page fills the list once.
					adapter.addMdata(obj);
				}
			}
		});
	}

	class FamilyVisitLogAdapter extends BaseAdapter {

		/**
		 * Starts empty so getCount works before any data arrives.
		 */
		public FamilyVisitLogAdapter() {
			mData = new ArrayList<VisitVO>();
		}

		List<VisitVO> mData;

		/**
		 * Replaces the list outright, unlike addMdata, which appends.
		 */
		public void setMdata(List<VisitVO> mData) {
			this.mData = mData;
			notifyDataSetChanged();
		}

		public void addMdata(List<VisitVO> mData) {
			this.mData.addAll(mData);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public VisitVO getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Borrows FamiliesManageActivity's holder, because rows here are also plain
			// LinerSelector widgets.
			FamiliesManageActivity.ViewHolder holder = null;
			if (convertView == null) {
				convertView = new LinerSelector(FamilyVisitLog.this);
				holder = new FamiliesManageActivity.ViewHolder();
				holder.linerSelector = (LinerSelector) convertView;
				convertView.setTag(holder);
			} else {
				holder = (FamiliesManageActivity.ViewHolder) convertView.getTag();
			}
			VisitVO visitVO = getItem(position);
			// Uses the visit's own user relation rather than the extra's, so each row reads from
			// its record.
			holder.linerSelector.setLeftText(visitVO.getUser().getRelation());
			// The record's creation time, taken as an int, is measured against the current time to
			// give an elapsed-time label.
			holder.linerSelector.setRightText(DateUtil.parseAgeExactSecond(DateUtil.getCurrTime(), visitVO.getCreateTime().intValue()));

			return convertView;
		}
	}

	@Click(R.id.return_img)
	void onBack() {
		onBackPressed();
	}
}
