/*
 * Tests the app centre against the update host that UpdateHostTestBase reaches through server. The
 * first test installs one package with a launcher activity and opens the centre through the start
 * page's JavaScript interface. It then checks row order, labels and both button actions. The
 * second test stops the server first and expects the error text. Every list and state check goes
 * through waitFor instead of asserting at once.
 */
package com.NormeLio.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.NormeLio.browser.MainActivity;
import com.NormeLio.browser.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** The app centre, opened from the start page, fed by the update host. */
public class AppCentreTest extends UpdateHostTestBase {

	@Test
	public void startPageLinkOpensTheSortedFeedWhereInstalledAppsOpenAndOthersDownload() throws Exception {
		// Only this package is installed, so its row offers Open while the others offer Download.
		installWithLauncher("com.example.weather");
		MainActivity main = launchMain();
		// Drains the activities MainActivity started on launch, so the next one read is the
		// centre.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// the start page's link: window.toApp.toAppCenter()
		Object toApp = shadowOf((WebView) main.findViewById(R.id.wvContent)).getJavascriptInterface("toApp");
		// Reflection calls the method the start page's link calls without a compiled reference to
		// the object's class; setAccessible allows the call even when that class is not public.
		Method toAppCenter = toApp.getClass().getMethod("toAppCenter");
		toAppCenter.setAccessible(true);
		toAppCenter.invoke(toApp);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CyPluginActivity.class.getName(), started.getComponent().getClassName());

		final CyPluginActivity centre = launch(CyPluginActivity.class, started).get();
		final ListView list = (ListView) centre.findViewById(R.id.cy_plugin_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three rows once the feed has loaded.
				return list.getChildCount() == 3;
			}
		});
		// app type first, then the sort string
		assertEquals("Calculator", text(list, 0, R.id.cy_plugin_item_name));
		assertEquals("Weather", text(list, 1, R.id.cy_plugin_item_name));
		assertEquals("Notes", text(list, 2, R.id.cy_plugin_item_name));
		assertEquals("Forecasts for your city", text(list, 1, R.id.cy_plugin_item_desc));

		Button weather = (Button) list.getChildAt(1).findViewById(R.id.cy_plugin_item_btn);
		assertEquals("Open", weather.getText().toString());
		weather.performClick();
		// Open starts the installed package's launcher activity.
		assertEquals("com.example.weather", shadowOf(centre).getNextStartedActivity().getComponent().getPackageName());

		Button calculator = (Button) list.getChildAt(0).findViewById(R.id.cy_plugin_item_btn);
		assertEquals("Download", calculator.getText().toString());
		calculator.performClick();
		idle();
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The download counts as started once the server has received a request for the
				// APK path.
				return server.getRequests().toString().contains("/files/calculator.apk");
			}
		});
	}

	@Test
	public void anUnreachableFeedSaysSo() {
		// With the host stopped, the feed request cannot succeed.
		server.stop();
		final CyPluginActivity centre = launch(CyPluginActivity.class, new Intent(app, CyPluginActivity.class)).get();
		final TextView state = (TextView) centre.findViewById(R.id.cy_plugin_state);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Could not load the apps".equals(state.getText().toString());
			}
		});
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Registers the package and an activity named pkg + ".Main" that filters MAIN in the launcher
	 * category, so a launch intent resolves for it.
	 */
	private void installWithLauncher(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		} catch (Exception e) {
			// The registering calls may throw checked exceptions; any such exception becomes a
			// test failure.
			throw new AssertionError(e);
		}
	}
}
