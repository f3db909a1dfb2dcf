/*
 * A like toggle for a photo set that updates its icon and count at once and then syncs with the
 * server, undoing the change if the server refuses. setPsetVo reads the liked state from
 * GoodKeeper and shows the set's like count. setType picks the icon set and text size for the list
 * or the detail bar. A click flips the icon, adjusts the count through changeNum, and
 * change2Service records the change in GoodKeeper and calls CommentHttpService. canClick blocks
 * further clicks until that call answers.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.http.CommentHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.GoodKeeper;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;

public class GoodBtnT extends BtnView {

	private PsetVO psetVO;
	/**
	 * The liked state as last confirmed. While a request is pending it still holds the old value,
	 * even though the icon already shows the new one.
	 */
	private boolean isSelect;
	private boolean canClick = true;
	/**
	 * Only BtnView.NEW_PIC_LIST and DETAIL_BOTTOM change the look. Any other value leaves the icon
	 * from initPic and the default text size.
	 */
	private int type;

	public GoodBtnT(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPic();
	}

	public GoodBtnT(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPic();
	}

	public GoodBtnT(Context context) {
		super(context);
		initPic();
	}

	private void initPic() {
		imageView.setBackgroundResource(R.drawable.icon_like);
	}

	public void setType(int type) {
		this.type = type;
		setSelectDrawable(isSelect);
	}

	public void setPsetVo(PsetVO psetVO) {
		this.psetVO = psetVO;
		isSelect = GoodKeeper.hasGood(psetVO.getSid());
		setSelectDrawable(isSelect);
		mTextView.setText(psetVO.getGoodNum() + "");
	}

	public boolean hasGood() {
		return isSelect;
	}

	private void setSelectDrawable(boolean isSelect) {
		if (type == BtnView.NEW_PIC_LIST) {
			imageView.setBackgroundResource(isSelect ? R.drawable.icon_like_pre
					: R.drawable.icon_like);
			mTextView.setTextSize(17);
		} else if (type == BtnView.DETAIL_BOTTOM) {
			imageView
					.setBackgroundResource(isSelect ? R.drawable.icon_like_s_pre
							: R.drawable.icon_like_s);
			mTextView.setTextSize(15);
		}
	}

	private void changeNum(boolean isAdd) {
		int num = psetVO.getGoodNum();
		if (isAdd) {
			num++;
			psetVO.setGoodNum(num);
		} else {
			// The count never goes below zero on an unlike: 0 stays 0, while 5 on a like becomes
			// 6.
			if (num - 1 < 0) {
				num = 0;
			} else {
				num = num - 1;
			}
			psetVO.setGoodNum(num);
		}
		mTextView.setText(num + "");
		change2Service();
	}

	private void change2Service() {
		// GoodKeeper's state before this click, captured so the callback can tell whether a
		// rollback is needed.
		final boolean hasBeforeGood = GoodKeeper.hasGood(psetVO.getSid());
		if (isSelect) {
			// GoodKeeper is updated before the request, so other readers see the new state at
			// once.
			GoodKeeper.delGood(psetVO.getSid());
			CommentHttpService.delGood(psetVO.getSid(),
					new SingleCallBackHandler<Object>() {

						@Override
						public void onResult(ResultVO resultVO, Object obj) {
							canClick = true;
							if (resultVO.isOk()) {
								isSelect = false;
							} else {
								Toast.makeText(getContext(),
										resultVO.getMessage(),
										Toast.LENGTH_SHORT).show();
								// A failed unlike restores the like, the icon and the count, e.g.
								// a count dropped from 5 to 4 goes back to 5. This happens only if
								// the set had been recorded as liked.
								if (hasBeforeGood) {
									GoodKeeper.addGood(psetVO.getSid());
									isSelect = true;
									setSelectDrawable(isSelect);
									psetVO.setGoodNum(psetVO.getGoodNum() + 1);
									mTextView.setText(psetVO.getGoodNum() + "");
								}
							}
						}
					});
		} else {
			GoodKeeper.addGood(psetVO.getSid());
			CommentHttpService.createGood(psetVO.getSid(),
					new SingleCallBackHandler<Object>() {

						@Override
						public void onResult(ResultVO resultVO, Object obj) {
							canClick = true;
							if (resultVO.isOk()) {
								isSelect = true;
							} else {
								// A failed like undoes the local change, e.g. a count raised from
								// 3 to 4 returns to 3. The icon is then redrawn from isSelect.
								if (!hasBeforeGood) {
									GoodKeeper.delGood(psetVO.getSid());
									psetVO.setGoodNum(psetVO.getGoodNum() - 1);
									mTextView.setText(psetVO.getGoodNum() + "");
									isSelect = false;
								}
								Toast.makeText(getContext(),
										resultVO.getMessage(),
										Toast.LENGTH_SHORT).show();
								setSelectDrawable(isSelect);
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored when no set has been given or when the set's isUpload() is true.
		if (psetVO != null && !psetVO.isUpload()) {
			// Every branch gives 1.3, so the icon grows 30% about its centre over 250 ms. It then
			// shrinks back over the next 250 ms, because scaleS starts after a 250 ms offset.
			float scale2 = 1.3F;
			if (type == BtnView.NEW_PIC_LIST) {
				scale2 = 1.3F;
			} else if (type == BtnView.DETAIL_BOTTOM) {
				scale2 = 1.3F;
			}
			Animation scaleB = new ScaleAnimation(1.0F, scale2, 1.0F, scale2,
					Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			scaleB.setDuration(250);
			Animation scaleS = new ScaleAnimation(scale2, 1.0F, scale2, 1.0F,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			scaleS.setDuration(250);
			scaleS.setStartOffset(250);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(scaleB);
			set.addAnimation(scaleS);
			// The animation is built on every click but runs only when no request is pending.
			// canClick is set true again in both server callbacks.
			if (canClick) {
				canClick = false;
				setSelectDrawable(!isSelect);
				changeNum(!isSelect);
				imageView.startAnimation(set);
			}
		}
	}
}
