package com.NormeLio.browser.entity;

/**
 * One history, bookmark or hot-site row: title, url, save time (ms) and, for hot sites, the logo
 * file name.
 */
public class UrlEntity {
	/**
	 * Title and url default to "", so unset rows never return null. Logo stays null unless set.
	 */
	private String title = "";
	private String url = "";
	private long timestamp;
	private String logo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
