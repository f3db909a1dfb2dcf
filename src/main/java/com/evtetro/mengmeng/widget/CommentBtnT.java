/*
 * A comment-count button bound to one PsetVO: it shows the set's comment number, can raise it by
 * one, and on click opens the comment screen for that set.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.PicSetCommentActivity_;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.vo.PsetVO;

public class CommentBtnT extends BtnView {

	private PsetVO psetVO;
	
	public CommentBtnT(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CommentBtnT(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentBtnT(Context context) {
		super(context);
	}

	public void setPsetVo(PsetVO psetVO)
	{
		this.psetVO = psetVO;
		mTextView.setText(psetVO.getCommentNum()+"");
	}
	
	/**
	 * Needs setPsetVo first; updates both the shown number and the stored count, e.g. 4 becomes 5.
	 */
	public void addNum()
	{
		int num = this.psetVO.getCommentNum();
		mTextView.setText((++num)+"");
		this.psetVO.setCommentNum(num);
	}
	
	@Override
	public void onClick(View v) {
		// Ignored when no set is bound or when isUpload returns true.
		if(psetVO!=null && !psetVO.isUpload())
		{
			Intent intent = new Intent(getContext(), PicSetCommentActivity_.class);
			// The set is handed over through DataTranslator's static field, right after
			// DataTranslator.clean, and is stored before the activity starts.
			DataTranslator.clean();
			DataTranslator.psetVO = psetVO;
			getContext().startActivity(intent);
		}
	}
	
	/**
	 * 设置不同样式
	 * @param type
	 */
	public void setType(int type){
		if(type==NEW_PIC_LIST){
			imageView.setBackgroundResource(R.drawable.comment_icon_select);
			mTextView.setTextSize(17);
		}else if(type==DETAIL_BOTTOM){
			imageView.setBackgroundResource(R.drawable.comment_icon_s_select);
			mTextView.setTextSize(15);
		}
	}

}
