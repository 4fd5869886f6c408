/*
 * Exercises the start page's hot-site grid, the bottom menu panel and night mode on MainActivity.
 * hotGrid() focuses the address bar and takes the grid from the pager's first page, found by its
 * switcher tag; pass() advances the main looper's clock so timed animations and delayed posts run.
 * mask() scans the views the shadowed window manager holds for a plain-coloured FrameLayout
 * belonging to this activity, which is how the tests see the night overlay. The chosen mode is
 * also read back from default shared preferences under "browser_model", and a fresh launch must
 * restore it.
 */
package com.NormeLio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.NormeLio.browser.entity.UrlEntity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Hot sites, the menu and night mode. */
public class HotMenuTest extends BrowserTestBase {

	private MainActivity main;

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private static void pass(int ms) {
		// Runs every main-looper task due within the given milliseconds, moving the looper's clock
		// instead of waiting.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private GridView hotGrid() {
		main.findViewById(R.id.index_edit).requestFocus();
		idle();
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		return (GridView) f.getView().findViewById(R.id.hot_gridview);
	}

	/** The night mask the app put over the window: its colour, or 0 when there is none. */
	private int mask() {
		// Shadow.extract yields the window manager's shadow, whose getViews lists the views added
		// straight to windows.
		ShadowWindowManagerImpl wm = Shadow.extract(main.getWindowManager());
		for (View v : wm.getViews()) {
			// The context check skips views belonging to other activities, such as one from an
			// earlier launch.
			if (v instanceof FrameLayout && v.getBackground() instanceof ColorDrawable && v.getContext() == main) {
				return ((ColorDrawable) v.getBackground()).getColor();
			}
		}
		return 0;
	}

	@Test
	public void hotTabShowsTheSitesOfThePageAndOpensOne() {
		main = launchMain();
		GridView grid = hotGrid();
		// The hot panel shows while the address bar has focus.
		assertEquals(View.VISIBLE, main.findViewById(R.id.include_fragment).getVisibility());
		// Nine sites on the default language page.
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("Wikipedia", ((TextView) grid.getChildAt(0).findViewById(R.id.gridview_item_name)).getText().toString());
		assertEquals("Google", ((UrlEntity) grid.getAdapter().getItem(1)).getTitle());
		// Clicking position 1 must load that site's URL and hide the hot panel.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		idle();
		assertEquals("https://www.google.com", shadowOf((WebView) main.findViewById(R.id.wvContent)).getLastLoadedUrl());
		assertEquals(View.GONE, main.findViewById(R.id.include_fragment).getVisibility());
	}

	@Test
	public void menuOpensAndClosesNightIsKeptDayUndoesExitCloses() {
		ActivityController<MainActivity> controller = launch(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		main = controller.get();
		View menu = main.findViewById(R.id.bottom_dialog);
		click(R.id.menu_more);
		// The panel opens over time; after 400 ms it is shown with a positive height.
		pass(400);
		assertTrue(main.popupWindow.isShow());
		assertTrue(menu.getLayoutParams().height > 0);
		// a touch inside the open panel leaves it open
		main.popupWindow.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, menu.getTop() + 5, 0));
		pass(400);
		assertTrue(main.popupWindow.isShow());
		// In day mode the mode entry offers night.
		assertEquals(main.getString(R.string.night), ((TextView) main.findViewById(R.id.popup_model_txt)).getText().toString());
		click(R.id.menu_more);
		pass(400);
		assertFalse(main.popupWindow.isShow());
		// A closed panel is collapsed to height zero.
		assertEquals(0, menu.getLayoutParams().height);

		assertEquals(0, mask());
		click(R.id.menu_more);
		click(R.id.popup_model);
		// The mode switch closes the menu and writes "night" to preferences within the second
		// allowed here.
		pass(1000);
		assertFalse(main.popupWindow.isShow());
		assertEquals("night", PreferenceManager.getDefaultSharedPreferences(app).getString("browser_model", null));
		// The overlay colour night mode must add to the window.
		assertEquals(0x90141416, mask());

		// exit closes the browser
		click(R.id.menu_more);
		click(R.id.popup_exit);
		pass(200);
		assertTrue(main.isFinishing());
		// The controller takes the finished activity through to destroy, so the next launch builds
		// a fresh one.
		controller.pause().stop().destroy();

		// night is kept across starts; day undoes it
		main = launchMain();
		// The new activity reads the saved mode and puts the overlay back, and its mode entry now
		// offers day.
		assertEquals(0x90141416, mask());
		click(R.id.menu_more);
		assertEquals(main.getString(R.string.day), ((TextView) main.findViewById(R.id.popup_model_txt)).getText().toString());
		click(R.id.popup_model);
		pass(1000);
		assertEquals(0, mask());
		assertEquals("day", PreferenceManager.getDefaultSharedPreferences(app).getString("browser_model", null));
	}

	@Test
	public void hotSitesFollowTheLanguagePage() {
		// commit() writes synchronously, so the activity reads "zh" as soon as it launches.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "zh").commit();
		main = launchMain();
		GridView grid = hotGrid();
		assertEquals("\u767e\u5ea6", ((UrlEntity) grid.getAdapter().getItem(0)).getTitle());
		assertEquals("https://www.baidu.com", ((UrlEntity) grid.getAdapter().getItem(0)).getUrl());
	}

	@Test
	public void menuKeyTogglesTheMenuButNotOverTheAddressBar() {
		main = launchMain();
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		assertTrue(main.popupWindow.isShow());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		assertFalse(main.popupWindow.isShow());
		// With the address bar open the menu key is ignored: after menu_more is clicked the panel
		// still reads as closed.
		hotGrid();
		click(R.id.menu_more);
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		assertFalse(main.popupWindow.isShow());
	}
}
