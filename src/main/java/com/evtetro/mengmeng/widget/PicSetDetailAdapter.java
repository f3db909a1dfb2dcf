/*
 * Turns a list of photos into rows showing the image, uploader, age and date text, and opens the
 * gallery when an image is tapped. getView inflates a row only when none is recycled and keeps its
 * views in a holder under a keyed tag. Each call then rebinds that holder to the current position,
 * and the row's plain tag carries the position. A tap is told from a drag by comparing finger
 * travel with the app's slop. It hands the photo list and set over through DataTranslator's static
 * fields and starts the gallery with the tapped index. The touch state is kept in adapter fields
 * shared by all rows.
 */
package com.evtetro.mengmeng.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.PicGalleryActivity_;
import com.evtetro.mengmeng.adapter.AdapterViewHolder;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.keeper.DataTranslator;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class PicSetDetailAdapter extends BaseAdapter {

	/**
	 * May be null or empty, in which case getCount returns 0.
	 */
	List<PhotoVO> photos;
	Context context;
	/**
	 * Every newly inflated row reads its user's relation, so it must be non-null before any row is
	 * built; only the tap handler checks it for null.
	 */
	PsetVO psetVO;

	public PicSetDetailAdapter(List<PhotoVO> photos, PsetVO psetVO, Context context) {
		this.photos = photos;
		this.context = context;
		this.psetVO = psetVO;

	}

	@Override
	public int getCount() {
		return photos != null && !photos.isEmpty() ? photos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return photos != null && !photos.isEmpty() ? photos.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AdapterViewHolder holder;
		if (convertView == null) {
			holder = new AdapterViewHolder();
			convertView = LayoutInflater.from(context).inflate(
							R.layout.new_pic_detail_item_2, null, false);
			ImageView img = (ImageView) convertView.findViewById(R.id.new_pic_detail_item_pic);
			final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.setView("progress", progressBar);
			// Returning true for every action keeps the following MOVE and UP events coming to
			// this image.
			img.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						lastX = event.getX();
						lastY = event.getY();
						isMove = false;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// A tap needs no move beyond the slop and an UP within the slop of the
						// DOWN on both axes. With a slop of 10, a DOWN at (100,200) and an UP at
						// (104,207) open the gallery.
						if (!isMove
								&& (Math.abs(lastX - event.getX()) < MengmengConstant.getSlop() && Math
										.abs(lastY - event.getY()) < MengmengConstant.getSlop())) {
							// The position is read from the tag when tapped, not captured, because
							// this listener is attached only once per inflated row while the row
							// is reused for other positions.
							int tappedPosition = (Integer) v.getTag();
							Intent i = new Intent(context, PicGalleryActivity_.class);
							DataTranslator.clean();
							// The photo list and set travel through DataTranslator's static
							// fields; only the tapped index goes in the intent, under SelectNum.
							DataTranslator.photos = photos;
							if (psetVO != null) {
								DataTranslator.psetVO = psetVO;
							}
							i.putExtra("SelectNum", tappedPosition);
							context.startActivity(i);
						}
						// Cleared after each UP so the next gesture starts from a fresh DOWN.
						lastX = 0;
						lastY = 0;
						isMove = false;
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						lastX = 0;
						lastY = 0;
						isMove = false;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Once a move exceeds the slop, isMove stays true until UP or CANCEL, even
						// if the finger returns to where it started.
						if (!isMove) {
							if (Math.abs(lastX - event.getX()) < MengmengConstant.getSlop()
									&& Math.abs(lastY - event.getY()) < MengmengConstant.getSlop()) {
								isMove = false;
							} else {
								isMove = true;
							}
						}
					}
					return true;
				}
			});
			holder.setView("img", img);

			TextView uploader = (TextView) convertView.findViewById(R.id.pic_gallery_bottom_uploader);
			// Set only when a row is inflated, not on each bind, since every row shows the same
			// set's user.
			uploader.setText(psetVO.getUser().getRelation());

			holder.setView("uploader", uploader);
			uploader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}

			});

			TextView time = (TextView) convertView.findViewById(R.id.pic_gallery_bottom_child_age);
			holder.setView("time", time);
			time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}

			});

			TextView createTime = (TextView) convertView.findViewById(R.id.pic_gallery_bottom_take_time);
			holder.setView("createTime", createTime);
			createTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// The holder is stored under a key, as the plain tag is replaced by the position below.
			convertView.setTag(R.id.new_pic_detail_item_pic, holder);
		} else {
			holder = (AdapterViewHolder) convertView.getTag(R.id.new_pic_detail_item_pic);
		}

		PhotoVO data = photos.get(position);

		// Tags are refreshed on every bind so a recycled row reports the position it now shows.
		holder.setAllViewNumTag(position);
		convertView.setTag(position);

		// The bar is hidden only when loading completes; failure and cancel leave it as it is.
		final ProgressBar bar = (ProgressBar) holder.getView("progress");
		ImageLoader.getInstance().displayImage(data.getUrl(),
				(ImageView) holder.getView("img"), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri,
							View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						bar.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {

					}
				});

		((TextView) holder.getView("createTime")).setText(DateUtil
				.getFormattedDate(data.getTakeTimeNoNull(), "yyyy.MM.dd"));

		((TextView) holder.getView("time")).setText(DateUtil.parseDate(
				data.getTakeTimeNoNull(),
				DateUtil.getCurrTime()));
		return convertView;
	}

	/**
	 * Shared by every row's touch listener rather than held per row.
	 */
	private float lastX, lastY;
	private boolean isMove;
}
