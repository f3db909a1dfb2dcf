/*
 * Uploads queued photo sets. Each unfinished photo is compressed and sent once through
 * PhotoHttpService. When every photo of a set is finished, the set itself is created on the server
 * and the result goes to updateHandler. Control runs from add to execute, upload and uploadPhoto;
 * the upload callback then posts to handler, whose handleMessage swaps the result into each
 * waiting set and calls finish. uploadingPsets and uploadingPhotos keep a set or photo from
 * starting twice while in flight, and photoPsetMap links each photo to the sets waiting on it.
 */
package com.evtetro.mengmeng.job;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.SparseArray;

import com.evtetro.mengmeng.db.PhotoUploadDAO;
import com.evtetro.mengmeng.db.PsetDAO;
import com.evtetro.mengmeng.db.UserChildPhotoDAO;
import com.evtetro.mengmeng.domain.Photo;
import com.evtetro.mengmeng.domain.PhotoUpload;
import com.evtetro.mengmeng.enums.UploadStatus;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.keeper.RelationKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.ImageUtil;
import com.evtetro.mengmeng.util.MD5Coding;
import com.evtetro.mengmeng.util.PhotoUtil;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.PsetVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.widget.NewPicListView;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PsetJob {

	private static PsetJob instance = null;

	/**
	 * Sets still to be created on the server; built on the first add and left only when createPset
	 * succeeds.
	 */
	private List<PsetVO> taskList;

	/**
	 * Keeps execute from starting a second pass over taskList while one is running.
	 */
	private boolean running;

	// 数据库操作对象
	private PhotoUploadDAO photoUploadDAO = new PhotoUploadDAO();

	private UserChildPhotoDAO userChildPhotoDAO = new UserChildPhotoDAO();

	private PsetDAO psetDAO = new PsetDAO();

	/**
	 * Sets keyed by sid narrowed to int, the same key handleMessage uses to find a set from
	 * photoPsetMap.
	 */
	private SparseArray<PsetVO> psetVOs = new SparseArray<PsetVO>();

	/**
	 * Sids of sets in a pass; upload skips these until creation ends or one of their photos fails.
	 */
	private Set<Long> uploadingPsets = new HashSet<Long>();

	/**
	 * Pids with an upload in flight; each is removed when handleMessage gets that photo's result.
	 */
	private Set<Long> uploadingPhotos = new HashSet<Long>();

	/**
	 * Maps a pid to the sids of every set holding that photo, so one photo shared by two sets
	 * updates both.
	 */
	private Map<Long, Set<Long>> photoPsetMap = new ConcurrentHashMap<Long, Set<Long>>();

	private Handler updateHandler;

	/**
	 * Bound to the looper of the thread that first calls getInstance, so that thread needs one and
	 * all photo results are handled there.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// On success obj is the new copy with FINISH status; on failure it is the original
			// unfinished photo.
			PhotoVO photoVO = (PhotoVO) msg.obj;
			Set<Long> sids = photoPsetMap.get(photoVO.getPid());
			if (sids != null) {
				for (Long sid : sids) {
					PsetVO psetVO = psetVOs.get(sid.intValue());
					if (psetVO != null) {
						// Replaces the entry with the same pid so the set holds the result's
						// status and url.
						for (int i = 0; i < psetVO.getPhotos().size(); i++) {
							PhotoVO pv = psetVO.getPhotos().get(i);
							if (pv.getPid().equals(photoVO.getPid())) {
								psetVO.getPhotos().set(i, photoVO);
								break;
							}
						}
						// A set counts as done only when every photo is FINISH; with three photos
						// and two finished it waits for the third message.
						boolean finished = true;
						for (PhotoVO pv : psetVO.getPhotos()) {
							if (!UploadStatus.FINISH.getStatus().equals(
									pv.getUploadStatus())) {
								finished = false;
								break;
							}
						}
						if (finished) {
							finish(psetVO);
						}
					}
				}
				// A failed upload (its copy is not finished) also releases its sets, so a later pass
				// uploads the photo again.
				if (sids != null && !UploadStatus.FINISH.getStatus().equals(photoVO.getUploadStatus())) {
					uploadingPsets.removeAll(sids);
				}
				// Freeing the pid lets a later pass upload it again.
				uploadingPhotos.remove(photoVO.getPid());

			}

		}

	};

	private PsetJob(Handler updateHandler) {
		this.updateHandler = updateHandler;
	}

	/**
	 * The handler of the latest call (the list now shown) gets the updates.
	 */
	public static synchronized PsetJob getInstance(Handler updateHandler) {

		if (instance == null) {
			instance = new PsetJob(updateHandler);
		}
		// Only updateHandler is swapped; handler keeps the looper of the first caller.
		instance.updateHandler = updateHandler;
		return instance;
	}

	// 加入套图上传队列
	public void add(final PsetVO psetVO) {

		// run() is called directly rather than start(), so the body runs on the calling thread;
		// the job itself is the lock, so callers on two threads do not share taskList at once.
		new Thread(new Runnable() {

			@Override
			public void run() {

				synchronized (PsetJob.this) {
					if (taskList == null) {
						taskList = new ArrayList<PsetVO>();
					}
					// A set already queued, by PsetVO equality, adds nothing and starts no pass.
					if (!taskList.contains(psetVO)) {
						taskList.add(psetVO);
						execute();
					}
				}
			}
		}).run();

	}

	private void execute() {

		if (!running) {
			running = true;

			// Each pass walks the whole queue, so sets left over from failed uploads or creations
			// are retried only when a new set is added.
			for (PsetVO psetVO : taskList) {
				upload(psetVO);
			}
			running = false;
		}

	}

	private void finish(final PsetVO psetVO) {

		// On success the set is marked FINISH, stored, sent to updateHandler and dequeued.
		PhotoHttpService.createPset(psetVO,
				new SingleCallBackHandler<PsetVO>() {
					@Override
					public void onResult(ResultVO resultVO, PsetVO obj) {
						if (resultVO.isOk() && obj != null) {
							psetVO.setUploadStatus(UploadStatus.FINISH
									.getStatus());
							// Local state changes only after the server accepts the set; on
							// failure the set stays queued and leaves uploadingPsets, so a later
							// pass creates it again.
							psetDAO.finish(psetVO.getSid());
							uploadingPsets.remove(psetVO.getSid());
							// When the server copy has no user or relation, the current uid and
							// relation are filled in so the message always carries them.
							if (obj.getUser() == null
									|| obj.getUser().getRelation() == null
									|| obj.getUser().getRelation().isEmpty()) {
								obj.setUser(new FamilyUserVO().setUid(
										UserKeeper.getCurrUserVO().getUid())
										.setRelation(
												RelationKeeper.getRelation()));
							}
							Message msg = new Message();
							// UPDATE_DATA with arg1 = sid tells updateHandler that set sid was created;
							// obj is the server copy.
							msg.what = NewPicListView.UPDATE_DATA;
							msg.arg1 = psetVO.getSid().intValue();
							msg.obj = obj;
							updateHandler.sendMessage(msg);
							taskList.remove(psetVO);
						} else {
							uploadingPsets.remove(psetVO.getSid());
						}
					}
				});

	}

	// 上传主过程
	private synchronized void upload(PsetVO psetVO) {

		// Skips null sets, sets with no photo list, and sets already in a pass, such as one whose
		// photos are still uploading from an earlier pass.
		if (psetVO == null || psetVO.getPhotos() == null
				|| uploadingPsets.contains(psetVO.getSid())) {

			return;
		}

		uploadingPsets.add(psetVO.getSid());
		int sid = psetVO.getSid().intValue();
		psetVOs.put(sid, psetVO);

		boolean finished = true;

		for (PhotoVO photoVO : psetVO.getPhotos()) {

			if (!UploadStatus.FINISH.getStatus().equals(
					photoVO.getUploadStatus())) {

				// The upload callback writes the user and child link from these fields, so they
				// must be set before uploadPhoto.
				photoVO.setUser(psetVO.getUser());
				photoVO.setChild(psetVO.getChild());

				finished = false;

				// Returns at once if this pid is already in flight; the set is still mapped below,
				// so it hears that upload's result.
				uploadPhoto(photoVO);

				Set<Long> psetSids = photoPsetMap.get(photoVO.getPid());
				if (psetSids == null) {
					psetSids = new HashSet<Long>();
					photoPsetMap.put(photoVO.getPid(), psetSids);
				}
				photoPsetMap.get(photoVO.getPid()).add(psetVO.getSid());

			} else {
				// An already finished photo only gets its user, child and photo link recorded.
				userChildPhotoDAO.create(psetVO.getUser().getUid(), psetVO
						.getChild().getChid(), photoVO.getPid().intValue());
			}

		}
		// 都上传完成，则创建套图
		if (finished) {
			finish(psetVO);
		}

	}

	// 上传照片，完成后更新数据库并通知界面
	private synchronized void uploadPhoto(final PhotoVO photoVO) {

		if (uploadingPhotos.contains(photoVO.getPid()))
			return;
		uploadingPhotos.add(photoVO.getPid());
		final int id = photoVO.getPid().intValue();

		try {
			// pair.first is a new PhotoVO for the compressed image, and pair.second holds the
			// bytes that are uploaded and hashed.
			final Pair<PhotoVO, byte[]> pair = ImageUtil
					.compressBitmapForBytes(Uri.parse(PhotoUtil.getUri(id)),
							photoVO.getUrl(), 1000);

			final ByteArrayInputStream inputStream = new ByteArrayInputStream(
					pair.second);

			// Location and take time come from the stored photo record with the same id.
			Photo photo = PhotoUtil.getPhoto(id);
			pair.first.setLat(photo.getLatitude());
			pair.first.setLot(photo.getLongitude());
			pair.first.setTakeTime(photo.getDateTaken());
			pair.first.setMd5(MD5Coding.encode2HexStr(pair.second));
			// Without the pid, handleMessage could not match the copy to the set entries.
			pair.first.setPid(photoVO.getPid());

			// The file is named by pid, so pid 42 uploads as 42.jpg.
			PhotoHttpService.uploadPhoto(id + ".jpg", inputStream,
					new SingleCallBackHandler<String>() {

						@Override
						public void onResult(ResultVO resultVO, String obj) {
							// Only code 0 counts as success; any other code updates nothing and
							// hands the unfinished photo back to release it.
							if (resultVO.getCode().intValue() == 0) {

								// The returned string is kept as the photo url.
								pair.first.setUrl(obj);
								PhotoUpload photoUpload = PhotoUpload
										.fromVO(pair.first);
								pair.first.setUploadStatus(UploadStatus.FINISH
										.getStatus());
								photoUploadDAO.finish(photoUpload);

								// update user_child_photo 表
								userChildPhotoDAO.create(photoVO.getUser()
										.getUid(),
										photoVO.getChild().getChid(), id);

								Message msg = new Message();
								msg.obj = pair.first;
								handler.sendMessage(msg);
							} else {
								handler.sendMessage(handler.obtainMessage(0, photoVO));
							}
						}
					});
		} catch (FileNotFoundException e) {
			// A missing image file is reported like a failed upload, which releases the photo and
			// its sets.
			handler.sendMessage(handler.obtainMessage(0, photoVO));
		}
	}
}
