/*
 * Wraps one private preferences file named by the caller and stores the date of the last app-wall
 * click.
 */
package com.NormeLio.plugin.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 插件的 SharedPreferences，文件名由调用者给出
 */
public class SharePrefenceUtil
	{
		private static final String DATE_APPWALL = "date_appwall";
		private SharedPreferences sp;

		public SharePrefenceUtil(Context context, String name)
			{
				sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			}

		/**
		 * 上次点击应用墙的日期 yyyyMMdd，没有点过为 "0"
		 */
		public String getDateAppWall()
			{
				return sp.getString(DATE_APPWALL, "0");
			}

		public void setDateAppWall(String date)
			{
				// commit writes synchronously and blocks the calling thread until the write is
				// done.
				sp.edit().putString(DATE_APPWALL, date).commit();
			}
	}
