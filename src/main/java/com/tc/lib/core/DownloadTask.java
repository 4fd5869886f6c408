/*
 * Wraps one download entity and builds a new FileDownloader for it on each start, passing the
 * manager's shared listener so progress and completion reach DownloadManager. Interrupting stops
 * only the most recent loader, and does nothing before the first start.
 */
package com.tc.lib.core;

import android.content.Context;

import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.util.ConstantUtil;
import com.tc.lib.util.DLog;

import java.io.File;

public class DownloadTask {

	private DownloadEntity downloadEntity;

	private Context context;
	private DownloadListener progressListener;
	private FileDownloader loader;
	private File dir;
	private final String TAG = DownloadTask.class.getSimpleName();

	public DownloadTask(Context context, DownloadEntity downloadEntity,
			DownloadListener progressListener) {
		this.downloadEntity = downloadEntity;
		this.context = context;
		this.progressListener = progressListener;
		// Creates the download directory if it is missing, each time a task is built.
		dir = new File(ConstantUtil.FILE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
	}

	public DownloadEntity getDownloadEntity() {
		return downloadEntity;
	}

	public void setInterrupt(boolean interrupt) {
		if (interrupt && loader != null) {
			loader.exit();
		}
	}

	public void startDownload() {
		this.start();
	}

	public void pauseDownload() {
 		this.setInterrupt(true);

	}

	private void start() {
		// Errors while creating or starting the loader are only logged; no failure event is sent
		// from here.
		try {
			loader = new FileDownloader(context, downloadEntity, dir,
					progressListener);
			loader.start();
		} catch (Exception e) {
			DLog.e(TAG, e.toString());
		}
	}
}
