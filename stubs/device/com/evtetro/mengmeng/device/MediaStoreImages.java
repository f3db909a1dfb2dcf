package com.evtetro.mengmeng.device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images;

/**
 * Stand-in for the device's media store images provider (authority "media"), which Robolectric lacks. Own code:
 * the images and their thumbnails are tables on SQLite; a query runs the app's projection, selection and order as
 * given (the selection in parentheses, as the media store wraps it). register() fills it with made-up small JPEG
 * files with dates, written into the app's files dir.
 */
public class MediaStoreImages extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers the provider and puts in the given number of images: about a third in "Camera", the rest in
	 * "Download"; image i (id i) was taken i*10 hours ago. */
	public static void register(int images) {
		MediaStoreImages p = Robolectric.setupContentProvider(MediaStoreImages.class, "media");
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
		dir.mkdirs();
		long now = System.currentTimeMillis();
		for (int i = 1; i <= images; i++) {
			boolean camera = i % 3 == 1;
			File file = new File(dir, "IMG_" + i + ".jpg");
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xff000000 | (i * 0x3a5f17));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			long taken = now - i * 10 * 3600_000L;
			ContentValues v = new ContentValues();
			v.put(Images.Media._ID, i);
			v.put(Images.Media.DATA, file.getPath());
			v.put(Images.Media.DATE_TAKEN, taken);
			v.put(Images.Media.DATE_ADDED, taken / 1000);
			v.put(Images.Media.DISPLAY_NAME, file.getName());
			v.put(Images.Media.WIDTH, 64);
			v.put(Images.Media.HEIGHT, 48);
			v.put(Images.Media.SIZE, file.length());
			v.put(Images.Media.BUCKET_ID, camera ? 1 : 2);
			v.put(Images.Media.BUCKET_DISPLAY_NAME, camera ? "Camera" : "Download");
			p.db.insert("images", null, v);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER, date_added INTEGER,"
				+ " _display_name TEXT, width REAL, height REAL, latitude REAL, longitude REAL, _size INTEGER,"
				+ " bucket_id INTEGER, bucket_display_name TEXT)");
		db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// content://media/external/images/media[/id] or .../images/thumbnails
		String table = "thumbnails".equals(uri.getPathSegments().get(2)) ? "thumbnails" : "images";
		if (uri.getPathSegments().size() > 3) {
			long id = Long.parseLong(uri.getLastPathSegment());
			selection = "_id=" + id + (selection == null ? "" : ") AND (" + selection);
		}
		String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + table
				+ (selection == null ? "" : " WHERE (" + selection + ")")
				+ (sortOrder == null ? "" : " ORDER BY " + sortOrder);
		return db.rawQuery(sql, args);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gives image/jpeg; the media store gives a directory type for collections.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rows always go into images, even for a thumbnails URI.
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete and update change nothing and return 0, unlike the media store.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
