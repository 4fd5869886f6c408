/*
 * Tests PhotoActivity's grid of saved pictures and the PhotoWallAcitvity pager it opens, using
 * real PNG files written into ConstantUtil.IMG_DIR with set modification times so their order is
 * known. Native graphics mode makes bitmaps really encode and decode, which the resolution in the
 * info dialog and the rotation sizes rely on. Pictures are not ready when an activity starts, so
 * waitFor() alternates idling the main looper with short sleeps until a condition holds. touch()
 * holds a finger for a set time on the looper's clock, which separates taps from long presses. The
 * wall test starts the pager from the intent the grid itself fired.
 */
package com.NormeLio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.NormeLio.browser.utils.ConstantUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Pictures and the photo wall: the images saved in IMG_DIR (the host's media provider lists them). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends BrowserTestBase {

	/** A 40x30 PNG, modified the given seconds ago. */
	private static File savePng(String dir, String name, int ageSeconds) throws Exception {
		File file = new File(dir, name);
		// Creates the folder on first use; when it already exists nothing changes.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The age is turned into milliseconds before the current time, e.g. 200 seconds gives a
		// timestamp 200000 ms back.
		file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000L);
		return file;
	}

	/** Three saved pictures, newest first. */
	private static File[] savePictures() throws Exception {
		// Ages of 100, 200 and 300 seconds make c newest and a oldest; b.jpg holds PNG data and is
		// still counted among the three.
		return new File[] { savePng(ConstantUtil.IMG_DIR, "c.png", 100), savePng(ConstantUtil.IMG_DIR, "b.jpg", 200),
				savePng(ConstantUtil.IMG_DIR, "a.png", 300) };
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds of idling and a 20 ms sleep, about four seconds; the final assert
		// reports a timeout as a failure.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	private static void idleFor(long ms) {
		// Advances the looper's clock, so a 1000 ms hold passes as a long press without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger on the view for holdMs, then lifted. */
	private static void touch(View v, long holdMs) {
		long down = SystemClock.uptimeMillis();
		// The finger lands on the view's centre.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idleFor(holdMs);
		// The up event keeps the down time, so both events form one gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// 400 ms after lifting lets any delayed tap handling run before the caller checks.
		idleFor(400);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private PhotoActivity openPictures(final int count) throws Exception {
		final PhotoActivity photos = launch(PhotoActivity.class, new Intent(app, PhotoActivity.class)).get();
		final GridView grid = (GridView) photos.findViewById(R.id.photo_grid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				idleFor(20);
				// Both counts must match: the adapter can hold items before the grid has laid out
				// rows for them.
				return grid.getChildCount() == count && grid.getAdapter().getCount() == count;
			}
		});
		return photos;
	}

	private static View cell(PhotoActivity photos, int i) {
		return ((GridView) photos.findViewById(R.id.photo_grid)).getChildAt(i).findViewById(R.id.photo_image);
	}

	@Test
	public void picturesGridInfoDeleteSelectAllAndEmpty() throws Exception {
		File[] files = savePictures();
		// not the app's: another folder of the same name, a file that is no picture
		savePng(Environment.getExternalStorageDirectory() + "/Pictures/haowangzhi", "other.png", 10);
		new File(ConstantUtil.IMG_DIR, "notes.txt").createNewFile();
		final PhotoActivity photos = openPictures(3);
		assertEquals(View.GONE, photos.findViewById(R.id.photo_no_data).getVisibility());

		// A 1000 ms hold opens the item menu; item 0 is file info.
		touch(cell(photos, 0), 1000);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // file info
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The message starts with the full path and a size, and reports the 40x30 size savePng
		// drew.
		assertTrue(info, info.startsWith("Name: " + files[0].getPath() + "\nSize: ") && info.contains("Resolution: 40x30"));

		touch(cell(photos, 0), 1000);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // delete
		// The confirmation is a custom dialog, so it is read with ShadowDialog rather than as an
		// AlertDialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm_ok).performClick();
		idle();
		assertEquals(app.getString(R.string.common_delete_success), ShadowToast.getTextOfLatestToast());
		assertFalse(files[0].exists());
		final GridView grid = (GridView) photos.findViewById(R.id.photo_grid);
		// The grid refreshes after the file is gone; two pictures remain.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				idleFor(20);
				return grid.getAdapter().getCount() == 2;
			}
		});

		photos.findViewById(R.id.title_photo_edit).performClick();
		assertEquals(View.VISIBLE, photos.findViewById(R.id.photo_op).getVisibility());
		// in edit mode a long press opens no menu (it ticks the picture)
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		touch(cell(photos, 0), 1000);
		// assertSame proves the long press built no new AlertDialog.
		assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
		photos.findViewById(R.id.title_op_select).performClick();
		idle();
		// Select all ticks the two remaining pictures, and the delete label shows their count.
		assertEquals(app.getString(R.string.common_delete) + "(2)", text(photos, R.id.photo_op_delete));
		photos.findViewById(R.id.photo_op_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm_ok).performClick();
		// Once everything is deleted the no-data view shows, the grid hides and the edit title
		// stops responding.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photos.findViewById(R.id.photo_no_data).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, grid.getVisibility());
		assertFalse(files[1].exists() || files[2].exists());
		assertFalse(photos.findViewById(R.id.title_photo_edit).isClickable());
	}

	private static Bitmap shown(View page) {
		Drawable d = ((android.widget.ImageView) page).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void photoWallCounterRotateResetTapAndSlideshow() throws Exception {
		final File[] files = savePictures();
		PhotoActivity photos = openPictures(3);
		// A 50 ms touch is a tap, which fires the intent that opens the wall on the second
		// picture.
		touch(cell(photos, 1), 50);
		// With loading paused the page has no bitmap yet, so shown() stays null after the rotate
		// click.
		ImageLoader.getInstance().pause(); // rotate before the picture has loaded does nothing
		final PhotoWallAcitvity wall = launch(PhotoWallAcitvity.class, shadowOf(photos).getNextStartedActivity()).get();
		// The counter is one-based: pager position 1 of 3 shows "2/3".
		assertEquals("2/3", text(wall, R.id.photo_wall_top_tv));
		ViewPager pager = (ViewPager) wall.findViewById(R.id.photo_wall_center_vp);
		assertEquals(1, pager.getCurrentItem());
		// Pages are tagged with their file's path, so the page is found by file rather than by
		// pager child index.
		final View page = pager.findViewWithTag(files[1].getPath());
		wall.findViewById(R.id.photo_wall_bottom_rotate).performClick();
		assertNull(shown(page));
		ImageLoader.getInstance().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Width 40 means the bitmap is loaded and still upright at 40x30.
				return shown(page) != null && shown(page).getWidth() == 40;
			}
		});

		wall.findViewById(R.id.photo_wall_bottom_rotate).performClick();
		// One quarter turn swaps the sides to 30x40.
		assertEquals(30, shown(page).getWidth());
		assertEquals(40, shown(page).getHeight());
		wall.findViewById(R.id.photo_wall_bottom_rotate).performClick(); // each press one quarter more
		assertEquals(40, shown(page).getWidth());
		wall.findViewById(R.id.photo_wall_bottom_rotate).performClick();
		assertEquals(30, shown(page).getWidth());
		wall.findViewById(R.id.photo_wall_bottom_reset).performClick();
		// Reset after an odd number of turns must bring back 40x30; it is awaited in case it
		// applies later.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(page).getWidth() == 40 && shown(page).getHeight() == 30;
			}
		});

		touch(page, 50);
		// A tap hides both bars, and the next tap shows them again.
		assertEquals(View.GONE, wall.findViewById(R.id.photo_wall_top).getVisibility());
		assertEquals(View.GONE, wall.findViewById(R.id.photo_wall_bottom).getVisibility());
		touch(page, 50);
		assertEquals(View.VISIBLE, wall.findViewById(R.id.photo_wall_top).getVisibility());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.photo_wall_bottom).getVisibility());

		// the slideshow moves on a second later, stops at the last picture; play there says so
		wall.findViewById(R.id.photo_wall_bottom_play).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// From "2/3" one step of the slideshow reaches "3/3".
				return "3/3".equals(text(wall, R.id.photo_wall_top_tv));
			}
		});
		assertEquals(2, pager.getCurrentItem());
		// The play button is back to its photo_wall_play drawable once the slideshow has stopped.
		final Callable<Boolean> stopped = new Callable<Boolean>() {
			public Boolean call() {
				return R.drawable.photo_wall_play == shadowOf(((android.widget.ImageView) wall.findViewById(
						R.id.photo_wall_bottom_play)).getDrawable()).getCreatedFromResId();
			}
		};
		assertTrue(stopped.call());
		wall.findViewById(R.id.photo_wall_bottom_play).performClick();
		// Play on the last picture shows a toast instead of starting.
		assertEquals(app.getString(R.string.photo_wall_scroll_last), ShadowToast.getTextOfLatestToast());

		// the user swipes to the last picture while the slideshow runs: it stops there as well
		pager.setCurrentItem(0);
		wall.findViewById(R.id.photo_wall_bottom_play).performClick();
		// The slideshow starts from the first picture, then the pager is moved to the last one by
		// hand.
		pager.setCurrentItem(2);
		waitFor(stopped);
		wall.findViewById(R.id.photo_wall_bottom_reset).performClick();
		// Reset leaves the current picture, so the counter still reads "3/3".
		assertEquals("3/3", text(wall, R.id.photo_wall_top_tv));
	}
}
