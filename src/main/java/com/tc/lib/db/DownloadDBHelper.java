/*
 * Opens the download SQLite database, placing the file in a folder on external storage when that
 * storage is mounted and otherwise using the bare name file.db. The static block runs before any
 * constructor, so DB_NAME is settled before the constructor hands it to the superclass.
 * getInstance gives every caller one shared helper. onCreate builds three tables: per-thread
 * progress by path, file length by path, and the task list by URL.
 */
package com.tc.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * 下载数据库操作
 */

public class DownloadDBHelper extends SQLiteOpenHelper {
	private static String DB_NAME = "file.db";
	private static final int VERSION = 1;
	private static DownloadDBHelper instance;
	public static String HAOWANGZHI = "haowangzhi";
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory() + File.separator;
	public static final String DB_FOLDER = SDCARD_ROOT + HAOWANGZHI + File.separator + "Data" + File.separator + ".Db" + File.separator;

	static {
		// SD卡可用时，数据库文件放在SD卡目录下，目录不存在则创建
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Prefixing makes the name an absolute path, which SQLiteOpenHelper opens where it is
			// rather than in the app's own database directory.
			DB_NAME = DB_FOLDER + DB_NAME;
			File folder = new File(DB_FOLDER);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}

	}

	public DownloadDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * 返回单例对象
	 */
	public static synchronized DownloadDBHelper getInstance(Context context) {
		// Only the first caller's Context is used; later calls return the same helper whatever
		// Context they pass.
		if (instance == null) {
			instance = new DownloadDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 各线程下载进度及文件总长度
		db.execSQL("CREATE TABLE filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS fileLen (downpath varchar(100), filelength INTEGER)");
		// 文件下载任务表
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownload (id integer primary key autoincrement, url varchar(100), totalsize INTEGER,downloadsize INTEGER default 0, filename varchar(100), firsttimestamp LONG,lasttimestamp LONG, status TINYINT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only filedownlog is dropped; onCreate recreates it and keeps fileLen and filedownload,
		// so the download list survives the upgrade.
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		// Rebuilding after the drop works because the other two tables use IF NOT EXISTS.
		onCreate(db);
	}

}
