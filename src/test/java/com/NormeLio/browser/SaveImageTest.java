/*
 * Exercises saving a long-pressed image against a local HTTP server that serves /img.jpg in full,
 * /cut.jpg only half way, and 404 for any other path, recording every request URI. longPress fakes
 * the page view's hit test and calls the app's long-click listener, returning the popup only if a
 * new one appeared. awaitEnd polls toasts until the download reports success or failure. saved
 * lists IMG_DIR so file names before and after can be compared. Setup starts the server and sets
 * main and wv; teardown stops the server.
 */
package com.NormeLio.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.host.ShadowMountedEnvironment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Saving an image: long-press an image on a page → save → file in IMG_DIR, toasts, menu badge. */
public class SaveImageTest extends BrowserTestBase {

	/**
	 * A 10000-byte body with a fixed pattern, so a saved file is compared byte for byte and a
	 * truncated one cannot match.
	 */
	private static final byte[] IMAGE = new byte[10000];
	static {
		for (int i = 0; i < IMAGE.length; i++) {
			// Each byte is i*7 cut to 8 bits, e.g. index 40 gives 280 mod 256 = 24.
			IMAGE[i] = (byte) (i * 7);
		}
	}

	private HttpServer server;
	/**
	 * Synchronized because the server's handler thread appends while the test thread reads.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private MainActivity main;
	private WebView wv;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; address reads it back from the server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				requests.add(ex.getRequestURI().toString());
				String path = ex.getRequestURI().getPath();
				boolean found = path.equals("/img.jpg"), cut = path.equals("/cut.jpg");
				// A length of -1 sends no body for the 404; both 200 responses declare the full
				// 10000 bytes, even /cut.jpg.
				ex.sendResponseHeaders(found || cut ? 200 : 404, found || cut ? IMAGE.length : -1);
				if (found || cut) {
					// /cut.jpg: the connection drops half way
					ex.getResponseBody().write(IMAGE, 0, found ? IMAGE.length : IMAGE.length / 2);
					ex.getResponseBody().flush();
				}
				ex.close();
			}
		});
		server.start();
		main = launchMain();
		wv = (WebView) main.findViewById(R.id.wvContent);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String address(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * The host reports what is under the finger, then hands the long press to the listener the app
	 * set on the page's view (Robolectric's WebView provider does not pass it on by itself).
	 */
	private PopupWindow longPress(int type, String url) {
		// The latest popup is noted first, so an unchanged value afterwards means the long press
		// opened nothing.
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		// Cleared so an earlier toast cannot be taken for this save's outcome.
		ShadowToast.reset();
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
		shadowOf(wv).getOnLongClickListener().onLongClick(wv);
		idle();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		return pop == before ? null : pop;
	}

	/** Waits (bounded) for the worker's last message to reach the screen as a toast. */
	private String awaitEnd() throws InterruptedException {
		String done = main.getString(R.string.download_success), fail = main.getString(R.string.download_fail);
		// Up to 250 rounds of 20 ms, about five seconds; on timeout the latest toast is still
		// returned, so the failing assertion shows what was said last.
		for (int i = 0; i < 250; i++) {
			idle();
			String toast = ShadowToast.getTextOfLatestToast();
			if (done.equals(toast) || fail.equals(toast)) {
				return toast;
			}
			Thread.sleep(20);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private Set<String> saved() {
		String[] names = new File(ConstantUtil.IMG_DIR).list();
		// list returns null when the folder does not exist, which is treated as an empty set.
		return names == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void longPressedImageIsSavedWithToastsAndBadge() throws Exception {
		View badge = main.findViewById(R.id.more_notice);
		assertEquals(View.GONE, badge.getVisibility());
		// Taken before saving, so the new file is found as the set difference, whatever the folder
		// already held.
		Set<String> before = saved();

		PopupWindow pop = longPress(WebView.HitTestResult.IMAGE_TYPE, address("/img.jpg"));
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.webview_popu_lay_down).performClick();
		assertFalse(pop.isShowing());
		assertEquals(main.getString(R.string.download_success), awaitEnd());
		assertTrue(ShadowToast.showedToast(main.getString(R.string.download_start)));

		Set<String> added = saved();
		added.removeAll(before);
		assertEquals(1, added.size());
		String name = added.iterator().next();
		assertTrue(name.endsWith(".jpg"));
		// The saved file must equal the served bytes exactly.
		assertArrayEquals(IMAGE, Files.readAllBytes(new File(ConstantUtil.IMG_DIR + name).toPath()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		// the gallery is told about the new file
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// the menu shows the pictures badge
		main.findViewById(R.id.menu_more).performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_image_notice).getVisibility());
	}

	@Test
	public void failingAddressLeavesNoFileAndOnlyImagesOfferSaving() throws Exception {
		Set<String> before = saved();
		longPress(WebView.HitTestResult.IMAGE_TYPE, address("/gone.jpg")).getContentView()
				.findViewById(R.id.webview_popu_lay_down).performClick();
		assertEquals(main.getString(R.string.download_fail), awaitEnd());
		// After a 404 the folder is unchanged, with no empty file left behind.
		assertEquals(before, saved());
		assertEquals(View.GONE, main.findViewById(R.id.more_notice).getVisibility());
		// nor a part of one when the connection drops
		longPress(WebView.HitTestResult.IMAGE_TYPE, address("/cut.jpg")).getContentView()
				.findViewById(R.id.webview_popu_lay_down).performClick();
		assertEquals(main.getString(R.string.download_fail), awaitEnd());
		assertEquals(before, saved());

		// an image inside a link is fetched without its query string
		longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, address("/img.jpg?from=link")).getContentView()
				.findViewById(R.id.webview_popu_lay_down).performClick();
		assertEquals(main.getString(R.string.download_success), awaitEnd());
		// The server's last recorded URI shows the query string was dropped.
		assertEquals("/img.jpg", requests.get(requests.size() - 1));

		// without a card it says so and fetches nothing
		ShadowMountedEnvironment.setState(Environment.MEDIA_REMOVED);
		// Request count before the attempt; the same count afterwards proves nothing was fetched.
		int asked = requests.size();
		longPress(WebView.HitTestResult.IMAGE_TYPE, address("/img.jpg")).getContentView()
				.findViewById(R.id.webview_popu_lay_down).performClick();
		idle();
		assertEquals(main.getString(R.string.nosdcard), ShadowToast.getTextOfLatestToast());
		assertEquals(asked, requests.size());

		// a plain link offers nothing
		assertEquals(null, longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, address("/page")));
	}
}
