/*
 * Runs the app's version check and start-page update against the update host, then checks the
 * results: dialogs and toasts through Robolectric shadows, the requests the server recorded, the
 * "updatetime" preference and files under the app's files dir. Helpers count recorded requests by
 * substring, and use waitFor to wait for a request or for a class's threads to end.
 */
package com.NormeLio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.NormeLio.browser.MainActivity;
import com.NormeLio.browser.R;
import com.NormeLio.browser.SettingActivity;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.plugin.common.UpdateApp;

import net.tsz.afinal.FinalHttp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The version check and the start-page update against the update-host stand-in. */
public class UpdateTest extends UpdateHostTestBase {

	/**
	 * Timestamp of the host's start-page bundle. Once the bundle is applied it is stored as
	 * "updatetime", and later checks send it back as timestamp=.
	 */
	private static final long BUNDLE_TS = 1717200000L;

	@Test
	public void versionFromSettingsOffersTheNewerReleaseWithTheIcon() {
		SettingActivity settings = launch(SettingActivity.class, null).get();
		settings.findViewById(R.id.setting_version).performClick();
		// The answer arrives after the click, so the dialog is polled for instead of read at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("New version 1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("Faster pages and a new app centre.", shadowOf(dialog).getMessage().toString());
		Drawable icon = ((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable();
		// The icon is matched by the resource id it was created from.
		assertEquals(R.drawable.ic_launcher, shadowOf(icon).getCreatedFromResId());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's toast show. The download itself is confirmed when its apk
		// request reaches the host.
		idle();
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());
		waitForRequest("/files/browser-1.1.apk");
	}

	@Test
	public void noNewerVersionIsSaidOnlyFromSettingsAndAFailedCheckToo() {
		// the installed release is already the newest
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		launchMain(); // start-up check: type 1, silent
		waitForRequest("type=12");
		waitForThreadsOf(UpdateApp.class.getName()); // its answer is now on the main thread
		// No toast and no dialog: the start-up check stays silent when nothing is newer.
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SettingActivity settings = launch(SettingActivity.class, null).get();
		settings.findViewById(R.id.setting_version).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());

		// host unreachable: the proxy points at a port nobody listens on any more
		server.stop();
		// The proxy properties still name the stopped server, so this check cannot connect.
		// Waiting for a second toast skips past the first one.
		settings.findViewById(R.id.setting_version).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 1;
			}
		});
		assertEquals("Could not check for updates", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewerStartPageBundleIsUnzippedAndUsedFromTheNextStart() {
		launchMain();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return updateTime() == BUNDLE_TS;
			}
		});
		// With no stored updatetime the first check sends timestamp=0, and exactly one such
		// request goes out.
		assertEquals(1, countRequests("type=11&timestamp=0"));
		assertTrue(new File(app.getFilesDir(), "home/en.html").isFile());

		// A second launch uses the unzipped bundle, so the page comes from files/home instead of
		// the assets.
		MainActivity main = launchMain();
		ShadowWebView wv = shadowOf((WebView) main.findViewById(R.id.wvContent));
		assertEquals("file://" + app.getFilesDir() + "/home/en.html", wv.getLastLoadedUrl());
		assertEquals("[Wikipedia, Google, BBC News]", hotSites(main).toString());
	}

	@Test
	public void anUpToDateStartPageFetchesNothing() {
		// Storing the bundle's timestamp first makes the check treat the start page as current.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putLong("updatetime", BUNDLE_TS).commit();
		MainActivity main = launchMain();
		waitForRequest("type=11&timestamp=" + BUNDLE_TS);
		waitForThreadsOf(FinalHttp.class.getName()); // the "0" answer is handled
		waitForThreadsOf(FinalHttp.class.getName()); // and nothing it started is running
		// This prefix matches a type=11 request whatever its timestamp. There must be exactly one,
		// with no bundle fetched and no home folder written.
		assertEquals(1, countRequests("ajaxdata.ashx?type=11"));
		assertEquals(0, countRequests("/bundle/"));
		assertFalse(new File(app.getFilesDir(), "home").exists());
		assertEquals("file:///android_asset/home/en.html",
				shadowOf((WebView) main.findViewById(R.id.wvContent)).getLastLoadedUrl());
	}

	private long updateTime() {
		// Returns 0 when nothing is stored, the same value the first check sends.
		return app.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("updatetime", 0);
	}

	private List<String> hotSites(MainActivity main) {
		// The grid is read after index_edit takes focus and the looper idles. Titles come from the
		// adapter's UrlEntity items, in adapter order.
		main.findViewById(R.id.index_edit).requestFocus();
		idle();
		GridView grid = (GridView) main.findViewById(R.id.hot_gridview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((UrlEntity) grid.getAdapter().getItem(i)).getTitle());
		}
		return names;
	}

	private int countRequests(String part) {
		int n = 0;
		// This is a plain substring test over every recorded request.
		for (String r : server.getRequests()) {
			if (r.contains(part)) {
				n++;
			}
		}
		return n;
	}

	private void waitForRequest(final String part) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return countRequests(part) > 0;
			}
		});
	}

	/** Waits until no thread runs code of that class (its answer then waits on the main looper). */
	private static void waitForThreadsOf(final String className) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						// startsWith also matches nested and anonymous classes such as
						// UpdateApp$1, so their work counts too. The result is true only when no
						// thread's stack holds such a frame.
						if (frame.getClassName().startsWith(className)) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}
}
