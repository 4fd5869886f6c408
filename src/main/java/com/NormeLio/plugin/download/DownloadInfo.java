/*
 * Pairs an AppInfo with an entry's type, description and download URL. The list screen builds one
 * per reply entry and reads them back when binding rows.
 */
package com.NormeLio.plugin.download;

/**
 * 应用墙的一项：应用类型、应用、说明和下载地址
 */
public class DownloadInfo
	{
		/**
		 * Integer copied from the reply's app_type field.
		 */
		private int app_type;
		private AppInfo app;
		private String description;
		private String url;

		public int getApp_type()
			{
				return app_type;
			}

		public void setApp_type(int app_type)
			{
				this.app_type = app_type;
			}

		public AppInfo getApp()
			{
				return app;
			}

		public void setApp(AppInfo app)
			{
				this.app = app;
			}

		public String getDescription()
			{
				return description;
			}

		public void setDescription(String description)
			{
				this.description = description;
			}

		public String getUrl()
			{
				return url;
			}

		public void setUrl(String url)
			{
				this.url = url;
			}
	}
