package com.NormeLio.browser.utils;

import android.util.Log;

/**
 * 日志输出；a null message is logged as "null".
 */
public class TLog {

	public static void i(String tag, String msg) {
		// android.util.Log rejects a null message, hence String.valueOf.
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
