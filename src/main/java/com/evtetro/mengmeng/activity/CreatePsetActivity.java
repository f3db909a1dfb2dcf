/*
 * Composes a new photo set from the media ids passed in as extras. It shows them as square
 * thumbnails in a grid, with an extra cell for adding photos. Adding goes to a selector screen and
 * tapping a thumbnail goes to a preview screen; both receive the current id list and bucket.
 * Sending stores the set and its photo links in local tables, queues every photo for upload, and
 * opens the main list. Thumbnails are decoded on a background thread and applied on the UI thread.
 */
package com.evtetro.mengmeng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.db.PhotoPsetDAO;
import com.evtetro.mengmeng.db.PhotoUploadDAO;
import com.evtetro.mengmeng.db.PsetDAO;
import com.evtetro.mengmeng.domain.Bucket;
import com.evtetro.mengmeng.domain.Photo;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.ImageUtil;
import com.evtetro.mengmeng.util.PhotoUtil;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.PublicHeader;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pset_activity)
public class CreatePsetActivity extends BaseActivity {

	@Extra
	Bucket bucket;
	/**
	 * Media ids of the chosen photos; the grid, the add and preview screens, and the send step all
	 * use this list.
	 */
	@Extra
	ArrayList<Integer> photos;

	@ViewById(R.id.create_pset_photos)
	GridView photosGridView;

	@ViewById(R.id.create_pset_desc)
	EditText descEditText;

	@ViewById(R.id.header)
	PublicHeader header;
	int photoSize;
	GridAdapter gridAdapter;

	@ViewById(R.id.publicheader_right_text)
	TextView sendTV;

	private PhotoUploadDAO photoUploadDAO;

	private PsetDAO psetDAO;

	private PhotoPsetDAO photoPsetDAO;

	@AfterViews
	void afterViews() {
		photoUploadDAO = new PhotoUploadDAO();
		psetDAO = new PsetDAO();
		photoPsetDAO = new PhotoPsetDAO();

		// Four square cells per row, with 4 × 30 px taken from the screen width. For example, a
		// 720 px screen gives (720 − 120) / 4 = 150 px cells.
		photoSize = (MengmengConstant.getmScreen().getScreenWidth() - 4 * 30) / 4;
		gridAdapter = new GridAdapter();
		gridAdapter.setmData(photos);
		photosGridView.setAdapter(gridAdapter);
	}

	@Background
	void loadImage(Photo photo, ImageView imageView) {
		// Ids passed in carry no path, so it is resolved from the photo's content uri.
		if (photo.getPath() == null)
			photo.setPath(ImageUtil.getPathByUri(getActivity(), Uri.parse(PhotoUtil.getUri(photo.getId()))));
		String uri;
		// A system thumbnail is used when one exists; otherwise the full image is decoded scaled
		// to 160.
		uri = PhotoUtil.loadThumbnails(photo.getId());
		if (uri != null) {
			Bitmap bitmap = ImageUtil.getBitmapFromPath(uri, photo.getPath());
			displayImage(imageView, bitmap);
		} else {
			try {
				displayImage(imageView, ImageUtil.compressBitmap(Uri.parse(photo.getUri()), photo.getPath(), 160));
			} catch (FileNotFoundException e) {
				// A missing file is only logged, and that cell stays blank.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Views may only be changed on the UI thread, so the background decode hands its bitmap here.
	 */
	@UiThread
	void displayImage(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	class GridAdapter extends BaseAdapter {
		private List<Integer> mData = new ArrayList<Integer>();
		private LayoutInflater mInflater;
		private boolean enoughPhoto = false;

		public void setmData(List<Integer> mData) {
			this.mData = mData;
			// At 10 or more photos the add cell is dropped. For example, 3 photos give 4 cells
			// with the last one adding, while 10 give 10 cells.
			if (mData.size() >= 10)
				enoughPhoto = true;
			notifyDataSetChanged();
		}

		public GridAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int size = mData.size();
			// one extra cell for the "add" button until the photo limit is reached
			size = enoughPhoto ? size : size + 1;
			return size;
		}

		@Override
		public Integer getItem(int position) {
			// Valid only for positions below the list size; the add cell never calls it.
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call inflates a fresh cell and restarts its
			// thumbnail load.
			View view = mInflater.inflate(R.layout.pset_pic_grid_item_layout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic_grid_item_img);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(photoSize, photoSize));
			// The last cell is the add button only while the limit is not reached.
			if (!enoughPhoto && position == getCount() - 1) {
				imageView.setImageResource(R.drawable.create_pset_add);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), PicSelectorActivity_.class);
						intent.putIntegerArrayListExtra("photos", photos);
						intent.putExtra("bucket", bucket);
						startActivity(intent);
					}
				});
			} else {
				Photo photo = new Photo();
				photo.setId(getItem(position));
				loadImage(photo, imageView);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), PicPreviewActivity_.class);
						intent.putIntegerArrayListExtra("photos", photos);
						intent.putExtra("bucket", bucket);
						// The preview opens on the tapped photo's index in the list.
						intent.putExtra("curIndex", position);
						startActivity(intent);
					}
				});
			}

			return view;
		}

	}

	@Click(R.id.publicheader_left_back)
	void onBack() {
		// Asks before discarding the draft; only "yes" leaves for the main list.
		new AlertDialog.Builder(getActivity()).setMessage(R.string.cancel_send_message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), MainPicListActivity_.class);
				startActivity(intent);

			}

		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Click(R.id.publicheader_right_text)
	void onSend() {
		// Disabled so repeated taps cannot create the set twice.
		sendTV.setClickable(false);

		// The set row is created first because its returned id links each photo below.
		int sid = psetDAO.create(descEditText.getText().toString(), UserKeeper.getCurrUserVO().getUid(), ChildKeeper.getCurrChildVO().getChid(), photos.size());
		for (Integer id : photos) {
			photoPsetDAO.insert(id, sid);
			Photo photo = PhotoUtil.getPhoto(id);
			// Each photo is queued for upload from its local record.
			photoUploadDAO.start(photo.toPhotoUpload());
		}
		Intent intent = new Intent(this, MainPicListActivity_.class);
		startActivity(intent);
	}

	void createPset(List<PhotoVO> photoVOs) {

		PsetVO psetVO = new PsetVO();
		psetVO.setChild(ChildKeeper.getCurrChildVO());
		psetVO.setSummary(descEditText.getText().toString());
		psetVO.setPhotos(photoVOs);

		// The send button is re-enabled whatever the result; the main list opens only on success.
		PhotoHttpService.createPset(psetVO, new SingleCallBackHandler<PsetVO>() {

			@Override
			public void onResult(ResultVO resultVO, PsetVO psetVO) {
				sendTV.setClickable(true);
				if (resultVO.isOk()) {
					Intent intent = new Intent(CreatePsetActivity.this, MainPicListActivity_.class);
					startActivity(intent);
				}
			}

		});
	}
}
