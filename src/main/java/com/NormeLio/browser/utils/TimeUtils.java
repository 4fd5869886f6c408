/*
 * Formats epoch seconds as date-time strings using the default locale and time zone, with or
 * without seconds.
 */
package com.NormeLio.browser.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化；both methods take seconds since the epoch.
 */
public class TimeUtils {

	public static String getDateTimeHHMMSS(long seconds) {
		return format("yyyy-MM-dd HH:mm:ss", seconds);
	}

	public static String getDateTimeHHMM(long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	private static String format(String pattern, long seconds) {
		// Seconds are multiplied by 1000 for Date, so 60 becomes 60000 ms. A new formatter is made
		// for each call, so no SimpleDateFormat instance is shared between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
	}
}
