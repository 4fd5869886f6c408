package com.NormeLio.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host part: a device with its SD card in. Robolectric reports external storage as removed
 * until told otherwise, which would be too late for what the app decides while it starts (e.g.
 * where the download database lives); with this shadow (@Config(shadows =
 * ShadowMountedEnvironment.class)) it is mounted from the start of each test. setState takes the
 * card out (Environment.MEDIA_REMOVED) or puts it back.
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

	@Resetter
	public static void reset() {
		ShadowEnvironment.reset();
		state = Environment.MEDIA_MOUNTED;
	}
}
