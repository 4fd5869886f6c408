/*
 * Package-manager queries for the plugin. It builds AppInfo lists of installed non-system apps,
 * resolves this app's package name, compares installed version codes, and checks lists or the
 * device for a package. Lookups in lists use substring matching, while lookups on the device need
 * the exact package name.
 */
package com.NormeLio.plugin.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.NormeLio.plugin.download.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppProvider
	{
		@SuppressLint("NewApi")
		public static  List<AppInfo> GetAppinfo(Context context,PackageManager pm)
			{
				List<PackageInfo> LsPackageinfo = pm
						.getInstalledPackages(PackageManager.GET_PERMISSIONS);
				List<AppInfo> lstAppinfo = new ArrayList<AppInfo>();
				for (PackageInfo packageinfo : LsPackageinfo) 
					{
						AppInfo appinfo = new AppInfo();
						String packagename = packageinfo.packageName;
						appinfo.setPackageName(packagename);
						// packageinfo.applicationInfo.flags 得到的标志 ==ApplicationInfo.FLAG_SYSTEM判定。
						int versioncode = packageinfo.versionCode;
						appinfo.setVersioncode(versioncode);
						ApplicationInfo applicationinfo = packageinfo.applicationInfo;
						String name = applicationinfo.loadLabel(pm).toString();
						appinfo.setName(name);
						// Only apps without the system flag are kept; the label is loaded for
						// every package before this filter runs.
						if (isUserApp(applicationinfo)) 
							{
								lstAppinfo.add(appinfo);
							}
					}
				return lstAppinfo;
			}

		public static String GetCurrentPackageName(Context context)
			{
				String PackageName = "";
				PackageInfo packageinfo = null;
				try
					{
						packageinfo = context.getPackageManager().getPackageInfo(
								context.getPackageName(), 0);
						PackageName = packageinfo.packageName;
					} catch (PackageManager.NameNotFoundException e)
					{
					}
				// Returns an empty string when the lookup fails.
				return PackageName;
			}

		/**
		 * 외부应用
		 */
		public static boolean isUserApp(ApplicationInfo applicationinfo)
			{
				// Tests the FLAG_SYSTEM bit alone, so updated system apps, which also carry that
				// bit, count as system.
				if ((applicationinfo.flags & ApplicationInfo.FLAG_SYSTEM)
						!= ApplicationInfo.FLAG_SYSTEM)
					return true;
				else
					return false;
			}

		/**
		 * 查询列表找真实应用
		 */
		private static AppInfo GetAppItem(List<AppInfo> ls, String PkgName)
			{
				AppInfo item = null;
				for (int i = 0; i < ls.size(); i++) 
					{
						String name = ls.get(i).getPackageName();
						if (Utils.IsNullOrEmpty(name))
							continue;
						// Substring match: a search for com.foo returns whichever of com.foo.bar
						// or com.foo comes first in list order.
						if (name.contains(PkgName)) 
							{
								item = ls.get(i);
								break;
							}
					}
				return item;
			}

		public static String getPackgeName(Context context,PackageManager pm)
			{
				String PackName = "";
				try
					{
						PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
						PackName = info.packageName;
					} catch (PackageManager.NameNotFoundException e)
					{
						// Falls back to the context's own package name, so the empty initial value
						// is never returned.
						PackName = context.getPackageName();
					}
				return PackName;
			}

		/**
		 * 설치된 버전이 주어진 버전보다 낮은지 여부 (升级 필요)
		 */
		public static boolean IsHaveNewVersion(PackageManager Pm, String PkgName, int Version)
			{
				PackageInfo info = null;
				boolean IsNew = false;
				try
					{
						info = Pm.getPackageInfo(PkgName, 0);
					} catch (PackageManager.NameNotFoundException e)
					{
						info = null;
					}
				if (info != null) 
					{
						int vcode = info.versionCode;
						// Worked case: an installed versionCode of 3 and a Version of 5 give true.
						// Equal or higher codes, or a package that is not installed, give false.
						if (vcode < Version) 
							{
								IsNew = true;
							}
					}
				return IsNew;
			}

		/**
		 * 列表中是否有包含 PkgName 的包名
		 */
		public static boolean IsHavePackageName(List<AppInfo> ls, String PkgName)
			{
				boolean IsHave = false;
				for (int i = 0; i < ls.size(); i++) 
					{
						String name = ls.get(i).getPackageName();
						if (Utils.IsNullOrEmpty(name))
							continue;
						// Uses the same substring rule as GetAppItem, with null or empty names
						// skipped.
						if (name.contains(PkgName)) 
							{
								IsHave = true;
								break;
							}
					}
				return IsHave;
			}

		/**
		 * 查询包是否安装
		 */
		public static boolean IsInstallPackageName(String packageName,PackageManager pm)
			{
				PackageInfo packageInfo = null;
				try
					{
						packageInfo = pm.getPackageInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e)
					{
						packageInfo = null;
					}
				// Needs the exact package name; a package that is not installed raises
				// NameNotFoundException and yields false.
				return packageInfo != null;
			}
	}
