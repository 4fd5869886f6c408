/*
 * Downloads a URL to a file on a new thread and reports through the given Handler, so each message
 * is handled on that handler's looper. The body is written straight to path. A non-200 status, any
 * exception, or a byte count that differs from a declared Content-Length makes the run a failure.
 * On success the message carries an ImageEntity that holds only the file name.
 */
package com.NormeLio.browser.utils;

import android.os.Handler;

import com.NormeLio.browser.entity.ImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 保存网页图片：downloads on a worker thread and reports to CoreActivity's handler with 0 (start),
 * 2 (success, obj is an ImageEntity) or 3 (failure, nothing left on disk).
 */
public class DownLoadUtil {
	private static final String TAG = DownLoadUtil.class.getSimpleName();
	private static final int DOWNLOAD_START = 0, DOWNLOAD_SUCCESS = 2, DOWNLOAD_FAIL = 3;

	public static void download(final Handler handler, final String url, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(DOWNLOAD_START);
				File file = new File(path);
				InputStream in = null;
				FileOutputStream out = null;
				boolean success = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Timeouts are in milliseconds: 10 s to connect and 20 s between reads, so a
					// stalled server ends in the failure path.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					int code = conn.getResponseCode();
					// Any status but 200 counts as a failure, including a 3xx redirect that
					// HttpURLConnection does not follow across protocols.
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("response code " + code);
					}
					in = conn.getInputStream();
					// Creates the directory tree for the target; path must have a parent
					// directory.
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
					// 边下边写，图片直接从文件显示
					byte[] buffer = new byte[4096];
					int len;
					long total = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						total += len;
					}
					out.flush();
					// 连接中途断开时流也会正常结束：按 Content-Length 判断是否下完
					if (conn.getContentLength() >= 0 && total != conn.getContentLength()) {
						throw new IOException("got " + total + " of " + conn.getContentLength() + " bytes");
					}
					success = true;
				} catch (Exception e) {
					TLog.e(TAG, e.toString());
				} finally {
					FileUtil.close(in);
					FileUtil.close(out);
				}
				// Checked only after both streams are closed, so the success message never points
				// at a file that is still open.
				if (success) {
					ImageEntity entity = new ImageEntity();
					entity.setSavename(file.getName());
					handler.obtainMessage(DOWNLOAD_SUCCESS, entity).sendToTarget();
				} else {
					// 失败时不保留写了一半的文件
					if (out != null && file.exists()) {
						// out is non-null only once the file was opened, so a failure before that
						// point leaves any existing file at path untouched.
						file.delete();
					}
					handler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}).start();
	}
}
