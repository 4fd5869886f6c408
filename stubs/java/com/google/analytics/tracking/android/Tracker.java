package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 SDK's Tracker (libGoogleAnalyticsServices), which no
 * public registry serves. Hits are not sent anywhere: they are only logged.
 */
public class Tracker {

	protected static final String TAG = "GAV3";

	private final Map<String, String> params = new HashMap<String, String>();

	public void set(String key, String value) {
		params.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(params);
		all.putAll(hit);
		Log.i(TAG, "send " + all);
	}
}
