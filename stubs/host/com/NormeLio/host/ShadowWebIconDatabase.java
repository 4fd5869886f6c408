package com.NormeLio.host;

import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Host part: the device's WebView icon database. Robolectric's WebIconDatabase.getInstance()
 * throws UnsupportedOperationException; with this shadow (@Config(shadows =
 * ShadowWebIconDatabase.class)) it hands back a plain icon database that remembers the folder it
 * was opened on and keeps no icons.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

	private static final PlainIconDatabase INSTANCE = new PlainIconDatabase();

	@Implementation
	protected static WebIconDatabase getInstance() {
		return INSTANCE;
	}

	@Resetter
	public static void reset() {
		INSTANCE.path = null;
	}

	/** The folder the app opened the icon database on, or null. */
	public static String getOpenedPath() {
		return INSTANCE.path;
	}

	static class PlainIconDatabase extends WebIconDatabase {
		String path;

		@Override
		public void open(String path) {
			this.path = path;
		}

		@Override
		public void close() {
			path = null;
		}

		@Override
		public void removeAllIcons() {
		}

		@Override
		public void requestIconForPageUrl(String url, IconListener listener) {
		}

		@Override
		public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener listener) {
		}

		@Override
		public void retainIconForPageUrl(String url) {
		}

		@Override
		public void releaseIconForPageUrl(String url) {
		}
	}
}
