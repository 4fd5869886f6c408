/*
 * Holds storage paths and download state codes shared across the library. The paths are built once
 * at class load from the external storage directory, so assigning BASE_ROOT_NAME later does not
 * change DB_FOLDER or FILE_DIR.
 */
package com.tc.lib.util;

import android.os.Environment;

import java.io.File;

public class ConstantUtil {

    public static String BASE_ROOT_NAME = "haowangzhi";

    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory() + File.separator;

    /**
     * A hidden .Db folder nested inside FILE_DIR. Each path ends with a separator, so file names
     * can be appended directly.
     */
    public static final String DB_FOLDER = SDCARD_ROOT
                                    + BASE_ROOT_NAME
                                    + File.separator
                                    + "Data"
                                    + File.separator
                                    + ".Db" + File.separator;

    public static final String FILE_DIR = SDCARD_ROOT
                                    + BASE_ROOT_NAME
                                    + File.separator
                                    + "Data"
                                    + File.separator;

    public final static int STATE_TO_DOWNLOAD = 1001;

    public final static int STATE_TO_PAUSE = 1002;

    public final static int STATE_TO_REDOWNLOAD = 1003;

    public final static int STATE_TO_RESUME = 1004;

    public final static int STATE_TO_OPEN = 1005;

    public final static int STATE_TO_WAIT = 1006;

}
