package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng push SDK's PushAgent (com.umeng.message), which no public registry
 * serves. There is no push channel here: it only keeps the service class that messages would be
 * handed to (a message is delivered by starting that service with the message in the "body"
 * extra).
 */
public class PushAgent {

	private static final String TAG = "PushAgent";
	private static PushAgent instance;

	private Class<? extends UmengBaseIntentService> pushIntentServiceClass;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		Log.i(TAG, "enable");
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
		pushIntentServiceClass = clazz;
		Log.i(TAG, "push intent service " + clazz.getName());
	}
}
