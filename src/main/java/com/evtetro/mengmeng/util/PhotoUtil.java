package com.evtetro.mengmeng.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;

import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.domain.Bucket;
import com.evtetro.mengmeng.domain.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoUtil {
	/** 相册数据的检索列 */
	private final static String[] projection = { 
		MediaStore.Images.Media._ID, // 0长整型 Unique ID of an entry in the table 跟缩略图中图片的 ID 对应
		MediaStore.Images.Media.DATE_ADDED, // 1整型  Time the image was added to the media provider Units are seconds since 1970.
		MediaStore.Images.Media.DATA, // 2 文本   绝对路径
		MediaStore.Images.Media.DATE_TAKEN, // 3长整型 拍摄时间(毫秒)
		MediaStore.Images.Media.DISPLAY_NAME, // 4文本 显示名字
		MediaStore.Images.Media.HEIGHT, // 5双精度 图片高度，可能不都有
		MediaStore.Images.Media.LONGITUDE, // 6 经度
		MediaStore.Images.Media.LATITUDE, // 7 维度
		MediaStore.Images.Media.SIZE, // 8 整型，图片大小
		MediaStore.Images.Media.WIDTH, // 9 双精度 图片宽度
		MediaStore.Images.Media.BUCKET_ID, // 10	bucket_id 	int
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // 11	bucket_display_name	String
	};
	
	private final static String[] baseProjection = {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATA,
		"(" + MediaStore.Images.Media.DATE_TAKEN + "+28800000)/86400000 AS day", // 东8区
	};
	
	public static String getUri(int photoId) {
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId)).toString();
	}
	
	public static Photo getPhoto(int photoId) {
		// 根据ID读取一张图片
		String where = MediaStore.Images.Media._ID + "=?";
		String[] displayArgs = new String[] { String.valueOf(photoId) };
		Cursor cursor = MengmengConstant.getContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, displayArgs, null);
		Photo photo = null;
		try {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                photo = parsePhoto(cursor);
            }
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photo;
	}

	/**
	 * 通过图片id加载缩略图
	 */
	public static String loadThumbnails(int photoId) {
		String path = null;
		String[] mediaColumns = { MediaStore.Images.Media.DATA };
		String where = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
		String[] displayArgs = new String[] { String.valueOf(photoId) };
		Cursor cursor = MengmengConstant.getContext().getContentResolver().query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, mediaColumns, where, displayArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		if (path == null || path.isEmpty()) {
			path = null;
		}
		return path;
	}
	
	/**
	 * 加载相应的图片
	 * @param bucketId
	 * @param date 任一时间戳
	 * @param start
	 * @param rows
	 */
	public static List<Photo> loadImages(Integer bucketId, long date, int start, int rows) {
		String where = null;
		if (bucketId != null) {
			where = MediaStore.Images.Media.BUCKET_ID + "=" + bucketId + " AND (day IS NULL OR day=" + date / 86400000L + ")";
		} else {
			where = "day IS NULL OR day=" + date / 86400000L;
		}
		String[] displayArgs = null;
		// LIMIT is appended to the sort order because the provider passes that string straight
		// into SQL; start is the offset and rows is the page size.
		String atoz = MediaStore.Images.Media.DATE_TAKEN + " DESC LIMIT " + start + "," + rows;
		Cursor cursor = MengmengConstant.getContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, baseProjection, where, displayArgs, atoz);
		List<Photo> photos = null;
		if (cursor != null) {
			photos = new ArrayList<Photo>(cursor.getCount());
			// The loop is bounded by getCount and each step still checks moveToNext, so a short
			// cursor cannot make it read past the last row.
			for (int i=0; i < cursor.getCount(); i++) {
				if (cursor.moveToNext()) {
					photos.add(parseBasic(cursor));
				}
			}
			cursor.close();
		} else {
			photos = Collections.emptyList();
		}
		return photos;
	}
	
	/**
	 * 获取所有相册
	 */
	public static List<Bucket> loadBuckets() {
		String countAs = "photo_num";
		// 借助注释把 GROUP BY 注入到查询条件中
		String buckets = "bucket_id/*";
		String[] bucketsProjection = {
		    "COUNT(1) AS " + countAs,
			MediaStore.Images.Media.BUCKET_ID, 
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media._ID,
		};
		// The ")" closes the parenthesis the provider wraps around the selection, and that lets
		// GROUP BY follow it. The where and atoz strings only work as a pair.
		String where = "1=1" + ") GROUP BY " + buckets;
		String atoz = "*" + "/ ORDER BY " + countAs + " DESC";
		Cursor cursor = MengmengConstant.getContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketsProjection, where, null, atoz);
		List<Bucket> list = null;
		if (cursor != null) {
			list = new ArrayList<Bucket>(cursor.getCount());
			Bucket bucket;
		    while (cursor.moveToNext()) {
		    	bucket = new Bucket();
		    	bucket.setBucketId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
		    	bucket.setBucketDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
		    	bucket.setPhotoNum(cursor.getInt(cursor.getColumnIndex(countAs)));
		    	Photo cover = new Photo();
		    	cover.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
		    	cover.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
		    	bucket.setCover(cover);
		    	list.add(bucket);
		    }
		    // Buckets with a higher camera score come first, and ties go to the bucket with more
		    // photos. The SQL ordering is overridden by this sort.
		    Collections.sort(list, new Comparator<Bucket>() {
				@Override
				public int compare(Bucket lhs, Bucket rhs) {
					int lv = getBucketNameScore(lhs);
					int rv = getBucketNameScore(rhs);
					// Subtracting the counts is safe from overflow because both are non-negative
					// row counts.
					return lv == rv ? rhs.getPhotoNum() - lhs.getPhotoNum() : rv - lv;
				};
			});
		    cursor.close();
		} else {
			list = Collections.emptyList();
		}
		return list;
	}
	
	/**
	 * 加载屏相框
	 * @param bucketId
	 */
	public static List<Pair<Long, Integer>> loadPhotoFrame(Integer bucketId) {
		String countAs = "photo_num";
		String days = "day";
		String[] bucketsProjection = {
		    "COUNT(1) AS " + countAs,
			"(" + MediaStore.Images.Media.DATE_TAKEN + "+28800000)/86400000 AS " + days,
		};
		String where = bucketId != null ? MediaStore.Images.Media.BUCKET_ID + "=" + bucketId + ")" : "1=1" + ")";
		where += " GROUP BY " + days + "/*";
		String atoz = "*" + "/ ORDER BY " + MediaStore.Images.Media.DATE_TAKEN + " DESC";
		Cursor cursor = MengmengConstant.getContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketsProjection, where, null, atoz);
		List<Pair<Long, Integer>> list = null;
		if (cursor != null) {
			list = new ArrayList<Pair<Long, Integer>>(cursor.getCount());
			while ((cursor.moveToNext())) {
				int photoNum = cursor.getInt(cursor.getColumnIndex(countAs));
				// 每天最多计1000张
				if (photoNum > 1000) {
					photoNum = 1000;
				}
				long date = cursor.getLong(cursor.getColumnIndex(days));
				// This turns the UTC+8 day number back into milliseconds at UTC midnight of that
				// day number. It is meant to be passed to loadImages as its date.
				date = date * 86400000L;
		    	list.add(new Pair<Long, Integer>(date, photoNum));
		    }
		    cursor.close();
		} else {
			list = Collections.emptyList();
		}
		return list;
	}
	
	// 判断相册名称的顺序
    // 我们将拥有“camera”的相册尽量前置
	private static int getBucketNameScore(Bucket bucket) {
		int score = 0;
		if ("camera".equalsIgnoreCase(bucket.getBucketDisplayName())) {
			score = 10;
		} else if(bucket.getBucketDisplayName() != null && bucket.getBucketDisplayName().contains("camera")) {
			score = 1;
		}
		return score;
	}
	
	private static Photo parsePhoto(Cursor cursor) {
		Photo photo = new Photo();
		photo.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
		// Milliseconds are turned into seconds so the value fits in an int.
		photo.setDateTaken((int)(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)) / 1000));
		// DATE_ADDED is already stored in seconds.
		photo.setDateAdded((int)cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
		photo.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
		photo.setLongitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)));
		photo.setLatitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)));
		photo.setSize(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
		photo.setHeight(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
		photo.setWidth(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
		photo.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
		return photo;
	}
	
	private static Photo parseBasic(Cursor cursor) {
		Photo photo = new Photo();
		photo.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
		photo.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
		return photo;
	}
	
	/**
	 * 通过照片URI获取照片ID(最后一个'/'之后的部分)
	 */
	public static String getPhotoId(String path) {
		if (path != null && path.indexOf('/') >= 0) {
			return path.substring(path.lastIndexOf('/') + 1);
		}
		return null;
	}
}
