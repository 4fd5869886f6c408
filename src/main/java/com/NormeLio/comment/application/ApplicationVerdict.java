/*
 * Static helpers that query the package manager and activity manager and open app-store detail
 * pages. The store-specific entry points check that their store is installed, then call
 * startMarks. startMarks builds a market URI intent, ends a running process whose name equals the
 * target store, and starts the intent. The other helpers record this app's version name in the
 * CY_COMMENT preferences, test whether any activity handles an intent, check whether the top task
 * belongs to this app, and log installed packages.
 */
package com.NormeLio.comment.application;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class ApplicationVerdict
	{
		private static final String GOOGLEPALYSTOREPACKAGENAME = "com.android.vending";
		private static final String MOBOGENIEPACKAGENAME = "com.mobogenie";
		/**
		 * 검사 설치된 어플 패키지명
		 */
		public static boolean checkInstall(Context context, String appPkgName)
			{
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// and the empty catch leaves result false in that case.
				boolean result = false;
				PackageManager pm = context.getPackageManager();

				try
					{
						PackageInfo pi = pm.getPackageInfo(appPkgName, 0);
						if (pi != null)
							result = true;
					} catch (PackageManager.NameNotFoundException e)
					{
					}
				return result;
			}

		/**
		 * 모보게니설치여부 判
		 */
		public static boolean checkMobogenie(Context context)
			{
				return checkInstall(context, MOBOGENIEPACKAGENAME);
			}

		/**
		 * 구글플레이스토어설치여부 判
		 */
		public static boolean checkGooglePaly(Context context)
			{
				return checkInstall(context, GOOGLEPALYSTOREPACKAGENAME);
			}

		/**
		 * 특정 마켓으로 의해 app 下载
		 */
		public static void startMarksThroughMobogenie(Context context, String applicationPackageName)
			{
				// When the store is not installed nothing happens, and no error reaches the
				// caller.
				if (checkMobogenie(context)) 
					{
						startMarks(context, MOBOGENIEPACKAGENAME, applicationPackageName);
					}
			}

		/**
		 * 구글플레이스토어 app 下载
		 */
		public static void startMarksThroughGooglePlayStore(Context context, String applicationPackageName)
			{
				if (checkGooglePaly(context)) 
					{
						startMarks(context, GOOGLEPALYSTOREPACKAGENAME, applicationPackageName);
					}
			}

		/**
		 * 설치된 마켓 중 선택하여 app 下载
		 */
		public static void startChoiceMarks(Context context, String applicationPackageName)
			{
				// A null store package leaves the intent without a target, so the system chooses
				// among all apps that handle market links. The process check below then matches
				// nothing, because equals(null) is false.
				startMarks(context, null, applicationPackageName);
			}

		/**
		 * 어플마켓 开元
		 */
		public static void startMarks(Context context, String marksPackageName, String applicationPackageName)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + applicationPackageName));
				// Setting a package lets only that store handle the intent; an empty string is
				// treated like null.
				if (marksPackageName != null && !"".equals(marksPackageName)) 
					{
						intent.setPackage(marksPackageName);
					}
				// The caller's context need not be an Activity, and starting an activity from any
				// other context requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// This runs before startActivity, so a matching running process is ended before
				// the store is launched.
				judgeOtherApplication(context,marksPackageName);				
				context.startActivity(intent);
			}

		/**
		 * 해당 패키지의 실행 중인 프로세스 종료
		 */
		private static void judgeOtherApplication(Context context,String packageName)
			{
				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> list = activityManager
						.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo l : list) 
					{
						// Only the first process whose name equals the package exactly is ended;
						// processes with suffixed names such as package:service do not match.
						if (l.processName.equals(packageName)) 
							{
								android.os.Process.killProcess(l.pid);
								break;
							}
					}
				
			}

		/**
		 * 현재 버전의 열림 상태 저장
		 */
		public static void saveVersionOpenState(Context context)
			{
				SharedPreferences share = context.getSharedPreferences(
						"CY_COMMENT", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				// The key is the version name and the value is always true, so each version gets
				// its own flag in the CY_COMMENT file; commit writes synchronously.
				editor.putBoolean(getVersionName(context), true);
				Log.i("Application", "" + getVersionName(context));
				editor.commit();
			}

		/**
		 * 버전명 Getter
		 */
		public static String getVersionName(Context context)
			{
				String versionName = null;
				try
					{
						PackageManager pm = context.getPackageManager();
						String packName = context.getPackageName();
						PackageInfo packInfo = pm.getPackageInfo(packName, 0);
						versionName = packInfo.versionName;
					} catch (PackageManager.NameNotFoundException e)
					{
					}
				return versionName;
			}

		/**
		 * 어플마켓存在判
		 * 
		 * @return true: 마켓 없음
		 */
		public static boolean verdictMarks(Context context, Intent intent)
			{
				PackageManager localPackageManager = context.getPackageManager();
				List<ResolveInfo> localList = localPackageManager.queryIntentActivities(intent,
						PackageManager.GET_INTENT_FILTERS);
				for (ResolveInfo localResolveInfo : localList) 
					{
						Log.i("Application", localResolveInfo.loadLabel(localPackageManager)
								+ " == " + localResolveInfo.activityInfo.packageName);
					}
				// True means no activity resolves the intent, so no market app is present to
				// handle it.
				if (localList == null || localList.size() <= 0) 
					{
						return true;
					} else 
					{
						return false;
					}
			}

		/**
		 * 최상위 액티비티가 이 어플의 것인지 여부
		 * 
		 * @return true: 이 어플 false: 다른 어플
		 */
		public static boolean judgeActivity(Context context)
			{
				ActivityManager myManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Looks only at the single most recent task and compares its top activity's
				// package with this app's package.
				ComponentName cn = myManager.getRunningTasks(1).get(0).topActivity;
				String packkageName = cn.getPackageName();
				if (packkageName != null && packkageName.equals(context.getPackageName())) 
					{
						return true;
					}
				return false;
			}
		public static void getAllInstall(Context context)
			{
				PackageManager pm = context.getPackageManager();
				List<PackageInfo> appList=pm.getInstalledPackages(0);
				for(PackageInfo pi : appList){
					// Logs each installed package with its label under the Application tag;
					// nothing is returned.
					Log.i("Application", pi.packageName+" = "+pi.applicationInfo.loadLabel(pm));
				}
			}
	}
