package com.NormeLio.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Host part: the device's media provider (authority "media") for its images table, which
 * Robolectric lacks. Before each query or delete it scans the image files (.jpg, .jpeg, .png,
 * .gif) on external storage, as the device's media scanner would, into an in-memory SQLite table
 * with the MediaStore.Images columns the app reads (_id, _data, _display_name, title,
 * bucket_display_name, mime_type, _size, date_modified in seconds, width, height); the app's
 * selection, arguments and order run on it as written. A row keeps its _id while its file is
 * there. A delete removes the rows it matches and, as on a device, their files.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final String TABLE = "images";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Media.DATA + " TEXT UNIQUE, " + Media.DISPLAY_NAME + " TEXT, " + Media.TITLE + " TEXT, "
				+ Media.BUCKET_DISPLAY_NAME + " TEXT, " + Media.MIME_TYPE + " TEXT, " + Media.SIZE
				+ " INTEGER, " + Media.DATE_MODIFIED + " INTEGER, " + Media.WIDTH + " INTEGER, "
				+ Media.HEIGHT + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		scan();
		// The uri is ignored: a uri for one image, or for another table, still reads the whole
		// images table, unlike the device's provider.
		return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		scan();
		Cursor cursor = db.query(TABLE, new String[] { Media.DATA }, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			new File(cursor.getString(0)).delete();
		}
		cursor.close();
		return db.delete(TABLE, selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// This stores nothing and gives null, where the device's provider adds the row and returns
		// its uri; update below likewise changes nothing.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Brings the table in line with the image files on external storage. */
	private void scan() {
		List<File> files = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(), files);
		db.beginTransaction();
		try {
			Cursor cursor = db.query(TABLE, new String[] { Media.DATA }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (!new File(path).isFile()) {
					db.delete(TABLE, Media.DATA + " = ?", new String[] { path });
				}
			}
			cursor.close();
			for (File file : files) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				decodeBounds(file, options);
				String name = file.getName();
				ContentValues values = new ContentValues();
				values.put(Media.DATA, file.getPath());
				values.put(Media.DISPLAY_NAME, name);
				values.put(Media.TITLE, name.substring(0, name.lastIndexOf('.')));
				values.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
				values.put(Media.MIME_TYPE, mimeType(name));
				values.put(Media.SIZE, file.length());
				values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
				values.put(Media.WIDTH, Math.max(options.outWidth, 0));
				values.put(Media.HEIGHT, Math.max(options.outHeight, 0));
				if (db.update(TABLE, values, Media.DATA + " = ?", new String[] { file.getPath() }) == 0) {
					db.insert(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static void decodeBounds(File file, BitmapFactory.Options options) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			options.outWidth = 0;
			options.outHeight = 0;
		}
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, files);
			} else if (mimeType(child.getName()) != null) {
				files.add(child);
			}
		}
	}

	private static String mimeType(String name) {
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (lower.endsWith(".png")) {
			return "image/png";
		} else if (lower.endsWith(".gif")) {
			return "image/gif";
		}
		return null;
	}
}
