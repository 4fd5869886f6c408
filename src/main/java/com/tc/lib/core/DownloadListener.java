/*
 * Progress events for one task. FileDownloader calls onDownloadSize during and at the end of a
 * transfer, then onDownloadSuccess, or onDownloadFailure when it fails without being stopped.
 */
package com.tc.lib.core;

import com.tc.lib.entity.DownloadEntity;

/**
 * 单个下载任务的进度监听
 */
public interface DownloadListener {

	void onDownloadStart(DownloadEntity downloadEntity);

	void onDownloadSize(DownloadEntity downloadEntity);

	void onDownloadPause(DownloadEntity downloadEntity);

	void onDownloadContinue(DownloadEntity downloadEntity);

	void onDownloadSuccess(DownloadEntity downloadEntity);

	void onDownloadFailure(DownloadEntity downloadEntity);

	void onDownloadDelete(DownloadEntity downloadEntity);
}
