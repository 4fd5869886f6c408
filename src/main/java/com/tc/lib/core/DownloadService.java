/*
 * Android bound service that owns the download manager singleton for the app. onCreate gets the
 * manager, gives it the application context so it can open its database DAO, and sets up
 * notifications. The binder's getDownloadManager registers this service's callback under its TAG
 * and returns the manager. The callback turns start, progress, success and delete events into
 * notification changes, and on success opens a downloaded .apk file if it exists. onDestroy
 * cancels all notifications and removes the callback.
 */
package com.tc.lib.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.util.ConstantUtil;
import com.tc.lib.util.DLog;
import com.tc.lib.util.FileUtil;
import com.tc.lib.util.NotificationUtil;

import java.io.File;

public class DownloadService extends Service {

	/**
	 * Static so the binder can reach it; set in onCreate.
	 */
	private static DownloadManager downloadManager;
	private DownloadServiceBinder binder = new DownloadServiceBinder();
	/**
	 * Target class passed to the start and success notifications; null until setGoClassName is
	 * called.
	 */
	private String goClassName;

	private final String TAG = DownloadService.class.getSimpleName();

	public class DownloadServiceBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}

		public DownloadManager getDownloadManager() {
			// Each call registers under the same TAG key, replacing the earlier callback rather
			// than adding another.
			DownloadService.downloadManager.addDownLoadCallback(TAG,
					new DownLoadCallback() {

						@Override
						public void onWait(DownloadEntity downloadEntity) {
						}

						@Override
						public void onSuccess(DownloadEntity downloadEntity) {
							NotificationUtil.successNotification(
									getApplicationContext(),
									downloadEntity.Notifiid, downloadEntity,
									goClassName);
							if (downloadEntity.FileName.endsWith(".apk")) {
								// The path is built from FILE_DIR and the file name, the same
								// directory DownloadTask creates for downloads.
								String mediafile = ConstantUtil.FILE_DIR
										+ downloadEntity.FileName;
								File file = new File(mediafile);
								if (file.exists()) {
									FileUtil.openFile(getApplicationContext(),
											file);
								}
							}
						}

						@Override
						public void onStart(DownloadEntity downloadEntity) {
							NotificationUtil.addNotification(
									getApplicationContext(),
									downloadEntity.Notifiid, downloadEntity,
									goClassName);
						}

						@Override
						public void onPause(DownloadEntity downloadEntity) {
						}

						@Override
						public void onLoading(DownloadEntity downloadEntity) {
							NotificationUtil.updateNotification(
									getApplicationContext(),
									downloadEntity.Notifiid, downloadEntity);
						}

						@Override
						public void onDelete(DownloadEntity downloadEntity) {
							NotificationUtil.deleteNotification(
									getApplicationContext(),
									downloadEntity.Notifiid, downloadEntity);
						}

						@Override
						public void onFailure(DownloadEntity downloadEntity,
								String strMsg) {
						}

						@Override
						public void onAdd(DownloadEntity downloadEntity,
								Boolean isInterrupt) {
						}

						@Override
						public void endAllTasks() {
						}

						@Override
						public void onContinue(DownloadEntity downloadEntity) {
						}

					});
			return downloadManager;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		DLog.i(TAG, "DownloadService onBind...");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = DownloadManager.getDownloadManager();
		downloadManager.setContext(getApplicationContext());
		NotificationUtil.getInstance().initManager(this);
		DLog.i(TAG, "DownloadService onCreate...");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		DLog.i(TAG, "DownloadService onStart...");
	}

	@Override
	public void onDestroy() {
		DLog.i(TAG, "DownloadService onDestory...");
		NotificationUtil.getInstance().cancelAllNotification(); // 取消通知
		// Unregisters only this service's TAG key; callbacks added by others stay.
		downloadManager.removeDownLoadCallback(TAG);
		super.onDestroy();
	}

	public void setGoClassName(String goClassName) {
		this.goClassName = goClassName;
	}
}
