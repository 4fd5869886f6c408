package com.NormeLio.browser.entity;

/**
 * A saved image; savename is the file name inside ConstantUtil.IMG_DIR.
 */
public class ImageEntity {
	/**
	 * Set from the downloaded file's name.
	 */
	private String savename;

	public String getSavename() {
		return savename;
	}

	public void setSavename(String savename) {
		this.savename = savename;
	}
}
