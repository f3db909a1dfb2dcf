/*
 * Bitmap helpers for loading, shrinking, rotating, encoding and blurring pictures. compressBitmap
 * reads the file path when that file exists and otherwise the content Uri. It first decodes only
 * the bounds to pick a power-of-two sample size, then decodes the reduced image and turns it
 * upright from the file's EXIF orientation. compressBitmapForBytes records that bitmap's size in a
 * PhotoVO and encodes it as JPEG. The remaining methods convert between Drawables, Bitmaps and
 * bytes, resolve a Uri to a path and apply a 3x3 Gaussian blur.
 */
package com.evtetro.mengmeng.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;

import com.evtetro.mengmeng.application.MengmengConstant;
import com.evtetro.mengmeng.vo.PhotoVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理
 */
public class ImageUtil {

	/**
	 * 读取图片并缩小到最长边约为maxSide
	 */
	public static Bitmap compressBitmap(Uri uri, String path, int maxSide) throws FileNotFoundException {
		// Only a readable path allows rotation, since ExifInterface is given the path; images
		// decoded from the Uri stay as stored.
		boolean byPath = path != null && new File(path).exists();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds pass fills outWidth and outHeight without allocating pixels; if it fails they
		// are -1, the loop never runs and the sample stays 1.
		decode(uri, path, byPath, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// Doubles the sample while the reduced side stays at least maxSide: side 4000 and maxSide
		// 1000 stop at 4, giving about 1000 px.
		while (side / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		// Decodes a second time, opening the Uri again, because the first stream has already been
		// read and closed.
		return rotate(decode(uri, path, byPath, opts), byPath ? path : null);
	}

	/**
	 * 压缩后的图片(jpg)，first为带宽高的照片
	 */
	public static Pair<PhotoVO, byte[]> compressBitmapForBytes(Uri uri, String path, int maxSide) throws FileNotFoundException {
		Bitmap bitmap = compressBitmap(uri, path, maxSide);
		// A null bitmap means decoding failed, and it is reported as FileNotFoundException.
		if (bitmap == null) {
			throw new FileNotFoundException("cannot decode " + uri);
		}
		PhotoVO photoVO = new PhotoVO();
		photoVO.setWidth(bitmap.getWidth());
		photoVO.setHeight(bitmap.getHeight());
		// The width and height are those of the scaled and rotated bitmap, not of the original
		// file.
		return new Pair<PhotoVO, byte[]>(photoVO, bitmap2Bytes(Bitmap.CompressFormat.JPEG, bitmap));
	}

	/**
	 * 读取缩略图
	 */
	public static Bitmap getBitmapFromPath(String thumbPath, String origPath) {
		// The orientation is read from origPath, not from the thumbnail file.
		return rotate(BitmapFactory.decodeFile(thumbPath), origPath);
	}

	public static String getPathByUri(Activity activity, Uri uri) {
		// file: Uris carry the path directly, so no query is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Other Uris are looked up by their DATA column; no cursor or no row gives null.
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public static byte[] bitmap2Bytes(Bitmap.CompressFormat format, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG uses quality 85; other formats get 100.
		bitmap.compress(format, format == Bitmap.CompressFormat.JPEG ? 85 : 100, out);
		return out.toByteArray();
	}

	public static Bitmap bytes2Bitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static Bitmap getBitmap(Drawable drawable) {
		// The drawable's own bitmap is returned, so changing or recycling it affects the drawable.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is raised to at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 3x3高斯模糊，返回新图
	 */
	public static Bitmap blurImageAmeliorate(Bitmap bmp) {
		// The weights sum to 16; at edges, missing neighbours are skipped and the total is divided
		// by the weights used, such as 9 at a corner.
		int[] gauss = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		int[] out = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, sum = 0;
				for (int k = 0; k < 9; k++) {
					// k % 3 - 1 and k / 3 - 1 map k = 0..8 onto offsets -1..1 around the pixel.
					int xx = x + k % 3 - 1, yy = y + k / 3 - 1;
					if (xx < 0 || yy < 0 || xx >= w || yy >= h)
						continue;
					int p = pixels[yy * w + xx];
					// >>> keeps alpha within 0 to 255 rather than sign-extending it.
					a += (p >>> 24) * gauss[k];
					r += ((p >> 16) & 0xFF) * gauss[k];
					g += ((p >> 8) & 0xFF) * gauss[k];
					b += (p & 0xFF) * gauss[k];
					sum += gauss[k];
				}
				out[y * w + x] = (a / sum) << 24 | (r / sum) << 16 | (g / sum) << 8 | (b / sum);
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}

	private static Bitmap decode(Uri uri, String path, boolean byPath, BitmapFactory.Options opts)
			throws FileNotFoundException {
		// Without a usable path and without a Uri there is nothing to open, so the path is
		// reported as not found.
		if (byPath) {
			return BitmapFactory.decodeFile(path, opts);
		}
		if (uri == null) {
			throw new FileNotFoundException(path);
		}
		// openInputStream itself throws FileNotFoundException when the Uri cannot be opened; the
		// stream is closed after decoding and close errors are ignored.
		InputStream in = MengmengConstant.getContext().getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 按原图的exif方向旋转
	 */
	private static Bitmap rotate(Bitmap bitmap, String origPath) {
		if (bitmap == null || origPath == null)
			return bitmap;
		int degree = 0;
		try {
			// A missing tag reads as 0; only the 90, 180 and 270 values rotate, and every other
			// value leaves the bitmap as it is.
			switch (new ExifInterface(origPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			// An unreadable file returns the bitmap unrotated instead of failing.
			return bitmap;
		}
		if (degree == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new, filtered bitmap with width and height swapped for 90 and 270.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
