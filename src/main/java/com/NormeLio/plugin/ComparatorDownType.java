/*
 * Orders download entries first by app type and, on ties, by the app's sort string.
 */
package com.NormeLio.plugin;

import com.NormeLio.plugin.download.DownloadInfo;

import java.util.Comparator;

public class ComparatorDownType implements Comparator
	{

		@Override
		public int compare(Object lhs, Object rhs)
			{
				DownloadInfo left = (DownloadInfo)lhs;
				DownloadInfo right = (DownloadInfo)rhs;
				// Types are compared as strings, so a type of 10 sorts before 2.
				String key1 = ""+left.getApp_type();
				String key2 = ""+right.getApp_type();
				String sort1 = left.getApp().getSort();
				String sort2 = right.getApp().getSort();
				int ret = key1.compareTo(key2);
				if(ret == 0)
					{
						ret = sort1.compareTo(sort2);
					}
				return ret;
			}

	}
