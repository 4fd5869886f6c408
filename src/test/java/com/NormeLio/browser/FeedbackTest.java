/*
 * Drives the feedback flow under Robolectric: the launch intent starts MainActivity, its settings
 * button starts SettingActivity, and that screen's feedback row starts the conversation screen,
 * where a message is sent, kept and refreshed. push() feeds MyPushIntentService an intent shaped
 * like an arriving push, then waits for its worker thread and its main-thread handler, so the
 * assertions after each call see the finished effect. The notice views on both live activities
 * must stay hidden for pushes without a usable reply_id and show for one with an id. They must
 * hide again once feedback has been opened and the screens resume.
 */
package com.NormeLio.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.example.ConversationDetailActivity;
import com.umeng.fb.example.MyPushIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Feedback: settings → conversation; a reply pushed with a reply_id lights the red dots until feedback is opened. */
public class FeedbackTest extends BrowserTestBase {

	/** A push as the Umeng push service hands it on: body → custom → reply_id. */
	private void push(String custom) throws Exception {
		// The inner body gets a custom field only when one is given, so push(null) sends a body
		// with no custom key at all.
		JSONObject body = new JSONObject();
		if (custom != null) {
			body.put("custom", custom);
		}
		// The extra is JSON nested twice: an outer object whose "body" field is the inner body
		// serialised to a string, and that inner body holds "custom" as a string too.
		Intent intent = new Intent(app, MyPushIntentService.class)
				.putExtra("body", new JSONObject().put("body", body.toString()).toString());
		// startCommand(0, 1) delivers the intent with start id 1 and returns at once; the
		// service's work runs later.
		MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class, intent).create()
				.startCommand(0, 1).get();
		// Polls at most 150 times at 20 ms, about three seconds, until the service stops itself;
		// if it never does, the loop just ends and the later assertions fail instead.
		for (int i = 0; i < 150 && !shadowOf(service).isStoppedBySelf(); i++) { // its worker thread
			Thread.sleep(20);
		}
		// Anything the service posted back to the main looper only runs once the looper is idled.
		idle(); // its handler
	}

	private static int visibility(android.app.Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void sendMessageThenPushedReplySetsRedDotsUntilFeedbackOpened() throws Exception {
		ActivityController<MainActivity> mainController = launch(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		MainActivity main = mainController.get();
		main.findViewById(R.id.menu_setting).performClick();
		ActivityController<SettingActivity> settingsController = launch(SettingActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent);
		SettingActivity settings = settingsController.get();
		// Both dots start hidden, the baseline the pushes below are measured against.
		assertEquals(View.GONE, visibility(main, R.id.more_notice));
		assertEquals(View.GONE, visibility(settings, R.id.setting_notice_red));

		settings.findViewById(R.id.setting_feedback).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		ConversationDetailActivity feedback = launch(ConversationDetailActivity.class, open).get();
		((EditText) feedback.findViewById(R.id.umeng_fb_reply_content)).setText("  the page is too small  ");
		feedback.findViewById(R.id.umeng_fb_send).performClick();
		idle();
		ListView replies = (ListView) feedback.findViewById(R.id.umeng_fb_reply_list);
		// One sent message gives one adapter entry, and the input box is emptied after sending.
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals("", ((EditText) feedback.findViewById(R.id.umeng_fb_reply_content)).getText().toString());
		feedback.finish();
		// kept: opened again, the conversation shows the message
		feedback = launch(ConversationDetailActivity.class, open).get();
		replies = (ListView) feedback.findViewById(R.id.umeng_fb_reply_list);
		// getChildCount counts laid-out rows, so this checks the kept message is actually drawn,
		// not only held by the adapter.
		assertEquals(1, replies.getChildCount());
		assertEquals("the page is too small",
				((TextView) replies.getChildAt(0).findViewById(R.id.umeng_fb_reply_item_content)).getText().toString());
		feedback.finish();
		// recreated (turned, or restored), then handed a new intent: it refreshes the conversation
		feedback = launch(ConversationDetailActivity.class, open).recreate().newIntent(open).get();
		// Idling after recreate and newIntent lets the refresh they trigger run before the count
		// is read.
		idle();
		assertEquals(1, ((ListView) feedback.findViewById(R.id.umeng_fb_reply_list)).getAdapter().getCount());
		feedback.finish();

		push(null); // no reply_id: nothing
		// An empty reply_id is treated the same as a missing one: neither dot changes.
		push(new JSONObject().put("reply_id", "").toString());
		assertEquals(View.GONE, visibility(main, R.id.more_notice));
		assertEquals(View.GONE, visibility(settings, R.id.setting_notice_red));

		// A non-empty reply_id is what turns both dots on.
		push(new JSONObject().put("reply_id", "r-1").toString());
		assertEquals(View.VISIBLE, visibility(main, R.id.more_notice));
		assertEquals(View.VISIBLE, visibility(settings, R.id.setting_notice_red));
		// Opening the menu panel reveals a third dot, on the panel's settings entry.
		main.findViewById(R.id.menu_more).performClick();
		assertEquals(View.VISIBLE, visibility(main, R.id.more_setting_notice));

		// feedback opened and left: the dots are gone where the user comes back to
		settings.findViewById(R.id.setting_feedback).performClick();
		assertEquals(ConversationDetailActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Pause and resume make settings read the notice state again, now that feedback has been
		// opened.
		settingsController.pause().resume();
		assertEquals(View.GONE, visibility(settings, R.id.setting_notice_red));
		// Settings is torn down before main resumes, as when the user backs out through it.
		settingsController.pause().stop().destroy();
		mainController.pause().resume();
		assertEquals(View.GONE, visibility(main, R.id.more_notice));
		assertEquals(View.GONE, visibility(main, R.id.more_setting_notice));
	}
}
