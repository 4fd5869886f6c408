/*
 * Shared constants. They hold font-size percentages, paths on external storage built from the
 * folder name HAOWANGZHI, screen size fields and download state codes. The paths are computed once
 * when the class loads, so changing the non-final HAOWANGZHI or SDCARD-based strings later does
 * not update the values already derived from them.
 */
package com.NormeLio.browser.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class ConstantUtil {
	public static final int FONTSIZE_LARGEST = 150;
	public static final int FONTSIZE_LARGE = 120;
	public static final int FONTSIZE_MIDDLE = 100;
	public static final int FONTSIZE_SMALL = 75;
	
	public static String URL_EN_LOCAL = "file:///android_asset/home/en.html" ;
	public static String HAOWANGZHI = "haowangzhi";
	
	public final static String SDCARD_ROOT = Environment.getExternalStorageDirectory() + File.separator;
	/**
	 * The image folder that ImageService scans and uses to filter MediaStore rows; the MediaStore
	 * query uses HAOWANGZHI as the bucket name.
	 */
	public static String IMG_DIR = SDCARD_ROOT+HAOWANGZHI + File.separator;
	
	public static String APP_CACAHE_DIRNAME = "/webcache"; 
	
	
	public static final String ICON_DIR = "data/data/icons/";
	
	/**
	 * Resolves to <root>haowangzhi/Data/.Db/, inside FILE_DIR; the "Data" folder has no extension,
	 * so the image scan skips it.
	 */
	public static final String DB_FOLDER = new StringBuilder(SDCARD_ROOT).append(HAOWANGZHI).append(File.separator).
			append("Data").append(File.separator).append(".Db").append(File.separator).toString();
	
	public static final String FILE_DIR = new StringBuilder(SDCARD_ROOT).append(HAOWANGZHI).append(File.separator).
																append("Data").append(File.separator).toString();
	
	
	
	public static int SYS_VERSION = Build.VERSION.SDK_INT;
	
	/**
	 * Stay 0 until something assigns them.
	 */
	public static int SCREEN_W = 0;
	public static int SCREEN_H = 0;
	
	
    /**
     * Six distinct codes from 1001 to 1006; the values only need to differ from one another.
     */
    public final static int STATE_TO_DOWNLOAD = 1001;
    public final static int STATE_TO_PAUSE = 1002;
    public final static int STATE_TO_REDOWNLOAD = 1003;
    public final static int STATE_TO_RESUME = 1004;
    public final static int STATE_TO_OPEN = 1005;
    public final static int STATE_TO_WAIT = 1006;

}
