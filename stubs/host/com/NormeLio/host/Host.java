package com.NormeLio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tc.lib.core.DownloadService;

import org.robolectric.Robolectric;

import java.util.Collections;

/**
 * The host's part of a device, for Robolectric: the parts of Android that it lacks. A test or
 * the start example runs with
 * {@code @Config(shadows = {ShadowWebIconDatabase.class, ShadowMountedEnvironment.class})}
 * (the WebView icon database; external storage mounted from the start) and calls
 * {@link #install(Application)} before it launches an activity:
 * <ul>
 * <li>the media provider (authority "media", {@link MediaStoreProvider}) over the images on
 * external storage;</li>
 * <li>DownloadService created as the system would on the first bind, its binder handed to
 * whoever binds to it, and listed by ActivityManager.getRunningServices;</li>
 * <li>ActivityManager.getRunningTasks: the top task is the activity last resumed (the home
 * screen before any).</li>
 * </ul>
 */
public final class Host {

	/** What the device shows in front before the app's first activity. */
	public static final ComponentName HOME = new ComponentName("com.android.launcher",
			"com.android.launcher2.Launcher");

	private Host() {
	}

	public static void install(Application app) {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

		DownloadService service = Robolectric.setupService(DownloadService.class);
		Intent intent = new Intent(app, DownloadService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(intent));
		// A created service is listed by getRunningServices, as on a device (ServiceUtil reads it).
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, DownloadService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));

		setTopActivity(app, HOME);
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				setTopActivity(activity, activity.getComponentName());
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** Makes getRunningTasks report one task with this activity on top. */
	public static void setTopActivity(Context context, ComponentName top) {
		// This is always a single task whose base and top are the same activity, with
		// numActivities 1. On a device the base is the task's root and the count covers the whole
		// back stack.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		task.baseActivity = top;
		task.numActivities = 1;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}
}
