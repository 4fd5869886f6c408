package com.umeng.fb.push;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackPush (com.umeng.fb.push), which no public
 * registry serves. There is no push channel here: replies pushed to the app reach it through the
 * Umeng push stand-in (com.umeng.message), so this only logs.
 */
public class FeedbackPush {

	private static FeedbackPush instance;

	private FeedbackPush() {
	}

	public static synchronized FeedbackPush getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackPush();
		}
		return instance;
	}

	public void init(boolean enable) {
		Log.i("FeedbackPush", "init " + enable);
	}
}
