/*
 * Broadcasts the launcher's install-shortcut intent for MainActivity, with the given name and the
 * app icon. It then records in SPUtil that the shortcut was sent, so later calls return at once.
 */
package com.NormeLio.browser.utils;

import android.content.Context;
import android.content.Intent;

import com.NormeLio.browser.MainActivity;
import com.NormeLio.browser.R;

/**
 * 添加桌面快捷方式，只添加一次（SPUtil 记录）
 */
public class ShortCutUtils {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private Context context;

	public ShortCutUtils(Context context) {
		this.context = context;
	}

	public void addShortCut(String name) {
		// The flag is set after the broadcast whether or not any launcher handled it.
		if (SPUtil.isAddShorCut(context)) {
			return;
		}
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		// MAIN plus LAUNCHER makes the shortcut start the app the same way the launcher icon does.
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(context, MainActivity.class);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
		SPUtil.addShorCut(context);
	}
}
