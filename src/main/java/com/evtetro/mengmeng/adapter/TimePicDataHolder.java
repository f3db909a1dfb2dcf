/*
 * Keeps a flat list of photo slots next to an ordered list of time groups; each group owns the
 * contiguous run [start, start + size) of that list, which fills page by page as loads arrive.
 * initData lays out the groups and null slots. setPageSize has to come before initPhoto and
 * getRefreshPage, since both compute with pageSize. setTimePos and setPhotoIndexInAll track the
 * group and offset being viewed and set each group's load direction; the needLoad methods judge
 * from that position whether to fetch more. changePhotoLocation moves one photo into the group for
 * its day, shifts the other groups' starts, and records the changed flat range for
 * photoHasChangedInAllPhotos.
 */
package com.evtetro.mengmeng.adapter;

import com.evtetro.mengmeng.domain.Age;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.PhotoHttpService;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.DateUtil;
import com.evtetro.mengmeng.vo.PhotoVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.TimePhotoVO;

import java.util.ArrayList;
import java.util.List;

public class TimePicDataHolder {
	private static final int BIG = 0;
	private static final int EQUAL = 1;
	private static final int SMALL = 2;


	/**
	 * Per-group state: page is the next page to request, start and size place the group in photos,
	 * hasCount counts loaded photos, and forward is the load direction.
	 */
	class TimePicInfo {
		int page = 1;
		int start;
		int hasCount;
		int size;
		boolean forward; // true:向前加载， false:向后加载
		TimePhotoVO photoVO;
	}

	/**
	 * Groups run from largest day to smallest, which the search in changePhotoLocation relies on.
	 */
	List<TimePicInfo> timePics;
	List<PhotoVO> photos;
	int pageSize;
	private boolean hasChanged;
	private int startChangeIndex;
	private int endChangeIndex;

	/**
	 * timePos is the current group's index; photoPosInTimePhoto is the offset inside that group.
	 */
	int timePos;
	int photoPosInTimePhoto;

	public List<TimePhotoVO> getTimePhotos() {
		List<TimePhotoVO> list = null;
		// Before initData this returns null, not an empty list.
		if (timePics != null && !timePics.isEmpty()) {
			list= new ArrayList<>();
			for (TimePicInfo p : timePics) {
				list.add(p.photoVO);
			}
		}
		return list;
	}

	public void initData(List<TimePhotoVO> tps) {
		if (tps == null || tps.isEmpty()) return;
		timePics = new ArrayList<>();
		int pos = 0;
		for (int i = 0; i < tps.size(); i++) {
			TimePhotoVO tp = tps.get(i);
			// Example: groups with nums 3 and 5 get starts 0 and 3, and photos becomes 8 null
			// slots; every group starts out loading forward.
			TimePicInfo inf = getInstance(pos, tp.getNum(), tp, true);
			pos += tp.getNum().intValue();
			timePics.add(inf);
		}
		photos = new ArrayList<>();
		for (int i = 0; i < pos; i++) {
			photos.add(null);
		}
	}

	private TimePicInfo getInstance(int start, int size, TimePhotoVO timePhotoVO, boolean toRight) {
		TimePicInfo inf = new TimePicInfo();
		inf.start = start;
		inf.size = size;
		inf.photoVO = timePhotoVO;
		inf.forward = toRight;
		return inf;
	}

	public void initPhoto(int timePhotoPos, int pg, List<PhotoVO> pl) {
		TimePicInfo inf = timePics.get(timePhotoPos);
		// 计算新加载数据开始位置
		int start = inf.start + (pg - 1) * pageSize;
		for (int i = 0; i < pl.size(); i++) {
			int pos = start + i;
			// Example: start 8, page 3, pageSize 20 writes from slot 48; any slot past the group's
			// flat range end is dropped.
			if (pos < photos.size()) {
				photos.set(pos, pl.get(i));
			}
		}
		// 更新时间照片中照片数目
		inf.hasCount = Math.min(inf.size, inf.hasCount + pl.size());
	}

	public int getRefreshPage(int timePhotoPos) {
		TimePicInfo inf = timePics.get(timePhotoPos);
		// The page returned is the one before any change. A forward group steps to the next page
		// until (page - 1) * pageSize exceeds size, then keeps repeating its last page.
		int p = inf.page;
		if (inf.forward) {
			// 正向
			if ((inf.page - 1) * pageSize > inf.size) {
				// 已加载完所有数据，刷新最后一页
			} else {
				// 未加载完数据，则刷新下一页最新数据
				inf.page++;
			}
		} else {
			// While nothing is loaded, a backward group restarts from its last page, e.g. size 45
			// with pageSize 20 gives page 3, which is returned, and page then drops to 2.
			if (inf.hasCount == 0) {
				// 倒序第一次加载时重置加载页数为总页数
				inf.page = (int) Math.ceil((double) inf.size / pageSize);
				p = inf.page;
			}
			if (inf.page > 1) {
				// 有前一页数据，刷新前一页
				inf.page--;
			} else {
				// 已加载完所有数据时，仍刷新第一页
			}
		}
		return p;
	}

	public List<PhotoVO> getPhotoByTimePhoto(int timePhoto) {
		TimePicInfo inf = timePics.get(timePhoto);
		List<PhotoVO> infpl = null;
		// An empty group gives null instead of an empty list.
		if (inf.size == 0) {
			return infpl;
		}
		infpl = new ArrayList<>();
		// A group loaded backward holds its photos at its end, so the loaded ones are taken
		// wherever they sit.
		for (int i = inf.start; i < inf.start + inf.size; i++) {
			if (photos.get(i) != null) {
				infpl.add(photos.get(i));
			}
		}
		return infpl;
	}

	public List<PhotoVO> getCurTimePhotoPhotos() {
		return getPhotoByTimePhoto(timePos);
	}

	public PhotoVO getPhotoInAllPhoto(int pos) {
		return photos.get(pos);
	}
	
	public void setTimePos(int pos) {
		timePos = pos;
		// Groups before the new current one load backward and groups after it load forward; the
		// current group keeps its direction.
		initLoadDir();
	}

	public void setPageSize(int size) {
		pageSize = size;
	}

	public void setPhotoIndexInAll(int pos) {
		if (timePics == null || timePics.isEmpty()) return;
		for (int i = 0; i < timePics.size(); i++) {
			TimePicInfo inf = timePics.get(i);
			int pt = pos - inf.start;
			// Only the group whose range holds pos updates the position; a pos outside every group
			// changes nothing.
			if (pt >= 0 && pt <= inf.size - 1) {
				if (timePos != i) {
					setTimePos(i);
				}
				photoPosInTimePhoto = pt;
			}
		}
	}
	
	private void initLoadDir() {
		if (timePics == null || timePics.isEmpty()) return;
		for (int i = 0; i < timePics.size(); i++) {
			TimePicInfo inf = timePics.get(i);
			if (i <= timePos - 1) {
				inf.forward = false;
			} else if (i > timePos) {
				inf.forward = true;				
			}
		}
	}
	
	public TimePhotoVO getCurTimePhoto() {
		return timePics.get(timePos).photoVO;
	}

	public TimePhotoVO getTimePhotoByPos(int pos) {
		return timePics.get(pos).photoVO;
	}

	public int getCurTimePhotoPos() {
		return timePos;
	}

	public int getCurPhotoIndex() {
		return timePics.get(timePos).start + photoPosInTimePhoto;
	}

	public int getPhotoPosInTimePhoto(int i) {
		if (timePics == null || timePics.isEmpty()) return 0;
		for (TimePicInfo inf : timePics) {
			int _i = i - inf.start;
			// Example: starts 0 and 3, sizes 3 and 5, i = 4: the first group fails 4 < 3, the
			// second gives 1.
			if (_i < inf.size) {
				return _i;
			}
		}
		return 0;
	}
	
	public int getPhotoPosInAllPhotosByPosInTimePhoto(int pos) {
		if (timePics == null || timePics.isEmpty()) return 0;
		TimePicInfo inf = timePics.get(timePos);
		return inf.start + pos;
	}

	public boolean needLoadTimePhoto() {
		TimePicInfo _ti = timePics.get(timePos);
		// Example: size 10, hasCount 4: a forward group asks for more at offset 3, and a backward
		// group asks at offset 10 - 4 - 1 = 5.
		return _ti.hasCount < _ti.size
				&& (_ti.forward
				? photoPosInTimePhoto == _ti.hasCount - 1
				: photoPosInTimePhoto == _ti.size - _ti.hasCount - 1);
	}
	
	public boolean needLoadBefore() {
		// This applies only at the first photo of a group that has a group before it.
		if (timePos == 0 || photoPosInTimePhoto != 0) {
			return false;
		}
		TimePicInfo _tb = timePics.get(timePos - 1);
		// The previous group needs loading while it holds less than a page and is not yet
		// complete.
		return _tb.hasCount < pageSize && _tb.hasCount != _tb.size;
	}

	public boolean needLoadAfter() {
		if (timePos == timePics.size() - 1) {
			return false;
		}		
		TimePicInfo _ti = timePics.get(timePos);
		if (photoPosInTimePhoto != _ti.size - 1) {
			return false;
		}
		TimePicInfo _ta = timePics.get(timePos + 1);
		return _ta.hasCount < pageSize && _ta.hasCount != _ta.size;
	}

	public int getTotalPhotoCount() {
		return photos.size();
	}

	public void clearTimePhoto(int pos) {
		TimePicInfo inf = timePics.get(pos);
		for (int i = inf.start; i < inf.start + inf.size; i++) {
			photos.set(i, null);
		}
	}

	/**
	 * 修改照片在时间线列表中位置
	 * @param pos 照片在全部照片中位置
	 * @return 现在照片位置
	 */
	public int changePhotoLocation(int pos) {
		PhotoVO photo = photos.get(pos);
		// The photo at pos must already be loaded, since its take time is read to work out its day
		// from the child's birth.
		int childrenBirth = ChildKeeper.getCurrChildVO().getBirth();
		Age curPhotoAge = DateUtil.getCurAge(childrenBirth, photo.getTakeTimeNoNull());
		final int curDay = DateUtil.getDay(childrenBirth, curPhotoAge);

		// 目标地址索引
		int to = 0;

		// The search first checks both ends, so a day outside the range becomes a new group at the
		// front or back, and then halves [sp, ep].
		int sp = 0;
		int ep = timePics.size() - 1;

		boolean findPo = false;
		while (!findPo) {
			// The search has narrowed to one group, so the photo is inserted before it or after it
			// based on the day, or joins it on its day.
			if (sp >= ep) {
				int skip = compare(curDay, sp);
				if (skip == BIG) {//大
					to = sp;
				} else if (skip == SMALL) {//小
					to = sp + 1;
				} else {//等于
					to = sp;
					break;
				}
				TimePhotoVO newTime = new TimePhotoVO();
				newTime.setDay(curDay);
				int start = 0;
				if (to >= timePics.size()) {
					start = photos.size();
				} else {
					start = timePics.get(to).start;
				}
				// The new group starts empty; its photoVO is replaced only if the day query
				// reports success with at least one result.
				final TimePicInfo newT = getInstance(start, 0, newTime, true);
				PhotoHttpService.queryTimePhoto(UserKeeper.getCurrUserVO().getUid(),
						ChildKeeper.getCurrChildVO().getChid(),
						curDay,
						curDay + 1,
						null,
						null,
						new ListCallBackHandler<TimePhotoVO>() {
					@Override
					public void onListResult(ResultVO resultVO, List<TimePhotoVO> obj, int total) {
						if (resultVO.isOk() && obj != null && !obj.isEmpty()) {
							newT.photoVO = obj.get(0);
						}
					}
				});
				timePics.add(to, newT);
				break;
			}

			int skip = compare(curDay, sp);
			if (skip == BIG) {//大
				TimePhotoVO newTime = new TimePhotoVO();
				newTime.setDay(curDay);
				// A new front group starts at flat position 0.
				final TimePicInfo newT = getInstance(0, 0, newTime, true);
				PhotoHttpService.queryTimePhoto(UserKeeper.getCurrUserVO().getUid(),
						ChildKeeper.getCurrChildVO().getChid(),
						curDay,
						curDay + 1,
						null,
						null,
						new ListCallBackHandler<TimePhotoVO>() {
					@Override
					public void onListResult(ResultVO resultVO, List<TimePhotoVO> obj, int total) {
						if (resultVO.isOk() && obj != null && !obj.isEmpty()) {
							newT.photoVO = obj.get(0);
						}
					}
				});
				to = 0;
				timePics.add(to, newT);
				break;
			} else if (skip == EQUAL) {//等于
				to= sp;
				break;
			}
			skip = compare(curDay, ep);
			if (skip == SMALL) {//小
				TimePhotoVO newTime = new TimePhotoVO();
				newTime.setDay(curDay);
				final TimePicInfo newT = getInstance(photos.size(), 0, newTime, true);
				PhotoHttpService.queryTimePhoto(UserKeeper.getCurrUserVO().getUid(),
						ChildKeeper.getCurrChildVO().getChid(),
						curDay,
						curDay + 1,
						null,
						null,
						new ListCallBackHandler<TimePhotoVO>() {
					@Override
					public void onListResult(ResultVO resultVO, List<TimePhotoVO> obj, int total) {
						if (resultVO.isOk() && obj != null && !obj.isEmpty()) {
							newT.photoVO = obj.get(0);
						}
					}
				});
				to = timePics.size();
				timePics.add(newT);
				break;
			} else if (skip == EQUAL) {//等于
				to= ep;
				break;
			}

			// Example: days [30, 20, 10], curDay 20: the ends give SMALL and BIG, and middle 1
			// gives EQUAL, so to = 1.
			int middle = (sp + ep) / 2;
			skip = compare(curDay, middle);
			switch(skip) {
				case BIG:
					ep = middle - 1;
					break;
				case EQUAL:
					to = middle;
					findPo = true;
					break;
				case SMALL:
					sp = middle + 1;
					break;
			}
		}

		// 更新时间索引地址
		int fromI = 0;
		// The source group is found after any insertion, so fromI indexes the updated list; a new
		// size-0 group never matches.
		for (int m = 0; m < timePics.size(); m++) {
			TimePicInfo info = timePics.get(m);
			if (pos >= info.start && pos < info.start + info.size) {
				fromI = m;
				break;
			}
		}
		hasChanged = true;

		// Moving to an earlier group: the target grows, the groups in between and the source shift
		// their start up by one, and the source shrinks. The flat range that changed is recorded
		// for photoHasChangedInAllPhotos.
		if (to < fromI) {
			// 目标位置小于起始位置
			for (int m = to; m <= fromI; m++) {
				TimePicInfo info = timePics.get(m);
				if (m == to) {
					info.size ++;
					startChangeIndex = info.start;
					if (info.photoVO != null) {
						Integer num = info.photoVO.getNum();
						info.photoVO.setNum(num == null ? 1 : num + 1);
					}
				} else if (m == fromI) {
					info.size --;
					info.start ++;
					if (info.photoVO != null) {
						info.photoVO.setNum(info.photoVO.getNum() - 1);
					}
					endChangeIndex = info.start + info.size;
				} else {
					info.start ++;
				}
			}
		} else if (to > fromI) {
			// 目标位置大于起始位置
			for (int m = fromI; m <= to; m ++) {
				TimePicInfo info = timePics.get(m);
				if (m == fromI) {
					info.size --;
					if (info.photoVO != null) {
						info.photoVO.setNum(info.photoVO.getNum() - 1);
					}
					startChangeIndex = info.start;
				} else if (m == to) {
					info.size ++;
					info.start --;
					endChangeIndex = info.start + info.size;
					if (info.photoVO != null) {
						Integer num = info.photoVO.getNum();
						info.photoVO.setNum(num == null ? 1 : num + 1);
					}
				} else {
					info.start --;
				}
			}
		} else {
			hasChanged = false;
		}
		photos.remove(pos);

		TimePicInfo info = timePics.get(fromI);
		info.hasCount --;

		info = timePics.get(to);
		// A target with nothing loaded takes the photo only when it is its single slot; otherwise
		// a null slot keeps the list length matching the sizes.
		if (info.hasCount == 0) {
			// 空相册
			if (info.size == 1) {
				photos.add(info.start, photo);
				info.hasCount ++;
			} else {
				photos.add(info.start, null);
			}
		} else {
			// Otherwise the photo goes into the target's last slot.
			photos.add(info.start + info.size - 1, photo);
			info.hasCount ++;
		}

		for (int i = 0; i < timePics.size(); i++) {
			TimePicInfo p = timePics.get(i);
			if (p.size == 0) {
				// Groups left with size 0 are removed, and i steps back so the group that slides
				// into this index is still checked.
				timePics.remove(p);
				i--;
			}
		}
		
		if (to <= fromI) { // 起始位置大于目标位置，选中位置不变
			// The returned position moves one slot forward unless that would run past the end of
			// the list.
			if (pos + 1 < photos.size()) {
				pos++;
			}
		}
		return pos;
	}

	public boolean photoHasChangedInAllPhotos(int pos) {
		// The range is inclusive at both ends.
		return hasChanged && pos >= startChangeIndex && pos <= endChangeIndex;
	}

	private int compare(int v1, int p) {
		TimePicInfo info = timePics.get(p);
		// Returns BIG when v1 is a later day than group p's day and SMALL when it is earlier; the
		// group's photoVO must be non-null.
		return v1 > info.photoVO.getDay()
				? BIG
				: v1 < info.photoVO.getDay()
				? SMALL
				: EQUAL;
	}
}
