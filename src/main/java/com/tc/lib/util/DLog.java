/*
 * Writes to Android Log only while the global DEBUG switch is on. A null message is logged as the
 * text null.
 */
package com.tc.lib.util;

import android.util.Log;

/**
 * 下载模块日志
 */
public class DLog {

	public static boolean DEBUG = true;

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, String.valueOf(msg));
	}
}
