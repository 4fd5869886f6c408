/*
 * Reads and writes the three download tables through one SQLiteDatabase supplied by the caller.
 * Thread progress lives in filedownlog keyed by path and thread id, file length lives in fileLen
 * keyed by path, and task rows live in filedownload keyed by URL. The URL doubles as the path, as
 * deleteFileDownload and findFileDownloading show. Every method is synchronized on the DAO, so
 * calls through one instance run one at a time. save(path, map) must run before update, because
 * update only changes rows that already exist.
 */
package com.tc.lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.util.ConstantUtil;
import com.tc.lib.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadDao {
	// 数据库操作
	private SQLiteDatabase mDatabase;
	private final String TAG = DownloadDao.class.getSimpleName();

	private Context mContext;

	public DownloadDao(SQLiteDatabase mDatabase, Context mContext) {
		this.mDatabase = mDatabase;
		this.mContext = mContext;
	}

	/**
	 * 获取每条线程已经下载的文件长度
	 */
	public synchronized Map<Integer, Integer> getData(String path) {
		// Each thread id maps to its stored length; if one thread id has two rows for a path, only
		// one survives in the map. A query error returns what was gathered so far, possibly an
		// empty map.
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		try {
			Cursor cursor = mDatabase.rawQuery("select threadid, downlength from filedownlog where downpath=?", new String[] { path });
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
			cursor.close();
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * 获取已下载文件的总长度
	 */
	public synchronized int getCurrentLength(String path) {
		int size = 0;
		try {
			// Sums downlength over all thread rows for the path, e.g. rows 300, 200 and 500 give
			// 1000; no rows or an error give 0.
			Cursor cursor = mDatabase.rawQuery("select downlength from filedownlog where downpath=?", new String[] { path });
			while (cursor.moveToNext()) {
				size += cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
		}
		return size;
	}
	
	
	/**
	 * 获取文件总长度
	 */
	public synchronized Map<String, Integer> getFileLength() {
		Map<String, Integer> fileData = new HashMap<String, Integer>();

		try {
			Cursor cursor = mDatabase.rawQuery("select downpath, filelength from fileLen", null);
			while (cursor.moveToNext()) {
				// Columns are looked up by name; if a path has more than one fileLen row, only one
				// length is kept.
				fileData.put(cursor.getString(cursor.getColumnIndex("downpath")), cursor.getInt(cursor.getColumnIndex("filelength")));
			}
			cursor.close();
		} catch (Exception e) {
		}
		return fileData;
	}

	/**
	 * 保存每条线程已下载的文件长度
	 */
	public synchronized void save(String path, Map<Integer, Integer> map) {

		try {
			// All inserts share one transaction, so if one fails the catch logs it and
			// endTransaction rolls back every row from this call. These are plain inserts, so
			// calling again for the same path adds duplicate rows.
			mDatabase.beginTransaction();
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {

				mDatabase.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,?,?)", new Object[] { path, entry.getKey(), entry.getValue() });
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			DLog.e(TAG, e.toString());
		} finally {
			mDatabase.endTransaction();
		}
	}
	/**
	 * 保存文件总长度
	 */
	public synchronized void save(String path, int length) {
		// There is no catch here: a failing insert is rolled back and its exception reaches the
		// caller. Repeated calls add another fileLen row for the same path.
		try {
			mDatabase.beginTransaction();
			mDatabase.execSQL("insert into fileLen(downpath, filelength) values(?,?)", new Object[] { path, length }); 
			mDatabase.setTransactionSuccessful();

		} finally {
			mDatabase.endTransaction();
		}

	}

	/**
	 * 实时更新每条线程已经下载的文件长度
	 */
	public synchronized void update(String path, int threadId, int pos) {
		if (mDatabase != null) {
				// Changes nothing unless save first inserted a row for this path and thread;
				// exceptions from execSQL are not caught.
				mDatabase.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?", new Object[] { pos, path, threadId });
		}
	}

	/**
	 * 当文件下载完成后，删除对应的下载记录
	 */
	public synchronized void delete(String path) {
		try {
			// Clears the progress and length rows but keeps the task row in filedownload; errors
			// are ignored silently.
			mDatabase.execSQL("delete from filedownlog where downpath=?", new Object[] { path });
			mDatabase.execSQL("delete from fileLen where downpath=?", new Object[] { path });
		} catch (Exception e) {
		}
	}

	/**
	 * 插入新任务，返回任务id
	 */
	public synchronized int insertFileDownload(DownloadEntity downloadEntity) {
		int id = 0;
		try {
			// 判断是否已下载过
			Cursor cursor = mDatabase.rawQuery("select * from filedownload where url=?", new String[] { downloadEntity.Url });
			// A task with this URL is reused: its id is kept, and its size, name, start time and
			// status are reset, with status set to STATE_TO_RESUME.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getInt(cursor.getColumnIndex("id"));
				mDatabase.execSQL("update filedownload set totalsize=?,filename=?,firsttimestamp=?,status=? where url=?", new Object[] { downloadEntity.totalSize, downloadEntity.FileName,
						System.currentTimeMillis(), ConstantUtil.STATE_TO_RESUME, downloadEntity.Url });
			} else {
				mDatabase.execSQL("insert into filedownload(url,totalsize,filename,firsttimestamp,status) values(?,?,?,?,?) ", new Object[] { downloadEntity.Url, downloadEntity.totalSize,
						downloadEntity.FileName, System.currentTimeMillis(), ConstantUtil.STATE_TO_RESUME });
				// The new id is read back by URL rather than taken from the insert; if this lookup
				// or any earlier step fails, 0 is returned.
				Cursor cursor2 = mDatabase.rawQuery("select id from filedownload where url=?", new String[] { downloadEntity.Url });
				if (cursor2.moveToFirst()) {
					id = cursor2.getInt(cursor2.getColumnIndex("id"));
				}
				cursor2.close();

			}
			cursor.close();

		} catch (Exception e) {

			DLog.e(TAG, e.toString());
		}
		return id;
	}

	/**
	 * 根据URL 获取对应id
	 */
	public synchronized int getFiledownloadID(DownloadEntity downloadEntity) {
		int id = 0;

		try {
			Cursor cursor = mDatabase.rawQuery("select * from filedownload where url=?", new String[] { downloadEntity.Url });
			if (cursor.getCount() > 0) {
				// If one URL has several rows, the last in cursor order is taken; no match gives
				// 0.
				cursor.moveToLast();
				id = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
		} catch (Exception e) {
		}
		return id;

	}

	/**
	 * 更新任务状态
	 */
	public synchronized boolean updateFileDownload(DownloadEntity downloadEntity) {
		boolean success = true;
		try {
			// Copies state and downloadSize from the entity and stamps lasttimestamp with the
			// current time, which orders both list queries.
			mDatabase.execSQL("update filedownload set status = ?,lasttimestamp=?,downloadsize=? where url = ?", new Object[] { downloadEntity.state, System.currentTimeMillis(), downloadEntity.downloadSize,
					downloadEntity.Url });
		} catch (Exception e) {
			DLog.e(TAG, e.toString());
			success = false;
		}
		return success;
	}

	/**
	 * 删除下载列表
	 */
	public synchronized boolean deleteFileDownload(DownloadEntity downloadEntity) {
		boolean success = true;
		try {
			// The three deletes are not in one transaction, so a failure partway leaves the
			// earlier deletes done and returns false.
			mDatabase.execSQL("delete from filedownload where url = ?", new Object[] { downloadEntity.Url });
			mDatabase.execSQL("delete from filedownlog where downpath=?", new Object[] { downloadEntity.Url });
			mDatabase.execSQL("delete from fileLen where downpath=?", new Object[] { downloadEntity.Url });
		} catch (Exception e) {
			DLog.e(TAG, e.toString());
			success = false;
		}
		return success;
	}

	/**
	 * 删除所有下载任务
	 */
	public synchronized boolean deleteFileDownloadAll() {
		boolean success = true;
		try {
			// Only the task table is cleared; filedownlog and fileLen rows remain.
			mDatabase.execSQL("delete from filedownload");
		} catch (Exception e) {
			DLog.e(TAG, e.toString());
			success = false;
		}
		return success;
	}

	/**
	 * 查询下载中任务列表
	 */
	public synchronized ArrayList<DownloadEntity> findFileDownloading() {
		ArrayList<DownloadEntity> downloadingList = new ArrayList<DownloadEntity>();
		try {

			// Takes every task whose status differs from 1005, most recent lasttimestamp first;
			// findFileDownloaded takes exactly the remaining rows.
			Cursor cursor = mDatabase.rawQuery("select * from filedownload where status!=1005 order by lasttimestamp desc", null);
			while (cursor.moveToNext()) {
				DownloadEntity temp = new DownloadEntity();
				// Notifiid receives the table's id column.
				temp.Notifiid = cursor.getInt(cursor.getColumnIndex("id"));
				temp.Url = cursor.getString(cursor.getColumnIndex("url"));
				temp.FileName = cursor.getString(cursor.getColumnIndex("filename"));
				temp.totalSize = cursor.getInt(cursor.getColumnIndex("totalsize"));
				// downloadSize is recomputed from the thread rows, as in getCurrentLength, instead
				// of being read from the downloadsize column.
				Cursor cursor1 = mDatabase.rawQuery("select downlength from filedownlog where downpath=?", new String[] { temp.Url });
				int length = 0;
				while (cursor1.moveToNext()) {
					length += cursor1.getInt(cursor1.getColumnIndex("downlength"));
				}
				cursor1.close();
				temp.downloadSize = length;

				temp.firstTimestamp = cursor.getLong(cursor.getColumnIndex("firsttimestamp"));
				temp.lastTimestamp = cursor.getLong(cursor.getColumnIndex("lasttimestamp"));
				temp.state = cursor.getInt(cursor.getColumnIndex("status"));
				downloadingList.add(temp);
			}
			cursor.close();
		} catch (Exception e) {
			DLog.e(TAG, e.toString());
		}
		return downloadingList;
	}

	/**
	 * 查询已下载任务列表
	 */
	public synchronized ArrayList<DownloadEntity> findFileDownloaded() {
		ArrayList<DownloadEntity> downloadedList = new ArrayList<DownloadEntity>();
		try {
			// There is no progress sum here, so downloadSize stays at its default of 0.
			Cursor cursor = mDatabase.rawQuery("select * from filedownload where status=1005 order by lasttimestamp desc", null);
			while (cursor.moveToNext()) {
				DownloadEntity temp = new DownloadEntity();
				temp.Notifiid = cursor.getInt(cursor.getColumnIndex("id"));
				temp.Url = cursor.getString(cursor.getColumnIndex("url"));
				temp.FileName = cursor.getString(cursor.getColumnIndex("filename"));
				temp.totalSize = cursor.getInt(cursor.getColumnIndex("totalsize"));
				temp.firstTimestamp = cursor.getLong(cursor.getColumnIndex("firsttimestamp"));
				temp.lastTimestamp = cursor.getLong(cursor.getColumnIndex("lasttimestamp"));
				temp.state = cursor.getInt(cursor.getColumnIndex("status"));
				downloadedList.add(temp);
			}
			cursor.close();
		} catch (Exception e) {
			DLog.e(TAG, e.toString());
		}
		return downloadedList;
	}

}
