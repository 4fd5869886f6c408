package com.NormeLio.browser.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 共享数据库连接：activities, fragments and dialogs each getDatabase() and closeDatabase() in pairs;
 * the database is opened by the first user and closed when the last one closes it.
 */
public class DBManager {
	/**
	 * getInstance throws until initializeInstance has run.
	 */
	private static DBManager instance;
	private SQLiteOpenHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;
	private int mOpenCounter = 0;

	private DBManager(SQLiteOpenHelper helper) {
		this.mDatabaseHelper = helper;
	}

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		// Calling this again replaces the helper and starts the open count from 0.
		instance = new DBManager(helper);
	}

	public static synchronized DBManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DBManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase getDatabase() {
		mOpenCounter++;
		// Only the first user opens the database; later users get the same object.
		if (mOpenCounter == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		mOpenCounter--;
		// Each getDatabase needs exactly one closeDatabase. Two gets and one close leave the count
		// at 1, so the database stays open.
		if (mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}
