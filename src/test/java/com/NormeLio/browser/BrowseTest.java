/*
 * Drives MainActivity under Robolectric by sending key events, view clicks and the WebView client
 * callbacks a real page load would fire, then checks which bar buttons show, what the WebView was
 * asked to load and what was started or toasted. Each test first calls start, which keeps the
 * controller, activity and WebView in fields that every helper reads. Pages are simulated: page or
 * finished must be called after each navigation so the activity sees it start and finish. Delayed
 * work such as the exit window and the load of a shared address only runs once later advances the
 * main looper clock.
 */
package com.NormeLio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Browsing controls, Back, load errors, tel: links and addresses from other apps. */
public class BrowseTest extends BrowserTestBase {

	/**
	 * The start page the activity loads first in the default language; tests compare the last
	 * loaded address with it.
	 */
	private static final String HOME = "file:///android_asset/home/en.html";

	/**
	 * Kept so a later test step can deliver a new intent to the running activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private WebView wv;

	/**
	 * A null intent launches the activity without data; the fields set here must be filled before
	 * any other helper is used.
	 */
	private void start(Intent intent) {
		controller = launch(MainActivity.class, intent);
		main = controller.get();
		wv = (WebView) main.findViewById(R.id.wvContent);
	}

	private ShadowWebView web() {
		return shadowOf(wv);
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	/** The WebView goes to url (a link, or the load the app asked for) and finishes it. */
	private void page(String url) {
		// The shadow WebView only knows an address once it is in its history, so canGoBack and
		// getUrl follow the pushed entries.
		web().pushEntryToHistory(url);
		finished(url);
	}

	/** The WebView starts and finishes the page it is on (after back, forward, reload). */
	private void finished(String url) {
		// Fired in the order a real load uses: start, title, finish; the bar's refresh and stop
		// buttons switch on the start and finish calls.
		WebViewClient client = web().getWebViewClient();
		client.onPageStarted(wv, url, null);
		web().getWebChromeClient().onReceivedTitle(wv, url);
		client.onPageFinished(wv, url);
		idle();
	}

	private void back() {
		// Both the down and up events are sent because the activity may act on either; idle then
		// runs what the key handling posted.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void later(long millis) {
		// Moves the main looper clock forward, running delayed messages that fall due, such as the
		// exit window's end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void backForwardHomeRefreshStopAndBackKey() {
		start(null);
		page(HOME);
		page("http://a.example/");
		page("http://b.example/");
		assertTrue(view(R.id.menu_goback).isShown());
		assertTrue(view(R.id.menu_nogoforward).isShown());

		// With HOME, a and b in history, back lands on a and makes forward available.
		click(R.id.menu_goback);
		assertEquals("http://a.example/", wv.getUrl());
		finished("http://a.example/");
		assertTrue(view(R.id.menu_goforward).isShown());
		click(R.id.menu_goforward);
		assertEquals("http://b.example/", wv.getUrl());
		finished("http://b.example/");
		assertTrue(view(R.id.menu_nogoforward).isShown());

		// Refresh counts one reload; the started callback then swaps refresh for the stop button
		// until the page finishes.
		click(R.id.website_refresh);
		assertEquals(1, web().getReloadInvocations());
		web().getWebViewClient().onPageStarted(wv, "http://b.example/", null);
		assertTrue(view(R.id.website_cancel).isShown());
		assertFalse(view(R.id.website_refresh).isShown());
		click(R.id.website_cancel); // stop
		finished("http://b.example/");
		assertTrue(view(R.id.website_refresh).isShown());

		// Home loads the start page, and the home button is hidden while the start page is shown.
		click(R.id.menu_home);
		assertEquals(HOME, web().getLastLoadedUrl());
		page(HOME);
		assertFalse(view(R.id.menu_home).isShown());

		// Back: first the open address bar, then the page history, then twice to leave.
		view(R.id.index_edit).requestFocus();
		idle();
		assertTrue(view(R.id.title_lay_input_url).isShown());
		back();
		assertFalse(view(R.id.title_lay_input_url).isShown());
		assertTrue(view(R.id.title_lay_index).isShown());
		// Back with no bar open calls goBack once; the WebView returns to b because HOME was
		// pushed again after b.
		int backs = web().getGoBackInvocations();
		back();
		assertEquals(backs + 1, web().getGoBackInvocations());
		assertEquals("http://b.example/", wv.getUrl());
		while (wv.canGoBack()) {
			back();
		}
		// With no history left, the first Back only warns with a toast and the second, within the
		// window, finishes the activity.
		back();
		assertEquals(main.getString(R.string.exit_press), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		later(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void telLinksErrorsAndAddressesFromOtherApps() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shared.example/"));
		start(view);
		// The shared address is not loaded at once: the start page comes first and the address
		// follows after the delay.
		assertEquals(HOME, web().getLastLoadedUrl());
		later(1000);
		assertEquals("http://shared.example/", web().getLastLoadedUrl());

		WebViewClient client = web().getWebViewClient();
		// A tel: address is taken over and turned into a dial intent carrying the same address,
		// while a market: address is taken over without starting anything; an https address
		// returns false and stays with the WebView.
		assertTrue(client.shouldOverrideUrlLoading(wv, "tel:10086"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(wv, "market://details?id=x"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(client.shouldOverrideUrlLoading(wv, "https://ok.example/"));

		// A failed load is searched for: the address, or what the user typed; without wifi, on mobile.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no wifi info the error path treats the device as on mobile data and still searches.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // a device without wifi
		// Error -2 on an address searches for its host: the scheme and trailing slash are dropped,
		// giving nosuch.example.
		client.onReceivedError(wv, -2, "host lookup", "http://nosuch.example/");
		assertEquals("http://www.google.com/search?q=nosuch.example", web().getLastLoadedUrl());
		view(R.id.index_edit).requestFocus();
		EditText input = (EditText) view(R.id.input_url_edit);
		input.setText("cheap flights & c++");
		click(R.id.input_url_go);
		// After typed text fails, the search uses the typed words percent-encoded: space becomes
		// %20, ampersand %26, plus %2B.
		client.onReceivedError(wv, -2, "host lookup", "http://cheap flights & c++");
		assertEquals("http://www.google.com/search?q=cheap%20flights%20%26%20c%2B%2B", web().getLastLoadedUrl());
		// An unsupported-scheme error loads nothing, so the last loaded address stays the previous
		// search.
		client.onReceivedError(wv, -10, "unsupported scheme", "foo://bar");
		assertEquals("http://www.google.com/search?q=cheap%20flights%20%26%20c%2B%2B", web().getLastLoadedUrl());

		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// With both networks disconnected the error only shows the no-network toast and loads no
		// search.
		client.onReceivedError(wv, -2, "host lookup", "http://offline.example/");
		idle();
		assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals("http://www.google.com/search?q=cheap%20flights%20%26%20c%2B%2B", web().getLastLoadedUrl());

		// Another app sends an address while the browser is open.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://second.example/")));
		assertEquals("http://second.example/", web().getLastLoadedUrl());
	}

	@Test
	public void searchBarClosesBeforeBackExitWindowEndsChineseErrorsGoToBaidu() {
		start(null);
		page(HOME);
		page("http://a.example/");
		click(R.id.website_search);
		// Back closes the open search bar first and does not navigate.
		back();
		assertFalse(view(R.id.title_lay_search).isShown());
		assertEquals(0, web().getGoBackInvocations());

		// After two seconds a second Back only warns again.
		back();
		finished(HOME);
		back();
		assertEquals(main.getString(R.string.exit_press), ShadowToast.getTextOfLatestToast());
		// The window has passed, so after resetting toasts the next Back warns again instead of
		// leaving.
		later(2100);
		ShadowToast.reset();
		back();
		assertEquals(main.getString(R.string.exit_press), ShadowToast.getTextOfLatestToast());
		later(200);
		assertFalse(main.isFinishing());

		// In Chinese the error search goes to Baidu; a second activity is started so the qualifier
		// takes effect.
		RuntimeEnvironment.setQualifiers("zh");
		start(null);
		WebViewClient client = web().getWebViewClient();
		client.onReceivedError(wv, -2, "host lookup", "http://nosuch.example/");
		assertEquals("http://m.baidu.com/s?word=nosuch.example", web().getLastLoadedUrl());
		view(R.id.index_edit).requestFocus();
		((EditText) view(R.id.input_url_edit)).setText("机票");
		click(R.id.input_url_go);
		client.onReceivedError(wv, -2, "host lookup", "http://机票");
		assertEquals("http://m.baidu.com/s?word=%E6%9C%BA%E7%A5%A8", web().getLastLoadedUrl());
		// Only a failed lookup (-2) searches for the typed words; others search for the address.
		client.onReceivedError(wv, -6, "connect", "http://jp.example/");
		assertEquals("http://m.baidu.com/s?word=jp.example", web().getLastLoadedUrl());
	}
}
