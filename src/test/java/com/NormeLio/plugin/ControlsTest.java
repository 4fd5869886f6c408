/*
 * Tests shared widgets outside their screens. TopBar is built from an attribute set, then
 * measured, laid out and clicked. The app wall view's red dot shows once a day, and a tap on the
 * view opens the app centre. CopyOfBasePopupWindow adds a backdrop and content to its parent and
 * closes on a tap above the content or on dismiss. The rating dialog's feedback and cancel buttons
 * are also checked. The helpers at the end advance the main looper for animations, build touch
 * events and search a view tree by type.
 */
package com.NormeLio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NormeLio.browser.BrowserTestBase;
import com.NormeLio.browser.MainActivity;
import com.NormeLio.browser.R;
import com.NormeLio.browser.view.TopBar;
import com.NormeLio.browser.view.TopBarClickListener;
import com.NormeLio.browser.view.popupwindow.CopyOfBasePopupWindow;
import com.NormeLio.comment.CommentHelper;
import com.NormeLio.plugin.common.SharePrefenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The controls the layouts use, and the rating dialog's other buttons. */
public class ControlsTest extends BrowserTestBase {

	@Test
	public void topBarIsBuiltFromItsAttributesAndReportsClicks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Right button colour is the one attribute left out; plain, built further down, has none
		// at all.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.title, "Downloads")
				.addAttribute(R.attr.titleTextSize, "18")
				.addAttribute(R.attr.titleTextColor, "#ff112233")
				.addAttribute(R.attr.leftButtonText, "Back")
				.addAttribute(R.attr.leftButtonTextColor, "#ff445566")
				.addAttribute(R.attr.rightButtonText, "Edit")
				.build();
		TopBar bar = new TopBar(activity, attrs);
		// Children are read by position: left button, right button, then title.
		Button left = (Button) bar.getChildAt(0);
		Button right = (Button) bar.getChildAt(1);
		TextView title = (TextView) bar.getChildAt(2);
		assertEquals("Downloads", title.getText().toString());
		// 18 is read as sp, so the expected pixel size is scaled by the display metrics.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics()),
				title.getTextSize(), 0.01f);
		assertEquals(0xff112233, title.getCurrentTextColor());
		assertEquals("Back", left.getText().toString());
		assertEquals(0xff445566, left.getCurrentTextColor());
		assertEquals("Edit", right.getText().toString());

		// Exact specs of 360 by 48 dp give the bar a fixed size to lay out against.
		bar.measure(View.MeasureSpec.makeMeasureSpec(TopBar.dip2px(activity, 360), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(TopBar.dip2px(activity, 48), View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
		// The left button is laid out 40 dp wide.
		assertEquals(TopBar.dip2px(activity, 40), left.getWidth());
		// The title lies between the two buttons.
		assertTrue(title.getLeft() >= left.getRight() && title.getRight() <= right.getLeft());

		final List<String> clicks = new ArrayList<String>();
		bar.setTopBarClickListener(new TopBarClickListener() {
			public void leftBtnClick() {
				clicks.add("left");
			}

			public void rightBtnClick() {
				clicks.add("right");
			}
		});
		left.performClick();
		right.performClick();
		// Each button reports to its own callback, in click order.
		assertEquals("[left, right]", clicks.toString());

		// without the size attribute the title is 20sp
		TopBar plain = new TopBar(activity, Robolectric.buildAttributeSet().build());
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics()),
				((TextView) plain.getChildAt(2)).getTextSize(), 0.01f);
	}

	@Test
	public void appWallShowsItsRedDotOnceADayAndOpensTheAppCentre() {
		MainActivity main = launchMain();
		// The wall view is found by type anywhere in the window's view tree.
		CyPluginAppWallView wall = find((ViewGroup) main.getWindow().getDecorView(), CyPluginAppWallView.class);
		View dot = wall.findViewById(R.id.cy_plugin_share_reddotimg);
		assertEquals(View.VISIBLE, dot.getVisibility()); // never tapped
		// Drains the activities started on launch, so the next one read comes from the tap.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}

		// A down followed by an up counts as the tap that opens the centre.
		touch(wall, MotionEvent.ACTION_DOWN);
		touch(wall, MotionEvent.ACTION_UP);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CyPluginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(View.GONE, dot.getVisibility());
		// the same day a new view shows none; a day later it shows again
		assertEquals(View.GONE, new CyPluginAppWallView(main).findViewById(R.id.cy_plugin_share_reddotimg).getVisibility());
		// The stored date is in yyyyMMdd form; 86400000 ms is one day, so storing the previous day
		// makes the dot due again.
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
		new SharePrefenceUtil(main, "appwall").setDateAppWall(yesterday);
		assertEquals(View.VISIBLE, new CyPluginAppWallView(main).findViewById(R.id.cy_plugin_share_reddotimg).getVisibility());
	}

	@Test
	public void popupSlidesInOverABackdropAndATapAboveItOrDismissClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout parent = new RelativeLayout(activity);
		activity.setContentView(parent);
		// The popup adds its views to the given parent, so they can be counted as parent's
		// children.
		CopyOfBasePopupWindow popup = new CopyOfBasePopupWindow(activity, parent, R.layout.dialog_bookmark_option);
		// An array, so the anonymous listener can increment it.
		final int[] dismissed = new int[1];
		popup.setDismissListener(new CopyOfBasePopupWindow.PopupWindowDismissListener() {
			public void getDismiss() {
				dismissed[0]++;
			}
		});

		popup.show();
		settle();
		assertTrue(popup.isShow());
		// Showing adds two children: the backdrop first, then the content.
		assertEquals(2, parent.getChildCount());
		View backdrop = parent.getChildAt(0);
		View content = parent.getChildAt(1);
		// After sliding in, the content has a height and its bottom meets the parent's bottom.
		assertTrue(content.getHeight() > 0 && content.getBottom() == parent.getHeight());

		// a tap on the backdrop above the content closes it
		backdrop.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, content.getTop() / 2f));
		settle();
		assertFalse(popup.isShow());
		// Closing removes both children.
		assertEquals(0, parent.getChildCount());
		// The listener fired once, for the backdrop tap.
		assertEquals(1, dismissed[0]);

		popup.show();
		settle();
		popup.dismiss();
		settle();
		assertFalse(popup.isShow());
		assertEquals(0, parent.getChildCount());
	}

	@Test
	public void ratingDialogFeedbackOpensTheConversationAndCancelJustCloses() {
		MainActivity main = launchMain();
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// Both button ids are looked up by name in the app's resources.
		int feedback = app.getResources().getIdentifier("cy_feedback", "id", app.getPackageName());
		int cancel = app.getResources().getIdentifier("cy_cancel", "id", app.getPackageName());

		new CommentHelper(main).showDialog(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(feedback).performClick();
		assertFalse(dialog.isShowing());
		// Feedback closes the dialog and starts the conversation screen named here.
		assertEquals("com.umeng.fb.example.ConversationDetailActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		new CommentHelper(main).showDialog(main);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closes the dialog and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Lets the layout pass and the 200 ms animations run. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static MotionEvent event(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The touch is at x 10 and the given y, with the down time and the event time equal.
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(event(action, 5));
	}

	/**
	 * Depth-first search that checks each child before its descendants and returns the first
	 * match, or null when none is found.
	 */
	private static <T> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof ViewGroup) {
				T found = find((ViewGroup) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
