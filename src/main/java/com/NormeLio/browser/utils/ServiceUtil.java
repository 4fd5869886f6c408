/*
 * Reports whether a service with the given class name is running. It scans every entry
 * ActivityManager returns and compares each class name exactly.
 */
package com.NormeLio.browser.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

	public static boolean serviceStarted(Context context, String serviceName) {

		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = myManager
				.getRunningServices(Integer.MAX_VALUE);
		// The scan runs from the end of the list, but order does not change the result; the first
		// match returns true.
		for (int i = mServiceList.size() - 1; i > -1; i--) {
			String sysServiceName = mServiceList.get(i).service.getClassName();
			if (serviceName.equals(sysServiceName))
				return true;
		}
		return false;
	}
}
