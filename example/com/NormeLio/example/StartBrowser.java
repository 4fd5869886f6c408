/*
 * Drives a full start of the browser inside a Robolectric JVM test with native graphics on a
 * 360x640dp screen. Host.install prepares the application, then the browser package's launch
 * intent builds MainActivity and takes it through setup, and the main looper is drained so that
 * posted work runs. The test prints the URL that the content WebView last loaded, whether the
 * index title bar is shown, and the edit box hint. It then renders the whole window into a PNG
 * file.
 */
package com.NormeLio.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.NormeLio.browser.MainActivity;
import com.NormeLio.browser.R;
import com.NormeLio.host.Host;
import com.NormeLio.host.ShadowMountedEnvironment;
import com.NormeLio.host.ShadowWebIconDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start example: does the host's part (Android under Robolectric), launches the browser as the
 * launcher does, prints what it shows and saves a picture of the screen to target/start.png.
 * Run: mvn -q test -Dtest=StartBrowser -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowWebIconDatabase.class, ShadowMountedEnvironment.class }, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {

	@Test
	public void start() throws Exception {
		// Runs before the activity is built, so the host setup is in place before the launch
		// intent is looked up and the activity starts.
		Host.install(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage("com.NormeLio.browser"))
				.setup();
		// Work posted to the main looper during setup() has not run yet; idling runs it so the
		// views and the page load are settled before they are read below.
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = controller.get();

		View root = activity.getWindow().getDecorView();
		System.out.println("page loaded: " + shadowOf((android.webkit.WebView) activity.findViewById(R.id.wvContent))
				.getLastLoadedUrl());
		View indexBar = activity.findViewById(R.id.title_lay_index);
		System.out.println("title bar: " + (indexBar != null && indexBar.isShown() ? "index" : "hidden")
				+ ", hint \"" + ((EditText) activity.findViewById(R.id.index_edit)).getHint() + "\"");

		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode is what makes
		// draw() produce real pixels here.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
