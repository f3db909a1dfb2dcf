/*
 * Lists the family members of one child and leads to the invite and member-detail screens. The
 * child comes from DataTranslator.childVO when it is set and from ChildKeeper's current child
 * otherwise. queryFamily fetches the first page (offset 0, 20 entries), and on success the
 * returned list becomes both familyUserVOs and the adapter's data. Tapping a member passes that
 * same list object to the detail screen through DataTranslator. There it can be edited or
 * shortened, and onResume redraws the rows so those changes show.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.LinerSelector;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.family_activity)
public class FamiliesManageActivity extends BaseActivity {

	@ViewById(R.id.families)
	ListView families;

	/**
	 * Created in afterViews before the request is sent, so the callback and onResume always find
	 * it.
	 */
	FamilyAdapter familyAdapter;

	/** 家庭成员 */
	List<FamilyUserVO> familyUserVOs;

	ChildVO child;

	@AfterViews
	void afterViews() {
		// A child handed over by the previous screen takes precedence over the app's current
		// child.
		if (DataTranslator.childVO != null) {
			this.child = DataTranslator.childVO;
		} else {
			this.child = ChildKeeper.getCurrChildVO();
		}
		familyAdapter = new FamilyAdapter();
		families.setAdapter(familyAdapter);
		ChildHttpService.queryFamily(UserKeeper.getCurrUserVO().getUid(), child.getChid(), 0, 20,
				new ListCallBackHandler<FamilyUserVO>() {
					@Override
					public void onListResult(ResultVO resultVO, List<FamilyUserVO> obj, int total) {
						if (resultVO.isOk()) {
							familyUserVOs = obj;
							// The cast requires the callback to deliver an ArrayList, otherwise it
							// throws ClassCastException. After it, the adapter and familyUserVOs
							// hold the same list object.
							familyAdapter.setMdata((ArrayList<FamilyUserVO>) familyUserVOs);
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (familyAdapter != null) {
			// The list itself is shared, so a redraw is enough to show renamed or removed members
			// without fetching again.
			familyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rows are LinerSelector widgets: the left side shows the member's relation and the right side
	 * shows who added them.
	 */
	class FamilyAdapter extends BaseAdapter {

		public FamilyAdapter() {
			mData = new ArrayList<FamilyUserVO>();
		}

		/**
		 * Starts as an empty list, so getCount is 0 until the fetch succeeds.
		 */
		ArrayList<FamilyUserVO> mData;

		public void setMdata(ArrayList<FamilyUserVO> mData) {
			this.mData = mData;
			notifyDataSetChanged();
		}

		public ArrayList<FamilyUserVO> getMdata() {
			return mData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public FamilyUserVO getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, since the rows carry no separate key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new LinerSelector is built only when no row is recycled. The holder stored in its
			// tag lets reused rows skip the cast and lookup.
			if (convertView == null) {
				convertView = new LinerSelector(FamiliesManageActivity.this);
				holder = new ViewHolder();
				holder.linerSelector = (LinerSelector) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FamilyUserVO familyUserVO = getItem(position);
			holder.linerSelector.setLeftText(familyUserVO.getRelation());
			// Creators get the fixed creator label. Everyone else gets the invited-by pattern
			// filled with the inviter's relation, which needs getFromUser to be non-null.
			if (familyUserVO.getIsCreator() == 1) {
				holder.linerSelector.setRightText(getString(R.string.creator));
			} else {
				holder.linerSelector.setRightText(getString(R.string.invited_by, familyUserVO.getFromUser().getRelation()));
			}

			// Only the last row shows its bottom divider. With 3 members, position 2 gets VISIBLE
			// and positions 0 and 1 get GONE.
			if (position == this.getCount() - 1) {
				holder.linerSelector.btmLine.setVisibility(View.VISIBLE);
			} else {
				holder.linerSelector.btmLine.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Both bound views open the invite screen with the current member list and the child as
	 * extras.
	 */
	@Click(value = { 2131099904, R.id.center_img })
	void onInvite() {
		Intent intent = new Intent(FamiliesManageActivity.this, InviteFamilyActivity_.class);
		intent.putExtra("families", familyAdapter.getMdata());
		intent.putExtra("child", child);
		startActivity(intent);
	}

	@ItemClick(R.id.families)
	void onItemClick(FamilyUserVO familyUserVO) {
		Intent intent = new Intent(FamiliesManageActivity.this, FamilyDetailActivity_.class);
		intent.putExtra("user", familyUserVO);
		intent.putExtra("child", this.child);
		// DataTranslator is cleared before the list is stored, so the detail screen sees this list
		// rather than leftovers from another screen.
		DataTranslator.clean();
		DataTranslator.familyUserVOs = this.familyUserVOs;
		startActivity(intent);
	}

	@Click(R.id.return_img)
	void onCancel() {
		finish();
	}

	/**
	 * Static so FamilyVisitLog can reuse it for its own LinerSelector rows.
	 */
	public static class ViewHolder {

		public LinerSelector linerSelector;
	}
}
