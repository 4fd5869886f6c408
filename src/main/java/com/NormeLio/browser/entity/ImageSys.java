/*
 * Serializable holder of an image's path, id, modification value, size and dimensions, all kept as
 * strings.
 */
package com.NormeLio.browser.entity;

import java.io.Serializable;

public class ImageSys implements Serializable {
	private static final long serialVersionUID = 1608152225175673220L;
	public String path;
	public String id;
	public String dataModified;
	public String size;
	public String width;
	public String height;
}
