package com.NormeLio.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Host part: a device with its SD card in. Robolectric reports external storage as removed
 * until told otherwise, which would be too late for what the app decides while it starts (e.g.
 * where the download database lives); with this shadow (@Config(shadows =
 * ShadowMountedEnvironment.class)) it is mounted from the start of each test. setState takes the
 * card out (Environment.MEDIA_REMOVED) or puts it back. As on a device, the card's root stays where
 * it is for the whole run (the app keeps paths under it in static finals, e.g. ConstantUtil.IMG_DIR,
 * while Robolectric would give each test a new folder); it is emptied before each test starts
 * its application (FreshSdCard).
 */
@Implements(Environment.class)
public class ShadowMountedEnvironment extends ShadowEnvironment {

	private static String state = Environment.MEDIA_MOUNTED;

	@Implementation
	protected static String getExternalStorageState() {
		return state;
	}

	public static void setState(String newState) {
		state = newState;
	}

	private static File sdcard;

	@Implementation
	protected static synchronized File getExternalStorageDirectory() {
		if (sdcard == null) {
			try {
				sdcard = Files.createTempDirectory("sdcard").toFile();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			final File root = sdcard;
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					empty(root);
					root.delete();
				}
			});
		}
		// The folder is created again on every call, unlike Android, whose
		// getExternalStorageDirectory only returns the path.
		sdcard.mkdirs();
		return sdcard;
	}

	private static void empty(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				empty(child);
				child.delete();
			}
		}
	}

	/** A fresh card, put in, for the next test (FreshSdCard calls it before the application starts). */
	static synchronized void emptyCard() {
		state = Environment.MEDIA_MOUNTED;
		if (sdcard != null) {
			empty(sdcard);
		}
	}
}
