/*
 * A header bar that shows the current child's name, age and avatar, a family-count label, and red
 * notice markers for children and family. init inflates the layout, finds its views, and opens the
 * PullDownMenuView instance when the child switcher is tapped. setCurChild fills the views from a
 * ChildVO, then asks ChildHttpService for the family list. When the server's total differs, it
 * updates the label, the ChildVO and ChildKeeper. canInviteFamily decides what a tap on the family
 * label does: clear family messages and open family management, or show a notice dialog.
 */
package com.evtetro.mengmeng.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.FamiliesManageActivity_;
import com.evtetro.mengmeng.enums.MessageType;
import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.MessageHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HeadBar extends RelativeLayout {

	public TextView name;
	public TextView age;
	public TextView jr;
	public ImageView avatar;
	TextView childNotice;
	TextView familyNotice;
	Context mContext;
	RelativeLayout switchchild;
	private ChildVO curChildVO;
	/**
	 * A Boolean so that null can mean not yet set. The first call to onPsetsChange therefore
	 * always installs a listener on the label.
	 */
	private Boolean hasPset;

	public HeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeadBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		PullDownMenuView.getInstance(mContext);
		LayoutInflater.from(context).inflate(R.layout.pub_headbar_view, this);
		this.name = ((TextView) findViewById(R.id.headbar_name));
		this.age = ((TextView) findViewById(R.id.headbar_age));
		this.jr = ((TextView) findViewById(R.id.headbar_jr));
		this.avatar = ((ImageView) findViewById(R.id.headbar_avatar));
		this.childNotice = ((TextView) findViewById(R.id.child_num));
		this.familyNotice = ((TextView) findViewById(R.id.family_notice));
		this.switchchild = ((RelativeLayout) findViewById(R.id.headbar_switchchild));

		this.switchchild.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PullDownMenuView.getInstance(mContext).show(HeadBar.this);
			}
		});
	}

	public void showChildRed() {
		childNotice.setVisibility(View.VISIBLE);
	}

	public void hideChildRed() {
		// INVISIBLE rather than GONE, so the marker keeps its space and the layout does not shift.
		// hideFamilyRed behaves the same way.
		childNotice.setVisibility(View.INVISIBLE);
	}

	public void showFamilyRed() {
		familyNotice.setVisibility(View.VISIBLE);
	}

	public void hideFamilyRed() {
		familyNotice.setVisibility(View.INVISIBLE);
	}
	
	public void setCurChild(ChildVO childVO) {
		this.curChildVO = childVO;
		name.setText(curChildVO.getName());
		// DateUtil.parseDate builds the age text from the birth time and the current time. The
		// LinkStr supplies a year suffix and a prefix for times before birth.
		age.setText(DateUtil.parseDate(curChildVO.getBirth(),DateUtil.getCurrTime(), new DateUtil.LinkStr().setYear("岁").setPrefix_before("出生前").setPostfix_before("")));
		ImageLoader.getInstance().displayImage(curChildVO.getAvatar(), avatar, Constants.DEFAULT_CHILD_AVATAR_OPTS);
		setHeaderJR(childVO.getFamilyNum());
		// Only the total reported by the server is used, not the returned list.
		ChildHttpService.queryFamily(UserKeeper.getCurrUserVO().getUid(), curChildVO.getChid(), 0, 0, new ListCallBackHandler<FamilyUserVO>() {

			@Override
			public void onListResult(ResultVO resultVO, List<FamilyUserVO> obj, int total) {
				if (resultVO.isOk()) {
					// For example, a ChildVO saying 1 and a server total of 3 turn the label into
					// the family text with 3. The updated child is then saved through ChildKeeper.
					if (total != curChildVO.getFamilyNum()) {
						setHeaderJR(total);
						curChildVO.setFamilyNum(total);
						ChildKeeper.changeChid(curChildVO);
					}
				}
			}
		});
	}
	
	private void setHeaderJR(int familyNum) {
		// A count of exactly 1 shows the invite text. Any other count, including 0, shows the
		// family string followed by the count through the bracket format string.
		if (familyNum == 1) {
			jr.setText(R.string.invite_family);
		} else {
			jr.setText(getResources().getString(R.string.family) +
					getResources().getString(R.string.bracket, String.valueOf(familyNum)));
		}
	}

	private void onPsetsChange(boolean hasPset) {
		// The listener is replaced only when the value changes, so repeated calls with the same
		// value keep the existing one.
		if (this.hasPset == null || this.hasPset.booleanValue() != hasPset) {
			this.hasPset = hasPset;
			if (this.hasPset) {
				jr.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DataTranslator.clean();
						// Clearing messages runs while the activity is already starting. The
						// child's new family count is zeroed and the red marker hidden only if the
						// server reports success.
						MessageHttpService.clearChildMessage(curChildVO.getChid(),
								MessageType.FAMILY.getType(), null, new SingleCallBackHandler<Object>() {
							
							@Override
							public void onResult(ResultVO resultVO, Object obj) {
								if (resultVO.isOk()) {
									if (curChildVO.getNewMessageNum() != null) {
										curChildVO.getNewMessageNum().setNewFamilyNum(0);
									}
									hideFamilyRed();
								}
							}
						});
						Intent intent = new Intent(getContext(), FamiliesManageActivity_.class);
						getContext().startActivity(intent);
					}
				});
			} else {
				jr.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.invite_family_nopset_title)
						.setMessage(R.string.invite_family_nopset_message)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						}).create();
						dialog.show();
					}
				});
			}
		}
	}

	/**
	 * Passing true makes the label open family management; passing false makes it show the
	 * no-photo-set dialog instead.
	 */
	public void canInviteFamily(boolean can) {
		onPsetsChange(can);
	}
}
