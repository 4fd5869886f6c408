/*
 * Fragment base that reports page views to three analytics libraries from lifecycle callbacks.
 * Google Analytics and Umeng are keyed by the runtime subclass name, so each subclass reports as
 * its own page; Umeng's page start and end pair with onResume and onPause, and Flurry's session
 * pairs with onStart and onStop.
 */
package com.NormeLio.browser.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.NormeLio.browser.R;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.umeng.analytics.MobclickAgent;

/**
 * 自己管理自己的埋点
 * 
 */
public class StatisticFragment extends Fragment {

	protected static final String POSITION = "position";
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume sends through this tracker, so onCreate must have run first.
		tracker = EasyTracker.getInstance(getActivity());

	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// [GA]
		tracker.set("&cd", getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());

		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onStart() {
		super.onStart();
		// [FL]
		FlurryAgent.onStartSession(getActivity(),
				getResources().getString(R.string.flurry_id));

	}

	@Override
	public void onStop() {
		super.onStop();
		// [FL]
		FlurryAgent.onEndSession(getActivity());
	}

}
