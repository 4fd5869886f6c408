/*
 * Helpers around the device MediaStore. They list large JPEG and PNG images, delete image and
 * thumbnail rows, and register new files with the gallery. Two decoders pick an inSampleSize from
 * the image bounds before decoding pixels. getImageThumbnail reads the file directly. getBitmap
 * reads it through ImageInputStream, which reverses the XOR on the first 1024 bytes, and scales it
 * to the screen size from ConstantUtil.
 */
package com.NormeLio.browser.utils.load;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.NormeLio.browser.entity.ImageSys;
import com.NormeLio.browser.utils.ConstantUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoUtils {

	private static final int REVERSE_LENGTH = 1024;// 反转图片大小
	private static final String TAG = PhotoUtils.class.getSimpleName();
	
	public static void getPhotoSize() {
	}
	
	/**
	 * @param context
	 * @param imageSysList 用于多个对象的获取
	 * @param photoList
	 */
	@SuppressLint("InlinedApi")
	public static void getPhotos(final Context context, List<ImageSys> imageSysList, List<String> photoList) {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = context.getContentResolver();
		// Selects external images larger than 100000 bytes whose MIME type is image/jpeg or
		// image/png, newest modification first.
		Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.SIZE + " >? and (" + MediaStore.Images.ImageColumns.MIME_TYPE + " =? or " + MediaStore.Images.ImageColumns.MIME_TYPE + " =? )", new String[] { 100000 + "", "image/jpeg", "image/png" }, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
		while (mCursor.moveToNext()) {
			// Each column is read as a string; size, width, height and the modification time are
			// stored unparsed in ImageSys.
			String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			ImageSys imageSys = new ImageSys();
			imageSys.path = path;
			imageSys.size = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
			imageSys.width = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
			imageSys.height = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
			imageSys.dataModified = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
			imageSysList.add(imageSys);
			Log.e("path", path);
			photoList.add(path);
		}
		mCursor.close();
	}

	public static void removePhoto(Context context, String path) {
		ContentResolver cr = context.getContentResolver();
		// Removes only the external MediaStore row whose DATA column equals the path; the file
		// itself is not touched here.
		cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[] { path });
	}

	/**
	 * Deletes the image's rows from the thumbnail table, by image_id.
	 */
	public static void removePhotoThubnail(Context context, String imgId) {
		ContentResolver cr = context.getContentResolver();
		cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "image_id=?", new String[] { imgId });
	}

	/**
	 * 本地图片显示缩略图
	 * @param imagePath 本地图片地址
	 * @param width 缩略图宽度
	 * @param height 缩略图高度
	 * @return Bitmap对象
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;

		int h = options.outHeight;
		int w = options.outWidth;
		// Example: a 4000x3000 image at 200x200 gives beWidth 20 and beHeight 15. The smaller
		// value, 15, is used, so neither side falls below the target. The decoder then rounds it
		// down to a power of two, 8.
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		// Images smaller than the target give 0 here, so 1 decodes them at full size.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// Crops the centre to exactly width x height and recycles the intermediate bitmap.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Synchronized, so only one whole-file buffer is decoded at a time. An empty file, an
	 * IOException or an OutOfMemoryError while reading all return null.
	 */
	public synchronized static Bitmap getBitmap(String path, int type) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		Bitmap bitmap = null;

		ImageInputStream is = new ImageInputStream(path);
		
		byte[] buffer = null;
		try {
			if (is.available() == 0) {
				is.close();
				return bitmap;
			}
			buffer = new byte[is.available()];
			// Reading through ImageInputStream restores the original leading bytes before
			// BitmapFactory sees them.
			is.read(buffer);
			is.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return bitmap;
		}

		// bounds only (inJustDecodeBounds is still set), for the sample size below
		BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
		float realWidth = options.outWidth;
		float realHeight = options.outHeight;
		// Integer ratio of the image to the screen on each axis; the larger one is used for both.
		int scale_x = (int) (realWidth / ConstantUtil.SCREEN_W * 1.0f);
		int scale_y = (int) (realHeight / ConstantUtil.SCREEN_H * 1.0f);
		// Example: 4000x3000 on a 1080x1920 screen gives scale_x 3 and scale_y 1, so inSampleSize
		// is 3. Images within the screen get 1.
		if (scale_x > scale_y) {
			if (scale_x > 1) {
				scale_y = scale_x;
			} else {
				scale_y = 1;
			}
		} else {
			if (scale_y > 1) {
				scale_x = scale_y;
			} else {
				scale_x = 1;
			}
		}
		if (scale_x <= 0) {
			scale_x = 1;
		}
		options.inSampleSize = scale_x;
		// decode the pixels, not only the bounds
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

		return bitmap;
	}
	
	public static void notifyImageSys(Context context, String filePath) {
		// Both branches call updateGalleryFile, so the SDK version makes no difference to the
		// result.
		if (ConstantUtil.SYS_VERSION > 18) {
			updateGalleryFile(context, filePath);
		} else {
			updateGalleryFile(context, filePath);
		}
			
	}

	private static void updateGalleryFile(Context context, String fileName) {
		// Asks the media scanner to index the file twice: once through the legacy broadcast and
		// once through MediaScannerConnection, with no mime type and no completion callback.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
		MediaScannerConnection.scanFile(context, new String[] { fileName }, null, null);
	}
	
	public static void updateGallery(Context context, File file) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues newValues = new ContentValues(6);
		String title = file.getName();
		// Title is the file name without its last extension; DATE_MODIFIED below is in seconds,
		// and the MIME type is always recorded as JPEG.
		newValues.put(MediaStore.Images.Media.TITLE, title.substring(0, title.lastIndexOf(".")));
		newValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		newValues.put(MediaStore.Images.Media.DATA, file.getPath());
		newValues.put(MediaStore.Images.Media.DATE_MODIFIED, (System.currentTimeMillis()) / 1000);
		newValues.put(MediaStore.Images.Media.SIZE, file.length());
		newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
	}
}
