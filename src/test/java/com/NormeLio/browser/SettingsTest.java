/*
 * Tests the settings screen by the path MainActivity uses. openSettings clicks the bottom bar's
 * button, keeps the started-for-result intent in request and launches SettingActivity with it.
 * returnTo leaves through the back button if needed and hands the result code and intent back to
 * MainActivity, which applies the changes. The tests cover font size reaching the page view's text
 * zoom and surviving a new start, and a language switch that restarts MainActivity with translated
 * pages and strings. They also cover cache clearing applied on return, and the rate row and rating
 * dialog, which depend on an installed market app, the network type and the count of application
 * starts.
 */
package com.NormeLio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.NormeLio.comment.CapacityView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Font size, language, clear cache and rate: the settings screen as MainActivity opens it. */
public class SettingsTest extends BrowserTestBase {

	/**
	 * Set by openSettings and read by returnTo, so each returnTo must follow its matching
	 * openSettings.
	 */
	private Intent request;

	/** The bottom bar's settings button: SettingActivity started for request 88. */
	private SettingActivity openSettings(MainActivity main) {
		main.findViewById(R.id.menu_setting).performClick();
		// The click does not run the activity under Robolectric; the intent is read from the
		// shadow and launched by hand.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		return launch(SettingActivity.class, request).get();
	}

	/** The user leaves settings: MainActivity gets the result it set. */
	private void returnTo(MainActivity main, SettingActivity settings) {
		// Back is clicked only if the activity has not already finished itself.
		if (!settings.isFinishing()) {
			settings.findViewById(R.id.back).performClick();
		}
		assertTrue(settings.isFinishing());
		// The result is delivered against the original request intent, so MainActivity's result
		// handler matches it.
		shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void fontSizeSetsPageZoomAndRowLabel() {
		MainActivity main = launchMain();
		WebView wv = (WebView) main.findViewById(R.id.wvContent);
		assertEquals(100, wv.getSettings().getTextZoom());
		// Rows are visited out of size order, so every pass changes the zoom, and the last pick,
		// large at 120, is what the new start checks.
		int[] rows = { R.id.fontsize_small_txt, R.id.fontsize_largest_txt, R.id.fontsize_middle_txt, R.id.fontsize_large_txt };
		// Zoom percentages paired by index with the rows: small 75, largest 150, middle 100, large
		// 120.
		int[] zooms = { 75, 150, 100, 120 };
		int[] names = { R.string.fontsize_small, R.string.fontsize_largest, R.string.fontsize_middle, R.string.fontsize_large };
		// The first pass expects the default middle label; each later pass expects the label
		// chosen the pass before.
		String label = app.getString(R.string.fontsize_middle);
		for (int i = 0; i < rows.length; i++) {
			SettingActivity settings = openSettings(main);
			assertEquals(label, text(settings, R.id.item_settings_state_fontsize));
			settings.findViewById(R.id.setting_fontsize).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(rows[i]).performClick();
			assertFalse(dialog.isShowing());
			label = app.getString(names[i]);
			assertEquals(label, text(settings, R.id.item_settings_state_fontsize));
			returnTo(main, settings);
			// The zoom reaches the page view only after the result is returned, not while settings
			// is still open.
			assertEquals(zooms[i], wv.getSettings().getTextZoom());
		}
		// kept: the next start zooms as chosen last, the dialog ticks it
		MainActivity again = launchMain();
		assertEquals(120, ((WebView) again.findViewById(R.id.wvContent)).getSettings().getTextZoom());
		SettingActivity settings = openSettings(again);
		settings.findViewById(R.id.setting_fontsize).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the tick image of the chosen row is visible.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.large_selector_img).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.middle_selector_img).getVisibility());
	}

	@Test
	public void languageRestartsTheAppInIt() {
		ActivityController<MainActivity> controller = launch(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		MainActivity main = controller.get();
		// The default locale gets the English start page.
		assertEquals("file:///android_asset/home/en.html", shadowOf((WebView) main.findViewById(R.id.wvContent)).getLastLoadedUrl());
		SettingActivity settings = openSettings(main);
		assertEquals("1.0 version", text(settings, R.id.item_settings_state_version));
		settings.findViewById(R.id.setting_language).performClick();
		SwithLanguageActivity languages = launch(SwithLanguageActivity.class, shadowOf(settings).getNextStartedActivity()).get();
		ListView list = (ListView) languages.findViewById(R.id.switch_language_list);
		// Two languages are offered, and the first is chosen.
		assertEquals(2, list.getChildCount());
		list.performItemClick(list.getChildAt(0), 0, 0); // 简体中文
		// the launcher intent reaches the singleTask MainActivity, which restarts itself
		controller.newIntent(shadowOf(languages).getNextStartedActivity());
		assertTrue(main.isFinishing());
		// The replacement MainActivity is launched here from the intent the finishing one started.
		MainActivity restarted = launch(MainActivity.class, shadowOf(main).getNextStartedActivity()).get();
		assertEquals("file:///android_asset/home/zh.html",
				shadowOf((WebView) restarted.findViewById(R.id.wvContent)).getLastLoadedUrl());
		// After the restart the hint and strings come from the Chinese resources.
		assertEquals("搜索或输入网址", ((EditText) restarted.findViewById(R.id.index_edit)).getHint().toString());
		assertEquals("主页", restarted.getString(R.string.core_home));
		settings = openSettings(restarted);
		assertEquals("设置", text(settings, R.id.title_title_tv));
		assertEquals("简体中文", text(settings, R.id.item_settings_state_language));
		assertEquals("1.0 版", text(settings, R.id.item_settings_state_version));
		settings.findViewById(R.id.setting_language).performClick();
		languages = launch(SwithLanguageActivity.class, shadowOf(settings).getNextStartedActivity()).get();
		list = (ListView) languages.findViewById(R.id.switch_language_list);
		// The list reflects the stored choice: only the first toggle is checked.
		assertTrue(((ToggleButton) list.getChildAt(0).findViewById(R.id.switch_language_rbtn)).isChecked());
		assertFalse(((ToggleButton) list.getChildAt(1).findViewById(R.id.switch_language_rbtn)).isChecked());
	}

	@Test
	public void clearCacheClearsTheWebViewOnReturn() {
		MainActivity main = launchMain();
		WebView wv = (WebView) main.findViewById(R.id.wvContent);
		SettingActivity settings = openSettings(main);
		settings.findViewById(R.id.setting_clearcache).performClick();
		idle();
		// The toast shows at once, but the page view's cache is not cleared yet.
		assertEquals(app.getString(R.string.setup_clear_cache_success), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(wv).wasClearCacheCalled());
		// History, form data and the cache, including disk files, are cleared only when
		// MainActivity receives the result.
		returnTo(main, settings);
		assertTrue(shadowOf(wv).wasClearHistoryCalled());
		assertTrue(shadowOf(wv).wasClearFormDataCalled());
		assertTrue(shadowOf(wv).wasClearCacheCalled());
		assertTrue(shadowOf(wv).didClearCacheIncludeDiskFiles());
	}

	/** A market app: com.android.vending with an activity for market:// addresses. */
	private void installMarket() throws Exception {
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(market);
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
	}

	@Test
	public void rateRowOpensTheMarketPageOnlyWithAMarket() throws Exception {
		SettingActivity settings = openSettings(launchMain());
		// With no market app installed, the rate row is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.setting_commend).getVisibility());

		installMarket();
		settings = openSettings(launchMain());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_commend).getVisibility());
		settings.findViewById(R.id.setting_commend).performClick();
		Intent market = shadowOf(settings).getNextStartedActivity();
		// The market address carries the app's own package name.
		assertEquals("market://details?id=com.NormeLio.browser", market.getDataString());
		// Shows the intent resolves to the market activity that installMarket registered.
		assertEquals("com.android.vending", app.getPackageManager().resolveActivity(market, 0).activityInfo.packageName);
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the given network type the active, connected one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** MainActivity started as the app's start does; the rating check runs 500 ms later. */
	private Dialog startAndWaitForRating() {
		// Cleared so a dialog from an earlier start is not mistaken for a new one.
		ShadowDialog.reset();
		launchMain();
		// 600 ms of main-looper time covers the 500 ms delay before the rating check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that exists but is no longer showing also counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void ratingDialogAfterFiveStartsOnWifiOnce() throws Exception {
		installMarket();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Three calls to onCreate; together with the start before the test that is four.
		for (int start = 2; start <= 4; start++) { // the app's starts: MApplication counts them (5 wanted)
			app.onCreate();
		}
		assertNull(startAndWaitForRating()); // 4 starts
		// The fifth start.
		app.onCreate();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertNull(startAndWaitForRating()); // 5 starts, not on wifi
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// On wifi, at five starts, the dialog appears, and it is a CapacityView.
		assertTrue(startAndWaitForRating() instanceof CapacityView);
		// A sixth start.
		app.onCreate();
		assertNull(startAndWaitForRating()); // shown once for this version
	}
}
