package com.NormeLio.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.NormeLio.host.Host;
import com.NormeLio.host.ShadowMountedEnvironment;
import com.NormeLio.host.ShadowWebIconDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The host's part for every test: Robolectric as the device, stubs/host installed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowWebIconDatabase.class, ShadowMountedEnvironment.class }, qualifiers = "w360dp-h640dp")
public abstract class BrowserTestBase {

	// Replaced before each test by installHost.
	protected MApplication app;

	@Before
	public void installHost() {
		app = (MApplication) RuntimeEnvironment.getApplication();
		// Installed before any test launches an activity.
		Host.install(app);
	}

	/** Runs what the main looper has queued (handlers, posted frames, delayed messages due). */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches an activity as the system does and lets its start finish. */
	protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible. idle() then runs
		// what those steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	protected MainActivity launchMain() {
		// The same launch intent a home screen uses for this package.
		return launch(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
				.get();
	}
}
