/*
 * Reads and writes app settings in one private SharedPreferences file named config, with a getter
 * and a setter for each key. Every setter writes through commit, which stores synchronously on the
 * calling thread. Getters return a default when a key is unset: an empty string, false or 0 for
 * most keys, true for the first-login flag and a ConstantUtil value for font size.
 */
package com.NormeLio.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	private static final String name = "config";

	/**
	 * Looked up on each call rather than kept in a field, so the class holds no state of its own.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 更新时间戳，默认空字符串
	 */
	public static final String NAME_TIMESTAMP = "timestamp";

	public static String getTimestamp(Context context) {
		return getPreferences(context).getString(NAME_TIMESTAMP, "");
	}

	public static void putTimestamp(Context context, String value) {
		getPreferences(context).edit().putString(NAME_TIMESTAMP, value)
				.commit();
	}

	/**
	 * 加载快捷图标
	 */
	public static final String NAME_ADDSHOTCUT = "shotcut";

	public static boolean isAddShorCut(Context context) {
		return getPreferences(context).getBoolean(NAME_ADDSHOTCUT, false);
	}

	/**
	 * Only ever sets the flag to true; no method in this class clears it.
	 */
	public static void addShorCut(Context context) {
		getPreferences(context).edit().putBoolean(NAME_ADDSHOTCUT, true)
				.commit();
	}

	/**
	 * 加载字体大小为默认大小
	 */
	public static final String NAME_FONTSIZE = "fontsize";

	public static int getFontSize(Context context) {
		// Falls back to ConstantUtil.FONTSIZE_MIDDLE when no size has been saved.
		return getPreferences(context).getInt(NAME_FONTSIZE, ConstantUtil.FONTSIZE_MIDDLE);
	}

	public static void putFontSize(Context context, int value) {
		getPreferences(context).edit().putInt(NAME_FONTSIZE, value).commit();
	}

	/**
	 * 屏幕宽度
	 */
	public static final String NAME_SYS_WIDTH = "sys_width";

	public static int getSysWidth(Context context) {
		// Returns 0 when no width has been stored, and likewise for the height getter below.
		return getPreferences(context).getInt(NAME_SYS_WIDTH, 0);
	}

	public static void putSysWidth(Context context, int value) {
		getPreferences(context).edit().putInt(NAME_SYS_WIDTH, value).commit();
	}

	/**
	 * 屏幕高度
	 */
	public static final String NAME_SYS_HEIGHT = "sys_height";

	public static int getSysHeight(Context context) {
		return getPreferences(context).getInt(NAME_SYS_HEIGHT, 0);
	}

	public static void putSysHeight(Context context, int value) {
		getPreferences(context).edit().putInt(NAME_SYS_HEIGHT, value).commit();
	}

	/**
	 * 读取展示指南内容
	 */
	public static final String NAME_SHOW_IMG_NOTICE = "show_img_notice";

	public static boolean getIMGNotice(Context context) {
		return getPreferences(context).getBoolean(NAME_SHOW_IMG_NOTICE, false);
	}

	public static void saveIMGNotice(Context context, boolean value) {
		getPreferences(context).edit().putBoolean(NAME_SHOW_IMG_NOTICE, value)
				.commit();
	}

	/**
	 * 读取下载指南内容
	 */
	public static final String NAME_SHOW_DOWNLOAD_NOTICE = "show_download_notice";

	public static boolean getDownloadNotice(Context context) {
		return getPreferences(context).getBoolean(NAME_SHOW_DOWNLOAD_NOTICE,
				false);
	}

	public static void saveDownloadNotice(Context context, boolean value) {
		getPreferences(context).edit()
				.putBoolean(NAME_SHOW_DOWNLOAD_NOTICE, value).commit();
	}

	/**
	 * 新回复ID
	 */
	public static final String NAME_NEW_REPLY_ID = "name_new_reply_id";

	public static String getNewReplyId(Context context) {
		return getPreferences(context).getString(NAME_NEW_REPLY_ID, "");
	}

	/**
	 * Key holding the reply id copied from NAME_NEW_REPLY_ID by saveReadReplyId.
	 */
	public static final String NAME_READ_REPLY_ID = "name_read_reply_id";

	public static String getReadReplyId(Context context) {
		return getPreferences(context).getString(NAME_READ_REPLY_ID, "");
	}

	public static void saveNewReplyId(Context context, String replayID) {
		getPreferences(context).edit()
				.putString(NAME_NEW_REPLY_ID, replayID).commit();
	}

	/**
	 * Copies whatever new-reply id is stored at this moment, or an empty string if none is. After
	 * the call both getters return the same value until saveNewReplyId stores a different one.
	 */
	public static void saveReadReplyId(Context context) {
		getPreferences(context).edit()
				.putString(NAME_READ_REPLY_ID, getNewReplyId(context)).commit();
	}

	/**
	 * 是否首次登陆
	 */
	public static final String NAME_FIRST_LOGIN = "first_login";

	public static boolean firstLogin(Context context) {
		// Defaults to true, unlike the other boolean keys, so a config file without this key reads
		// as a first login until putFirstLogin(false) is called.
		return getPreferences(context).getBoolean(NAME_FIRST_LOGIN, true);
	}

	public static void putFirstLogin(Context context, boolean value) {
		getPreferences(context).edit().putBoolean(NAME_FIRST_LOGIN, value)
				.commit();
	}
}
