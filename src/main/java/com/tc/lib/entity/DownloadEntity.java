/*
 * Mutable record for one download task, filled by DownloadDao from the filedownload table and read
 * back by its insert, update and delete calls. Url is the key for every lookup, and state starts
 * at STATE_TO_DOWNLOAD.
 */
package com.tc.lib.entity;

import com.tc.lib.util.ConstantUtil;

public class DownloadEntity {
	public int id;
	/**
	 * DownloadDao loads the row id into this field, not into id.
	 */
	public int Notifiid;
	public String FileName;
	public String FileSize;
	public String Url;
	public int totalSize;
	public int downloadSize;
	public String type;
	public long firstTimestamp;
	public long lastTimestamp;

	public int state = ConstantUtil.STATE_TO_DOWNLOAD;

	public boolean finished = false;

	public DownloadEntity(String url) {
		this.Url = url;
	}

	public DownloadEntity() {
	}

	@Override
	public String toString() {
		return "DownloadInfo [ FileName=" + FileName + ", FileSize=" + FileSize + ", Url=" + Url + ", totalSize="
				+ totalSize + ", downloadSize=" + downloadSize + ", type=" + type + ", state=" + state + ", finished="
				+ finished + "]";
	}
}
