/*
 * Opens a downloaded file with an ACTION_VIEW intent. APKs use the package-archive type, and other
 * files use a MIME type from their extension.
 */
package com.tc.lib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 下载文件的打开
 */
public class FileUtil {

	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * 按文件类型打开文件，APK 则安装
	 */
	public static void openFile(Context context, File file) {
		Intent intent;
		// Case-sensitive: a name ending in .APK goes through the MIME lookup instead.
		if (file.getName().endsWith(".apk")) {
			intent = getApkFileIntent(file);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets this start from a non-Activity context such as a service.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DLog.e(TAG, e.toString());
		}
	}

	/**
	 * 安装 APK 的 intent
	 */
	public static Intent getApkFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * 根据扩展名取 MIME 类型，未知的用通配类型
	 */
	private static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf(".");
		String type = null;
		if (dot > -1) {
			// Lower-cased so photo.JPG maps like photo.jpg, and report.tar.gz is looked up as gz.
			// A name without a dot, or an unknown extension, falls back to the wildcard type.
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase(Locale.US));
		}
		return type == null ? "*/*" : type;
	}
}
