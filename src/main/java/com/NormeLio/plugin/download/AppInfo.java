/*
 * Plain holder for one app from the server reply: package name, version code, display name and the
 * reply's sort string.
 */
package com.NormeLio.plugin.download;

/**
 * 一个应用：包名、版本号、名称、排序串
 */
public class AppInfo
	{
		private String packageName;
		/**
		 * The version code exactly as given in the reply.
		 */
		private int versioncode;
		private String name;
		/**
		 * Defaults to empty, so reading it before any setSort call never yields null.
		 */
		private String sort = "";

		public String getPackageName()
			{
				return packageName;
			}

		public void setPackageName(String packageName)
			{
				this.packageName = packageName;
			}

		public int getVersioncode()
			{
				return versioncode;
			}

		public void setVersioncode(int versioncode)
			{
				this.versioncode = versioncode;
			}

		public String getName()
			{
				return name;
			}

		public void setName(String name)
			{
				this.name = name;
			}

		public String getSort()
			{
				return sort;
			}

		public void setSort(String sort)
			{
				this.sort = sort;
			}
	}
