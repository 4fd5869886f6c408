/*
 * Drives the QR scanner end to end under Robolectric. openScanner starts MainActivity, clicks its
 * scan button, launches the scanner with the captured request and fires the preview surface's
 * callbacks. frame renders a QR code into an NV21 buffer, and show feeds such buffers to the
 * scanner, then polls until it finishes. The tests follow both result paths: an address comes back
 * as result code 90 and is loaded by the page view, while other text opens the result screen.
 * mainController and request are set by openScanner and read afterwards, so openScanner must run
 * first.
 */
package com.NormeLio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.text.Selection;
import android.text.Spannable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** QR code: camera frames holding a QR code → an address loads in the browser, other text → result screen. */
public class QrCodeTest extends BrowserTestBase {

	private ActivityController<MainActivity> mainController;
	/**
	 * The intent MainActivity started for a result; receiveResult needs this same intent to match
	 * the pending request.
	 */
	private Intent request;

	/** The index bar's scan button: the scanner with its camera open on the preview surface. */
	private ZxingCaptureActivity openScanner() {
		mainController = launch(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		mainController.get().findViewById(R.id.index_zxing_lay).performClick();
		// The started intent is read from the shadow and launched by hand, since Robolectric does
		// not start the activity itself.
		request = shadowOf(mainController.get()).getNextStartedActivityForResult().intent;
		ZxingCaptureActivity scanner = launch(ZxingCaptureActivity.class, request).get();
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.zxing_capture_preview);
		// The fake surface holder never creates a surface on its own, so each registered callback
		// is told directly.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return scanner;
	}

	/** An NV21 preview frame of the camera's size: the QR code of text in the middle, or a blank page. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 is a full-size luma plane followed by interleaved chroma at quarter size, hence
		// w*h*3/2; for 640x480 that is 307200 plus 153600 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 0xff);
		// Chroma bytes from offset w*h to the end get 0x80, the no-colour midpoint, so with white
		// luma the frame is a plain white page.
		Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
		if (text != null) {
			// Three quarters of the shorter side, e.g. 360 for a 640x480 preview, leaving a blank
			// margin around the code.
			int side = Math.min(w, h) * 3 / 4;
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			// Centring offsets: a 360-wide matrix in a 640x480 frame gives left 140 and top 60.
			int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
			for (int y = 0; y < qr.getHeight(); y++) {
				for (int x = 0; x < qr.getWidth(); x++) {
					if (qr.get(x, y)) {
						// Only dark modules are written, as luma 0; chroma stays neutral.
						nv21[(top + y) * w + left + x] = 0;
					}
				}
			}
		}
		return nv21;
	}

	/** The camera delivers frames; the scanner decodes them in turn on its thread, until one holds a code. */
	private static void show(ZxingCaptureActivity scanner, String... texts) throws Exception {
		Camera camera = Camera.open();
		for (String text : texts) {
			// Frames go in order, so a leading null frame makes the scanner process a blank frame
			// before the one with the code.
			scanner.onPreviewFrame(frame(camera, text), camera);
		}
		// Up to 150 rounds of a 20 ms sleep plus a main-looper drain, about three seconds, ending
		// early once the scanner is finishing.
		for (int i = 0; i < 150 && !scanner.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void webAddressLoadsInTheBrowser() throws Exception {
		ZxingCaptureActivity scanner = openScanner();
		show(scanner, null, "http://m.example.org/qr?id=7"); // the first frame holds no code
		assertTrue(scanner.isFinishing());
		assertEquals(90, shadowOf(scanner).getResultCode());
		shadowOf(mainController.get()).receiveResult(request, 90, shadowOf(scanner).getResultIntent());
		WebView wv = (WebView) mainController.get().findViewById(R.id.wvContent);
		assertEquals("http://m.example.org/qr?id=7", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void otherTextShowsResultScreenToCopyAndSearch() throws Exception {
		ZxingCaptureActivity scanner = openScanner();
		show(scanner, "coupon-2024 HELLO");
		assertTrue(scanner.isFinishing());
		Intent shown = shadowOf(scanner).getNextStartedActivity();
		assertEquals(ZxingResultActivity.class.getName(), shown.getComponent().getClassName());
		ZxingResultActivity result = launch(ZxingResultActivity.class, shown).get();
		TextView text = (TextView) result.findViewById(R.id.result_txt);
		assertEquals("coupon-2024 HELLO", text.getText().toString());

		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		result.findViewById(R.id.result_copy).performClick();
		assertEquals("coupon-2024 HELLO", clipboard.getText().toString());
		assertEquals(app.getString(R.string.zxing_result_copy_toast), ShadowToast.getTextOfLatestToast());
		// Selects the first 11 characters, "coupon-2024", so the second copy takes only that part.
		Selection.setSelection((Spannable) text.getText(), 0, 11); // a selection: only that part
		result.findViewById(R.id.result_copy).performClick();
		assertEquals("coupon-2024", clipboard.getText().toString());

		// The expected address shows that search uses the selected part as its query.
		result.findViewById(R.id.result_search).performClick();
		assertTrue(result.isFinishing());
		// The search intent reaches the existing MainActivity as a new intent.
		mainController.newIntent(shadowOf(result).getNextStartedActivity());
		WebView wv = (WebView) mainController.get().findViewById(R.id.wvContent);
		assertEquals("http://www.google.com/search?q=coupon-2024", shadowOf(wv).getLastLoadedUrl());
		// An intent carrying the zxing_result extra directly; its space, ampersand and hash become
		// %20, %26 and %23 in the query.
		mainController.newIntent(new Intent(app, MainActivity.class).putExtra("zxing_result", "fish & chips #2"));
		assertEquals("http://www.google.com/search?q=fish%20%26%20chips%20%232", shadowOf(wv).getLastLoadedUrl());
	}
}
