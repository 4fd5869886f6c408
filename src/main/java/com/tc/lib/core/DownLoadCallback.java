/*
 * State-change notifications for downloads. Each method except endAllTasks receives the entity
 * whose state changed.
 */
package com.tc.lib.core;

import com.tc.lib.entity.DownloadEntity;

/**
 * 下载状态回调，DownloadManager 按注册的 key 逐个通知
 */
public interface DownLoadCallback {

	void onWait(DownloadEntity downloadEntity);

	void onStart(DownloadEntity downloadEntity);

	/**
	 * isInterrupt is a boxed Boolean, so it can be null.
	 */
	void onAdd(DownloadEntity downloadEntity, Boolean isInterrupt);

	void onLoading(DownloadEntity downloadEntity);

	void onPause(DownloadEntity downloadEntity);

	void onContinue(DownloadEntity downloadEntity);

	void onSuccess(DownloadEntity downloadEntity);

	void onFailure(DownloadEntity downloadEntity, String strMsg);

	void onDelete(DownloadEntity downloadEntity);

	/**
	 * Takes no entity, since it concerns all tasks rather than one.
	 */
	void endAllTasks();
}
