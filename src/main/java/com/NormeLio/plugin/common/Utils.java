package com.NormeLio.plugin.common;

/**
 * 字符串工具
 */
public class Utils
	{
		/**
		 * null 或 "" 返回 true
		 */
		public static boolean IsNullOrEmpty(String str)
			{
				// Whitespace-only strings count as non-empty.
				return str == null || str.length() == 0;
			}
	}
