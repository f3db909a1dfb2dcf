/*
 * A bottom bar for a photo detail screen that links the like and comment buttons to a photo set
 * and lets the set's owner change a photo's taken date. setPsetVO hands the set to both buttons
 * and shows the left date control only for the set's own user. setPhotoVO must also have been
 * called, or a click on that control does nothing. The picker opens on the photo's stored take
 * time. A changed date is sent through PhotoHttpService, and on success the photo is updated and
 * the registered listener is told.
 */
package com.evtetro.mengmeng.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;

import java.util.Calendar;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.detail_bottom_bar_view)
public class DetailBottomBar extends RelativeLayout {

	@ViewById(R.id.detail_bottom_good_view)
	GoodBtnT mGood;
	@ViewById(R.id.detail_bottom_comment_view)
	CommentBtnT mComment;
	@ViewById(R.id.detail_bottom_left_view)
	View mLeftView;
	@ViewById(R.id.detail_bottom_page_text)
	TextView mPageText;
	@ViewById(R.id.detail_bottom_left_text)
	TextView mLeftText;

	private PsetVO psetVO;
	private PhotoVO photoVO;
	/**
	 * year, month and dayOfMonth hold the date last shown in or picked from the dialog, with month
	 * zero-based as Calendar.MONTH gives it; onDateSet compares against them to skip a request
	 * when nothing changed.
	 */
	private int year;
	private int month;
	private int dayOfMonth;
	private DataChangedListener changedListener;

	public DetailBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailBottomBar(Context context) {
		super(context);
	}

	public void setType(int type) {
		mComment.setType(type);
		mGood.setType(type);
	}

	public void setPsetVO(PsetVO psetVO) {
		this.psetVO = psetVO;
		if (psetVO != null) {
			mGood.setPsetVo(psetVO);
			mComment.setPsetVo(psetVO);
			initLeft(psetVO);
		}
	}

	public void setPhotoVO(PhotoVO photoVO) {
		this.photoVO = photoVO;
	}

	private void initLeft(PsetVO psetVO) {
		// Uids are compared as long values rather than as Long objects, so two equal ids from
		// different objects still count as the same user. INVISIBLE hides the control but keeps
		// its space in the layout.
		if (psetVO.getUser().getUid().longValue() != UserKeeper.getCurrUserVO().getUid().longValue()) {
			mLeftView.setVisibility(View.INVISIBLE);
		} else {
			mLeftView.setVisibility(View.VISIBLE);
		}
	}

	public void setPage(String page) {
		mPageText.setText(page);
	}

	@Click(R.id.detail_bottom_left_view)
	void modifyDate() {
		if (psetVO != null && photoVO != null) {
			Calendar calendar = Calendar.getInstance();
			// The take time is multiplied by 1000 before going into setTimeInMillis, so it is held
			// in seconds, e.g. 1,000,000 becomes 1,000,000,000 ms. When it is null the calendar
			// keeps the current time, so the picker opens on today.
			if (photoVO.getTakeTimeNoNull() != null) {
				calendar.setTimeInMillis(photoVO.getTakeTimeNoNull() * 1000L);
			}
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dialog = new DatePickerDialog(getContext(),
					dateListener, year, month, dayOfMonth);
			dialog.show();
		}
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int y, int m, int d) {
			// Confirming the dialog without moving it gives back the stored values, so no request
			// is sent.
			if (year != y || month != m || dayOfMonth != d) {
				final int time = DateUtil.getTime(y, m, d);
				// The new date is stored before the server answers. modifyDate reads the photo
				// again on each open, so a failed request does not leave the picker on the
				// rejected date.
				year = y;
				month = m;
				dayOfMonth = d;
				PhotoHttpService.setTakeTime(
						ChildKeeper.getCurrChildVO().getChid(),
						photoVO.getPid(), time,
						new SingleCallBackHandler<Object>() {

							@Override
							public void onResult(ResultVO resultVO, Object obj) {
								// The photo's take time changes only after the server confirms. On
								// failure the server's message is toasted and the photo keeps its
								// old time.
								if (resultVO.isOk()) {
									photoVO.setTakeTime(time);
									if (changedListener != null) {
										changedListener.change(photoVO);
									}
								} else {
									Toast.makeText(getContext(),
											resultVO.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		}
	};

	public void setChangedListener(DataChangedListener changedListener) {
		this.changedListener = changedListener;
	}

	public interface DataChangedListener {
		void change(PhotoVO photoVo);
	}
}
