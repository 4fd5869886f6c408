package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Umeng push SDK's UmengBaseIntentService (com.umeng.message), which no public
 * registry serves. Each intent the service is started with is a push message, handed to
 * onMessage on the service's worker thread.
 */
public abstract class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	protected void onMessage(Context context, Intent intent) {
		Log.i("UmengBaseIntentService", "onMessage");
	}
}
