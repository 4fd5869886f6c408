/*
 * Downloads one URL into a file and can resume. The constructor makes a request to learn the total
 * length and creates the file. start runs download on a new thread: it reads the saved offset,
 * requests the rest with a Range header, appends to the file and records the offset about once a
 * second. exit stops the loop at the next read and keeps the record for a later resume. Completion
 * deletes the record and reports success.
 */
package com.tc.lib.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tc.lib.db.DownloadDBManager;
import com.tc.lib.db.DownloadDao;
import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.util.DLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载器：HTTP Range 断点续传，进度按线程记在 filedownlog 表中
 */
public class FileDownloader {

	private final String TAG = FileDownloader.class.getSimpleName();
	/** 单线程下载，线程号固定为 1 */
	private static final int THREAD_ID = 1;
	/**
	 * Ten-second connect and read timeouts, used for both the length probe and the transfer.
	 */
	private static final int TIMEOUT = 10 * 1000;
	/** 进度回调及写库的间隔 */
	private static final long REPORT_INTERVAL = 1000;

	private Context context;
	private DownloadEntity entity;
	private File saveFile;
	private DownloadListener listener;
	/**
	 * Volatile because it is set from the caller's thread and read by the download thread.
	 */
	private volatile boolean exit = false;

	/**
	 * 连接服务器取文件总长度并建好本地文件；连接失败抛出异常
	 */
	public FileDownloader(Context context, DownloadEntity entity, File dir,
			DownloadListener listener) throws IOException {
		this.context = context;
		this.entity = entity;
		this.listener = listener;
		// The file name comes from the entity, so FileName must be set before construction.
		this.saveFile = new File(dir, entity.FileName);

		HttpURLConnection conn = openConnection();
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("server response " + code);
			}
			// getContentLength returns -1 without a length header. download then treats the size
			// as unknown and fills it in at the end.
			entity.totalSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		if (!saveFile.exists()) {
			// An existing file is kept so its bytes can be resumed.
			saveFile.createNewFile();
		}
		DLog.i(TAG, entity.FileName + " totalSize: " + entity.totalSize);
	}

	/**
	 * 在新线程中开始下载
	 */
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	/**
	 * 停止下载，已下载的进度保留
	 */
	public void exit() {
		exit = true;
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(entity.Url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private void download() {
		// Takes a reference on the shared database, which is released in finally.
		SQLiteDatabase database = DownloadDBManager.getInstance().getDatabase();
		DownloadDao dao = new DownloadDao(database, context);
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile raf = null;
		try {
			// 读取上次的进度；文件比记录短（被删过）或记录超过总长度时从头下载
			Map<Integer, Integer> data = dao.getData(entity.Url);
			int pos = 0;
			if (data.containsKey(THREAD_ID)) {
				pos = data.get(THREAD_ID);
				// Example: a record of 5000 with a 3000-byte file restarts at 0. A record of 5000
				// with a 6000-byte file resumes at 5000.
				if (pos > saveFile.length() || (entity.totalSize > 0 && pos > entity.totalSize)) {
					pos = 0;
				}
			} else {
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				map.put(THREAD_ID, 0);
				// First run for this URL: the record is created at 0 before any update touches it.
				dao.save(entity.Url, map);
			}

			// When the recorded offset already equals the known total, the transfer is skipped and
			// the task goes straight to success.
			if (entity.totalSize <= 0 || pos < entity.totalSize) {
				conn = openConnection();
				if (pos > 0) {
					// Requests only the bytes from pos on. A 206 reply means the server honoured
					// the range.
					conn.setRequestProperty("Range", "bytes=" + pos + "-");
				}
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// 服务器不支持断点，从头下载
					pos = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("server response " + code);
				}
				in = conn.getInputStream();
				raf = new RandomAccessFile(saveFile, "rw");
				// Cuts off bytes past pos that were written but not yet recorded, so the file
				// matches the offset the transfer continues from. On a 200 reply this empties the
				// file.
				raf.setLength(pos);
				raf.seek(pos);
				entity.downloadSize = pos;
				dao.update(entity.Url, THREAD_ID, pos);

				byte[] buffer = new byte[8192];
				int len;
				long lastReport = System.currentTimeMillis();
				// exit is checked before each read, so a stop takes effect within one buffer or
				// one read timeout.
				while (!exit && (len = in.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					pos += len;
					entity.downloadSize = pos;
					long now = System.currentTimeMillis();
					// Database writes and progress calls are throttled to one per REPORT_INTERVAL,
					// so an abrupt stop loses at most about a second of recorded progress.
					if (now - lastReport >= REPORT_INTERVAL) {
						lastReport = now;
						dao.update(entity.Url, THREAD_ID, pos);
						// Listener calls run on the download thread, not the main thread.
						listener.onDownloadSize(entity);
					}
				}
				// The final offset is saved whether the loop ended at end of stream or through
				// exit.
				dao.update(entity.Url, THREAD_ID, pos);
			}

			// A stopped download returns without a callback, and the saved offset lets the next
			// run resume.
			if (exit) {
				DLog.i(TAG, "Exit download: " + entity.Url + " at " + pos);
				return;
			}
			// A stream that ends early against a known size is a failure, and the offset stays in
			// the database.
			if (entity.totalSize > 0 && pos < entity.totalSize) {
				throw new IOException("incomplete " + pos + "/" + entity.totalSize);
			}
			// With no length from the server, the bytes received become the total.
			if (entity.totalSize <= 0) {
				entity.totalSize = pos;
			}
			entity.downloadSize = pos;
			listener.onDownloadSize(entity);
			// 下载完成，删除进度记录
			dao.delete(entity.Url);
			listener.onDownloadSuccess(entity);
		} catch (Exception e) {
			DLog.e(TAG, e.toString());
			// Errors after exit are not reported, since the stop was requested.
			if (!exit) {
				listener.onDownloadFailure(entity);
			}
		} finally {
			try {
				if (raf != null)
					raf.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				DLog.e(TAG, e.toString());
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Balances the getDatabase call at the start of download.
			DownloadDBManager.getInstance().closeDatabase();
		}
	}
}
