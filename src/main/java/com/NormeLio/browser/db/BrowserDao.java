/*
 * Reads and writes the history and bookmark tables of an SQLiteDatabase handed in by the caller,
 * turning rows into UrlEntity objects and back. Every method is synchronized on the DAO instance,
 * so calls through one instance run one at a time. Writes use "replace into", so inserting a url
 * already in a table overwrites that row's title and timestamp. SQLite errors inside the try
 * blocks are caught and logged through TLog rather than passed to the caller, and the readers
 * return whatever rows were read before a failure, possibly none.
 */
package com.NormeLio.browser.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.utils.TLog;

import java.util.ArrayList;

public class BrowserDao {

	private final String TAG = BrowserDao.class.getSimpleName();
	private SQLiteDatabase mDatabase;

	/**
	 * The Context argument is not kept; only the database is used.
	 */
	public BrowserDao(SQLiteDatabase database, Context context) {
		this.mDatabase = database;
	}

	/**
	 * 插入单条历史记录
	 * 
	 * @param entity
	 */
	synchronized public void insertHistory(UrlEntity entity) {
		try {
			mDatabase
					.execSQL(
							"replace into history (title,url,timestamp) values(?,?,?)",
							new Object[] { entity.getTitle(), entity.getUrl(),
									entity.getTimestamp() });
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		}
	}

	/**
	 * 批量插入历史记录
	 * 
	 * @param list
	 */
	 synchronized public void insertHistoryList(ArrayList<UrlEntity> list) {
		// A null list is skipped; an empty list opens and commits an empty transaction.
		if (list != null) {
			try {
				// One transaction around the loop makes the batch all-or-nothing: if any statement
				// throws, setTransactionSuccessful is skipped and endTransaction rolls back every
				// row written so far.
				mDatabase.beginTransaction();
				for (int i = 0; i < list.size(); i++) {
					UrlEntity entity = list.get(i);
					// Adding the index spreads the timestamps so rows keep the list's order when
					// read back by timestamp; three entries that each carry 1000 are stored as
					// 1000, 1001 and 1002, and the last one sorts first.
					mDatabase
							.execSQL(
									"replace into history (title,url,timestamp) values(?,?,?)",
									new Object[] { entity.getTitle(),
											entity.getUrl(),
											entity.getTimestamp() + i });
				}
				mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				TLog.e(TAG, e.toString());
			} finally {
				mDatabase.endTransaction();
			}
		}
	}

	/**
	 * 删除单条历史记录
	 * 
	 * @param entity
	 */
	synchronized public void deleteHistory(UrlEntity entity) {
		try {
			// Rows are matched by url alone, so the entity's title and timestamp play no part.
			mDatabase.execSQL("delete from history where url = ?",
					new Object[] { entity.getUrl() });
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		}
	}

	/**
	 * 清空历史
	 */
	synchronized public void deleteAllHistory() {
		try {
			mDatabase.execSQL("delete from history");
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		}
	}

	/**
	 * 获取历史记录
	 */
	synchronized public ArrayList<UrlEntity> getHistoryList() {
		ArrayList<UrlEntity> list = new ArrayList<UrlEntity>();
		try {
			// 查询最近50条数据
			Cursor cursor = mDatabase
					.rawQuery(
							"select * from history group by url order by timestamp desc limit 0,50",
							null);
			while (cursor.moveToNext()) {
				UrlEntity entity = new UrlEntity();
				// Columns are looked up by name, so the column order of the table does not matter.
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				long timestamp = cursor.getLong(cursor
						.getColumnIndex("timestamp"));
				entity.setTitle(title);
				entity.setUrl(url);
				entity.setTimestamp(timestamp);
				list.add(entity);
			}
			cursor.close();
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		}
		return list;
	}

	/**
	 * 插入单条书签
	 * 
	 * @param entity
	 */
	synchronized public void insertBookMark(UrlEntity entity) {
		try {
			mDatabase
					.execSQL(
							"replace into bookmark (title,url,timestamp) values(?,?,?)",
							new Object[] { entity.getTitle(), entity.getUrl(),
									entity.getTimestamp() });
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		}
	}

	/**
	 * 批量插入书签
	 * 
	 * @param list
	 */
	 synchronized public void insertBookmarkList(ArrayList<UrlEntity> list) {
		if (list != null) {
			try {
				mDatabase.beginTransaction();
				for (int i = 0; i < list.size(); i++) {
					UrlEntity entity = list.get(i);
					// Same index offset as in insertHistoryList, so bookmarks come back in list
					// order, last entry first.
					mDatabase
							.execSQL(
									"replace into bookmark (title,url,timestamp) values(?,?,?)",
									new Object[] { entity.getTitle(),
											entity.getUrl(),
											entity.getTimestamp() + i });
				}
				mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				TLog.e(TAG, e.toString());
			} finally {
				mDatabase.endTransaction();
			}
		}
	}

	/**
	 * 删除单条书签
	 * 
	 * @param entity
	 */
	synchronized public void deleteBookMark(UrlEntity entity) {
		try {
			mDatabase.execSQL("delete from bookmark where url = ?",
					new Object[] { entity.getUrl() });
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		}
	}

	/**
	 * 清空书签
	 */
	synchronized public void deleteAllBookMark() {
		try {
			mDatabase.execSQL("delete from bookmark");
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		}
	}

	/**
	 * 获取书签
	 */
	synchronized public ArrayList<UrlEntity> getBookMarkList() {
		ArrayList<UrlEntity> list = new ArrayList<UrlEntity>();
		try {
			// 查询所有数据
			Cursor cursor = mDatabase.rawQuery(
					"select * from bookmark group by url order by timestamp desc",
					null);
			while (cursor.moveToNext()) {
				UrlEntity entity = new UrlEntity();
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				long timestamp = cursor.getLong(cursor
						.getColumnIndex("timestamp"));
				entity.setTitle(title);
				entity.setUrl(url);
				entity.setTimestamp(timestamp);
				list.add(entity);
			}
			cursor.close();
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		}
		return list;
	}
}
