/*
 * Renders one row of a picture-set list, either a message header or a grid of one to three photos
 * with uploader, time, summary and like/comment buttons. The static getPsetType picks a layout
 * type from the photo count and shapes, and getItemLayoutID turns that type into a layout
 * resource. The typed constructor inflates that layout, binds its children and has initPicLayout
 * derive every tile size from the screen width and the frame's left margin. setData then fills the
 * texts, sizes the tiles for the type and loads each photo. A photo click passes the set to the
 * detail screen through a static DataTranslator field.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.PicSetDetailActivity_;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.util.ImageUtil;
import com.evtetro.mengmeng.util.PhotoUtil;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileNotFoundException;
import java.util.List;

public class NewPicListItemView extends RelativeLayout implements View.OnClickListener {

	public static final int SHOW_3_L1_COL_R2 = 0;
	public static final int SHOW_1 = 1;
	public static final int SHOW_2_L1_COL_R1_COL = 2;
	public static final int SHOW_2_L1_ROW_R1_COL = 3;
	public static final int SHOW_3_U1_ROW_D2_ROW = 4;
	public static final int SHOW_2_U1_ROW_D1_ROW = 5;
	public static final int SHOW_2_L1_COL_R1_ROW = 6;
	public static final int SHOW_MSG_VIEW = 7;

	/**
	 * Index 0 keeps the array default 0, which is SHOW_3_L1_COL_R2. From index 4 on, index and
	 * stored value differ: 4 holds 6, 5 holds 4 and 6 holds 5.
	 */
	public static final int[] SHOW_PIC_TYPE = new int[8];
	static {
		SHOW_PIC_TYPE[1] = SHOW_1;
		SHOW_PIC_TYPE[2] = SHOW_2_L1_COL_R1_COL;
		SHOW_PIC_TYPE[3] = SHOW_2_L1_ROW_R1_COL;
		SHOW_PIC_TYPE[4] = SHOW_2_L1_COL_R1_ROW;
		SHOW_PIC_TYPE[5] = SHOW_3_U1_ROW_D2_ROW;
		SHOW_PIC_TYPE[6] = SHOW_2_U1_ROW_D1_ROW;
		SHOW_PIC_TYPE[7] = SHOW_MSG_VIEW;
	}

	/**
	 * Shape markers written into the shapes array in getPsetType: wider than tall is Row_Pic,
	 * anything else is Col_Pic.
	 */
	private static int Row_Pic = 0;
	private static int Col_Pic = 1;

	private int screenWidth;
	private int screenHeight;
	private MyImageView pic1, pic2, pic3;
	private FrameLayout roundBackgroundFrame;
	private ImageView headpic;
	private TextView uploader;
	private TextView uploadTimeAndCount;
	private TextView picDesc;
	private ImageView roundImg;
	private GoodBtnT goodBtn;
	private CommentBtnT commentBtn;
	private PsetVO psetVO;
	private int type;

	private TextView newMsgText;

	private MyImageView[] pics;
	private int marginWidth;

	/**
	 * Pixel sizes per layout type and tile, filled by initPicLayout and applied in setData. The
	 * three LIMIT values cap computed heights.
	 */
	private int SHOW_3_L1_COL_R2_pic1_w;
	private int SHOW_3_L1_COL_R2_pic1_h;
	private int SHOW_2_L1_COL_R1_COL_pic1_w;
	private int SHOW_2_L1_COL_R1_COL_pic2_w;
	private int SHOW_2_L1_ROW_R1_COL_pic1_w;
	private int SHOW_2_L1_ROW_R1_COL_pic1_h;
	private int SHOW_2_L1_COL_R1_ROW_pic1_w;
	private int SHOW_2_L1_COL_R1_ROW_pic1_h;
	private int SHOW_3_U1_ROW_D2_ROW_pic1_w;
	private int SHOW_3_U1_ROW_D2_ROW_pic1_h;
	private int SHOW_2_U1_ROW_D1_ROW_pic1_w;
	private int SHOW_2_U1_ROW_D1_ROW_pic1_h;
	private int SHOW_3_L1_COL_R2_pic2_w;
	private int SHOW_3_L1_COL_R2_pic2_h;
	private int SHOW_2_L1_ROW_R1_COL_pic2_w;
	private int SHOW_2_L1_ROW_R1_COL_pic2_h;
	private int SHOW_2_L1_COL_R1_ROW_pic2_w;
	private int SHOW_2_L1_COL_R1_ROW_pic2_h;
	private int SHOW_3_U1_ROW_D2_ROW_pic2_w;
	private int SHOW_3_U1_ROW_D2_ROW_pic2_h;
	private int SHOW_2_U1_ROW_D1_ROW_pic2_w;
	private int SHOW_2_U1_ROW_D1_ROW_pic2_h;
	private int SHOW_3_L1_COL_R2_pic3_w;
	private int SHOW_3_L1_COL_R2_pic3_h;
	private int SHOW_3_U1_ROW_D2_ROW_pic3_w;
	private int SHOW_3_U1_ROW_D2_ROW_pic3_h;
	private int SHOW_1_ROW_LIMIT_H;
	private int SHOW_1_COL_LIMIT_H;
	private int SHOW_2_COL_LIMIT_H;

	public static int getItemLayoutID(int type) {
		// The single-photo layout is the default, so SHOW_1 and any unknown value, including the
		// -1 from getPsetType, get it. Three two-photo types share one layout and differ only in
		// the sizes setData gives them.
		int resID = R.layout.new_pic_list_item_1_view;
		switch (type) {
		case SHOW_3_L1_COL_R2:
			resID = R.layout.new_pic_list_item_3_l1c_r2_view;
			break;
		case SHOW_2_L1_COL_R1_COL:
			resID = R.layout.new_pic_list_item_2_l1_r1_view;
			break;
		case SHOW_2_L1_ROW_R1_COL:
			resID = R.layout.new_pic_list_item_2_l1_r1_view;
			break;
		case SHOW_3_U1_ROW_D2_ROW:
			resID = R.layout.new_pic_list_item_3_u1_d2_view;
			break;
		case SHOW_2_U1_ROW_D1_ROW:
			resID = R.layout.new_pic_list_item_2_u1_d1_view;
			break;
		case SHOW_2_L1_COL_R1_ROW:
			resID = R.layout.new_pic_list_item_2_l1_r1_view;
			break;
		case SHOW_MSG_VIEW:
			resID = R.layout.new_pic_header_msg_layout;

		}
		return resID;
	}

	public int getType() {
		return type;
	}

	public static int getPsetType(List<PhotoVO> ps) {
		int ptype = 1;

		// No photos gives -1, which matches no SHOW_ constant.
		if (ps == null || ps.isEmpty()) {
			ptype = -1;
			return ptype;
		}
		if (ps.size() == 1) {
			ptype = SHOW_1;
		} else if (ps.size() == 2) {
			int[] shapes = new int[2];
			int count_row = 0;
			// A photo counts as a row only if strictly wider than tall, so a square photo counts
			// as a column. Example: 800x600 then 600x800 gives count_row 1 with shapes[0] a row,
			// so the result is SHOW_2_L1_ROW_R1_COL.
			for (int i = 0; i < ps.size(); i++) {
				PhotoVO photo = ps.get(i);
				double p_w = photo.getWidth().intValue();
				double p_h = photo.getHeight().intValue();
				if (p_w > p_h) { // 横着
					shapes[i] = Row_Pic;
					count_row++;
				} else {
					shapes[i] = Col_Pic;
				}
			}
			if (count_row == 2) {
				ptype = SHOW_2_U1_ROW_D1_ROW;
			} else if (count_row == 1) {
				if (shapes[0] == Row_Pic) {
					ptype = SHOW_2_L1_ROW_R1_COL;
				} else {
					ptype = SHOW_2_L1_COL_R1_ROW;
				}
			} else {
				ptype = SHOW_2_L1_COL_R1_COL;
			}
		} else {
			// With three or more photos only the first photo's shape decides the layout. At most
			// three tiles exist, so later photos are not drawn.
			PhotoVO photo = ps.get(0);
			double p_w = photo.getWidth().intValue();
			double p_h = photo.getHeight().intValue();
			if (p_w > p_h) { // 横着
				ptype = SHOW_3_U1_ROW_D2_ROW;
			} else {
				ptype = SHOW_3_L1_COL_R2;
			}
		}
		return ptype;
	}

	public CommentBtnT getCommentBtn() {
		return commentBtn;
	}

	public static int getPsetType(PsetVO psetVO) {
		// psetVO is dereferenced here, so it must not be null.
		List<PhotoVO> ps = psetVO.getPhotos();
		return getPsetType(ps);
	}

	/**
	 * Does not call init, so no layout is inflated, type stays 0 and every child reference stays
	 * null.
	 */
	public NewPicListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewPicListItemView(Context context, int type) {
		super(context);
		init(type);
	}

	/**
	 * The screen size must be read before initPicLayout, which derives all tile sizes from it.
	 */
	private void init(int type) {
		this.type = type;
		screenWidth = MengmengConstant.getmScreen().getScreenWidth();
		screenHeight = MengmengConstant.getmScreen().getScreenHeight();
		int layoutID = getItemLayoutID(type);
		LayoutInflater.from(getContext()).inflate(layoutID, this);
		if (type != SHOW_MSG_VIEW) {
			// Every photo layout must contain pic1, which is used without a null check. pic2 and
			// pic3 may be absent, so pics can hold nulls that setData skips.
			pic1 = (MyImageView) findViewById(R.id.pic1);
			pic1.setOnClickListener(this);
			pic2 = (MyImageView) findViewById(R.id.pic2);
			if (pic2 != null) {
				pic2.setOnClickListener(this);
			}
			pic3 = (MyImageView) findViewById(R.id.pic3);
			if (pic3 != null) {
				pic3.setOnClickListener(this);
			}
			pics = new MyImageView[] { pic1, pic2, pic3 };
			roundBackgroundFrame = (FrameLayout) findViewById(R.id.realitem);
			uploader = (TextView) findViewById(R.id.uploader);
			uploadTimeAndCount = (TextView) findViewById(R.id.uploadtime);
			goodBtn = (GoodBtnT) findViewById(R.id.detail_bottom_good_view);
			commentBtn = (CommentBtnT) findViewById(R.id.detail_bottom_comment_view);

			picDesc = (TextView) findViewById(R.id.picdesc);
			roundImg = (ImageView) findViewById(R.id.roundimg);
			initPicLayout();
		} else {
			newMsgText = (TextView) findViewById(R.id.msg);
			headpic = (ImageView) findViewById(R.id.headpic);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic1:
		case R.id.pic2:
		case R.id.pic3:
			Intent intent = new Intent(getContext(), PicSetDetailActivity_.class);
			// Nothing opens while the set is still uploading or before setData has run. The static
			// field is cleared and refilled before startActivity so the detail screen can read
			// this set.
			if (psetVO != null && !psetVO.isUpload()) {
				DataTranslator.clean();
				DataTranslator.psetVO = psetVO;
				getContext().startActivity(intent);
			}
			break;
		}
	}

	public void initPicLayout() {
		// The left margin of the rounded frame becomes the side margin, and 20 is used when the
		// frame has no layout params. The cast requires the frame's params to be RelativeLayout
		// params.
		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) roundBackgroundFrame
				.getLayoutParams();
		if (lp == null)
			marginWidth = 20;
		else
			marginWidth = lp.leftMargin;

		// Example with width 1080 and margin 20, so the content width is 1040: the tall left tile
		// is 1080-40-486 = 554 wide and 972+4 = 976 high. That equals two stacked 486 right tiles
		// plus 4. The 554 and 486 widths add up to 1040.
		SHOW_3_L1_COL_R2_pic1_w = (int) (screenWidth - marginWidth * 2 - screenWidth * 0.45);
		SHOW_3_L1_COL_R2_pic1_h = (int) (screenWidth * 0.9 + 4);

		// Left tile 648 and right tile 432-4-40 = 388 at width 1080, which gives 648+4+388 = 1040.
		SHOW_2_L1_COL_R1_COL_pic1_w = (int) (screenWidth * 0.6);

		SHOW_2_L1_ROW_R1_COL_pic1_w = (int) (screenWidth * 0.55);
		SHOW_2_L1_ROW_R1_COL_pic1_h = SHOW_2_L1_ROW_R1_COL_pic1_w;

		// At width 1080 this is 486-4-40 = 442 wide, paired with a 594 tile so that 594+4+442 =
		// 1040.
		SHOW_2_L1_COL_R1_ROW_pic1_w = (int) (screenWidth * 0.45 - 4 - marginWidth * 2);
		SHOW_2_L1_COL_R1_ROW_pic1_h = (int) (screenWidth * 0.55);

		// The full content width, also used by SHOW_1 and by both two-row tiles.
		SHOW_3_U1_ROW_D2_ROW_pic1_w = screenWidth - marginWidth * 2;
		SHOW_3_U1_ROW_D2_ROW_pic1_h = (int) (screenWidth * 0.65);

		SHOW_2_U1_ROW_D1_ROW_pic1_w = SHOW_3_U1_ROW_D2_ROW_pic1_w;
		SHOW_2_U1_ROW_D1_ROW_pic1_h = (int) (screenWidth * 0.7);

		SHOW_3_L1_COL_R2_pic2_w = (int) (screenWidth * 0.45);
		SHOW_3_L1_COL_R2_pic2_h = SHOW_3_L1_COL_R2_pic2_w;

		SHOW_2_L1_COL_R1_COL_pic2_w = (int) (screenWidth * 0.4 - 4 - marginWidth * 2);
		SHOW_2_L1_ROW_R1_COL_pic2_w = SHOW_2_L1_COL_R1_ROW_pic1_w;
		SHOW_2_L1_ROW_R1_COL_pic2_h = SHOW_2_L1_COL_R1_ROW_pic1_h;

		SHOW_2_L1_COL_R1_ROW_pic2_w = SHOW_2_L1_ROW_R1_COL_pic1_w;
		SHOW_2_L1_COL_R1_ROW_pic2_h = SHOW_2_L1_ROW_R1_COL_pic1_w;

		// Two equal square tiles with a 4 gap under the wide one: (1080-4-40)/2 = 518 at width
		// 1080.
		SHOW_3_U1_ROW_D2_ROW_pic2_w = (screenWidth - 4 - marginWidth * 2) / 2;
		SHOW_3_U1_ROW_D2_ROW_pic2_h = SHOW_3_U1_ROW_D2_ROW_pic2_w;

		SHOW_2_U1_ROW_D1_ROW_pic2_w = SHOW_2_U1_ROW_D1_ROW_pic1_w;
		SHOW_2_U1_ROW_D1_ROW_pic2_h = (int) (screenWidth * 0.5);

		SHOW_3_L1_COL_R2_pic3_w = SHOW_3_L1_COL_R2_pic2_w;
		SHOW_3_U1_ROW_D2_ROW_pic3_w = SHOW_3_U1_ROW_D2_ROW_pic2_w;
		SHOW_3_L1_COL_R2_pic3_h = SHOW_3_L1_COL_R2_pic2_h;
		SHOW_3_U1_ROW_D2_ROW_pic3_h = SHOW_3_U1_ROW_D2_ROW_pic2_w;

		// These caps use screen height, not width. A 1920 screen caps wide single photos at 768
		// and tall ones at 1344.
		SHOW_1_ROW_LIMIT_H = (int) (screenHeight * 0.4);
		SHOW_1_COL_LIMIT_H = (int) (screenHeight * 0.7);
		SHOW_2_COL_LIMIT_H = SHOW_1_COL_LIMIT_H;

	}

	public PsetVO getData() {
		return psetVO;
	}

	public void setData(PsetVO psetVO) {
		this.psetVO = psetVO;
		MyImageView img;
		if (type == SHOW_MSG_VIEW) {
			// The message header shows only the comment count and the current child's avatar. None
			// of the photo views exist in this layout.
			newMsgText.setText(getResources().getString(R.string.new_msg,
					psetVO.getCommentNum()));
			ImageLoader
					.getInstance()
					.displayImage(
							ChildKeeper.getCurrChildVO().getAvatar(),
							headpic,
							Constants.DEFAULT_CHILD_AVATAR_OPTS);
		} else {
			if (psetVO.getUser() != null
					&& psetVO.getUser().getRelation() != null) {
				uploader.setText(psetVO.getUser().getRelation());
			} else {
				// Cleared explicitly so a reused row doesn't keep the previous uploader's text.
				uploader.setText("");
			}

			// Shows the elapsed time since createTime, then the photo count.
			uploadTimeAndCount.setText(new StringBuilder(String.valueOf(DateUtil
					.parseAgeExactSecond(DateUtil.getCurrTime(),
							psetVO.getCreateTime().intValue())))
					.append(",共").append(psetVO.getPhotoNum()).append("张")
					.toString());

			if (psetVO.getSummary() == null || "".equals(psetVO.getSummary())) {
				picDesc.setVisibility(View.GONE);
			} else {
				picDesc.setVisibility(View.VISIBLE);
				picDesc.setText(psetVO.getSummary());
			}

			goodBtn.setPsetVo(psetVO);
			commentBtn.setPsetVo(psetVO);

			// With no photos, tile sizes, images and the overlay are all left as they were.
			if (psetVO.getPhotos() != null && !psetVO.getPhotos().isEmpty()) {
				PhotoVO photo = psetVO.getPhotos().get(0);
				android.view.ViewGroup.LayoutParams linelp;
				switch (type) {
				case SHOW_3_L1_COL_R2:
					linelp = pic1.getLayoutParams();
					linelp.width = SHOW_3_L1_COL_R2_pic1_w;
					linelp.height = SHOW_3_L1_COL_R2_pic1_h;
					pic1.setLayoutParams(linelp);

					linelp = pic2.getLayoutParams();
					linelp.width = SHOW_3_L1_COL_R2_pic2_w;
					linelp.height = SHOW_3_L1_COL_R2_pic2_h;
					pic2.setLayoutParams(linelp);

					linelp = pic3.getLayoutParams();
					linelp.width = SHOW_3_L1_COL_R2_pic3_w;
					linelp.height = SHOW_3_L1_COL_R2_pic3_h;
					pic3.setLayoutParams(linelp);

					break;
				case SHOW_1:

					// Width is the content width and height keeps the photo's aspect ratio.
					// Example: content 1040 and a 500x1000 photo give a scale of 2.08 and height
					// 2080, which is taller than wide and so is capped to SHOW_1_COL_LIMIT_H. A
					// photo width of 0 makes the scale infinite, so the cast height becomes
					// Integer.MAX_VALUE and is capped too.
					linelp = pic1.getLayoutParams();
					linelp.width = SHOW_3_U1_ROW_D2_ROW_pic1_w;
					double scale1 = (double) linelp.width
							/ photo.getWidth().intValue();
					int height = (int) (photo.getHeight().intValue() * scale1);
					// The tall or wide test compares the scaled height with the scaled width.
					if (height > linelp.width) {
						if (height > SHOW_1_COL_LIMIT_H) {
							height = SHOW_1_COL_LIMIT_H;
						}
					} else {
						if (height > SHOW_1_ROW_LIMIT_H) {
							height = SHOW_1_ROW_LIMIT_H;
						}
					}
					linelp.height = height;
					pic1.setLayoutParams(linelp);

					break;
				case SHOW_2_L1_COL_R1_COL:
					linelp = pic1.getLayoutParams();
					linelp.width = SHOW_2_L1_COL_R1_COL_pic1_w;
					double scale = (double) linelp.width
							/ photo.getWidth().intValue();
					// The height comes from the first photo only and is capped. pic2 reuses it so
					// both columns line up.
					height = (int) (photo.getHeight().intValue() * scale);
					if (height > SHOW_2_COL_LIMIT_H) {
						height = SHOW_2_COL_LIMIT_H;
					}
					linelp.height = height;
					pic1.setLayoutParams(linelp);

					linelp = pic2.getLayoutParams();
					linelp.width = SHOW_2_L1_COL_R1_COL_pic2_w;
					linelp.height = height;
					pic2.setLayoutParams(linelp);
					break;
				case SHOW_2_L1_ROW_R1_COL:

					linelp = pic1.getLayoutParams();
					linelp.width = SHOW_2_L1_ROW_R1_COL_pic1_w;
					linelp.height = SHOW_2_L1_ROW_R1_COL_pic1_h;
					pic1.setLayoutParams(linelp);

					linelp = pic2.getLayoutParams();
					linelp.width = SHOW_2_L1_ROW_R1_COL_pic2_w;
					linelp.height = SHOW_2_L1_ROW_R1_COL_pic2_h;
					pic2.setLayoutParams(linelp);

					break;
				case SHOW_3_U1_ROW_D2_ROW:
					linelp = pic1.getLayoutParams();
					linelp.width = SHOW_3_U1_ROW_D2_ROW_pic1_w;
					linelp.height = SHOW_3_U1_ROW_D2_ROW_pic1_h;
					pic1.setLayoutParams(linelp);

					linelp = pic2.getLayoutParams();
					linelp.width = SHOW_3_U1_ROW_D2_ROW_pic2_w;
					linelp.height = SHOW_3_U1_ROW_D2_ROW_pic2_h;
					pic2.setLayoutParams(linelp);

					linelp = pic3.getLayoutParams();
					linelp.width = SHOW_3_U1_ROW_D2_ROW_pic3_w;
					linelp.height = SHOW_3_U1_ROW_D2_ROW_pic3_h;
					pic3.setLayoutParams(linelp);
					break;
				case SHOW_2_U1_ROW_D1_ROW:

					linelp = pic1.getLayoutParams();
					linelp.width = SHOW_2_U1_ROW_D1_ROW_pic1_w;
					linelp.height = SHOW_2_U1_ROW_D1_ROW_pic1_h;
					pic1.setLayoutParams(linelp);

					linelp = pic2.getLayoutParams();
					linelp.width = SHOW_2_U1_ROW_D1_ROW_pic2_w;
					linelp.height = SHOW_2_U1_ROW_D1_ROW_pic2_h;
					pic2.setLayoutParams(linelp);
					break;
				case SHOW_2_L1_COL_R1_ROW:
					linelp = pic1.getLayoutParams();
					linelp.width = SHOW_2_L1_COL_R1_ROW_pic1_w;
					linelp.height = SHOW_2_L1_COL_R1_ROW_pic1_h;
					pic1.setLayoutParams(linelp);

					linelp = pic2.getLayoutParams();
					linelp.width = SHOW_2_L1_COL_R1_ROW_pic2_w;
					linelp.height = SHOW_2_L1_COL_R1_ROW_pic2_h;
					pic2.setLayoutParams(linelp);
					break;
				}

				// Photo i fills tile i, so the photo list must hold an entry for every non-null
				// tile. The URL is stored on the view and a tile showing the same URL is left
				// untouched, which avoids reloading when a row is rebound.
				for (int i = 0; i < pics.length; i++) {
					img = pics[i];
					if (img == null)
						continue;
					String imgUrl = psetVO.getPhotos().get(i).getUrl();
					if (img.getUrl() == null
							|| !imgUrl.equals(img.getUrl())) {
						// The gray placeholder shows until loading finishes, or stays if loading
						// fails.
						img.setImageResource(R.color.font_light_gray);
						img.setUrl(imgUrl);
						if (!psetVO.isUpload()) {
							ImageLoader.getInstance().displayImage(
									psetVO.getPhotos().get(i).getUrl(), img);
						} else {
							// While uploading, the image is decoded from the local content address
							// built from the photo id instead of being fetched by URL. A missing
							// file only logs, and the placeholder remains.
							try {
								Bitmap bitmap = ImageUtil.compressBitmap(Uri
										.parse(PhotoUtil.getUri(psetVO
												.getPhotos().get(i).getPid()
												.intValue())),
										psetVO.getPhotos().get(i).getUrl(),
										1000);
								img.setImageBitmap(bitmap);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}

					}
				}

				// Below Honeycomb the round image is hidden and a rounded overlay is drawn over
				// the frame after layout instead.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB
						&& type != SHOW_MSG_VIEW) {
					if (roundImg != null) {
						roundImg.setVisibility(View.GONE);
					}
					ViewTreeObserver vto = getViewTreeObserver();
					vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							ViewTreeObserver vto = getViewTreeObserver();
							// The listener removes itself, so each registration runs once, on the
							// next draw after layout, when the frame's size is known.
							vto.removeOnPreDrawListener(this);
							int count = roundBackgroundFrame.getChildCount();
							View cv = null;
							// Any overlay tagged "filter" from an earlier setData call is removed
							// first, so repeated binds don't stack overlays.
							for (int i = 0; i < count; i++) {
								cv = roundBackgroundFrame.getChildAt(i);
								if (cv.getTag() != null
										&& cv.getTag() instanceof String
										&& "filter".equals(cv.getTag())) {
									break;
								} else {
									cv = null;
								}
							}
							if (cv != null) {
								roundBackgroundFrame.removeView(cv);
							}
							ImageView roundFilterView = new ImageView(
									getContext());
							roundFilterView
									.setBackgroundResource(R.drawable.round_bg);
							roundFilterView.setTag("filter");
							// The overlay is sized to the frame's current width and height, so it
							// does not follow later size changes.
							roundBackgroundFrame.addView(roundFilterView,
									new FrameLayout.LayoutParams(roundBackgroundFrame
											.getWidth(),
											roundBackgroundFrame.getHeight()));

							// Returning true lets this draw pass go ahead.
							return true;
						}
					});
				}
			}
		}
	}
}
