/*
 * Reference-counted access to one shared SQLiteDatabase. initializeInstance must run before
 * getInstance, and each getDatabase must be paired with one closeDatabase.
 */
package com.tc.lib.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库管理：多处共用一个连接，最后一个使用者关闭时才真正关闭
 */
public class DownloadDBManager {

	private static DownloadDBManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;
	private int mOpenCounter;

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DownloadDBManager();
			// Later calls with another helper are ignored, and the first helper is kept.
			mDatabaseHelper = helper;
		}
	}

	public static synchronized DownloadDBManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DownloadDBManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	/**
	 * 打开数据库，使用者计数加一
	 */
	public synchronized SQLiteDatabase getDatabase() {
		mOpenCounter++;
		// Only the first user opens the database, and later users get the same object.
		if (mOpenCounter == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	/**
	 * 使用者计数减一，最后一个使用者关闭数据库
	 */
	public synchronized void closeDatabase() {
		mOpenCounter--;
		// Example: two getDatabase calls followed by one closeDatabase leave it open, and the
		// second close actually closes it.
		if (mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}
