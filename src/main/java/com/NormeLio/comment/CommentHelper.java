/*
 * Decides whether to show the rating dialog, keeping the state it reads in the CY_COMMENT shared
 * preferences: a launch threshold, a launch count that restarts for each app version, and a wifi
 * flag. init stores the threshold, counts the launch and then checks; show repeats the check after
 * a delay. The check passes only when the version-name key is unset, the channel string resource
 * names a supported store that ApplicationVerdict reports as available, the count has reached the
 * threshold and the device is on wifi. Passing shows CapacityView, whose buttons open the store
 * page or the Umeng feedback screen.
 */
package com.NormeLio.comment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.NormeLio.comment.application.ApplicationVerdict;
import com.NormeLio.comment.net.ConnectionVerdict;
import com.umeng.fb.FeedbackAgent;

/**
 * 判断是否要弹出能力不行界面：保存启动次数和版本号，评分渠道只有 googleplay 和 mobogenie
 */
public class CommentHelper {

	/**
	 * 保存的字段为启动次数所对应的程序版本号
	 */
	private static final String COUNT_NUMBER_VERSIONNAME_STR = "cy_count_number_versionname";
	/**
	 * 保存的字段为程序启动的次数
	 */
	private static final String OPEN_NUMBER_STR = "application_open_number";
	/**
	 * 保存的字段为多少次启动次数以后有能弹框
	 */
	private static final String EXCEPT_NUMBER_STR = "cy_except_number";
	/**
	 * 保存是wifi状态位
	 */
	public static final String WIFI_OPEN_STR = "cy_wifi_open";
	/**
	 * 保存共享Preferences的文件名
	 */
	public static final String SHARESTR_STR = "CY_COMMENT";

	private static final String META_DATA_CHANNEL_GOOGLE = "googleplay";
	private static final String META_DATA_CHANNEL_MOBOGENIE = "mobogenie";

	private static final String TAG = "CommentHelper";

	private Context mContext;
	private SharedPreferences sharedPreferences;

	public CommentHelper(Context context) {
		this.mContext = context;
		sharedPreferences = context.getSharedPreferences(SHARESTR_STR, Context.MODE_PRIVATE);
	}

	/**
	 * Order matters: the threshold and the updated count are committed before judgeAndJump reads
	 * them, so this launch already counts. With auto false nothing is shown and only a log line is
	 * written.
	 */
	public void init(int number, boolean auto) {
		// 存储多少次启动以后弹出能力不行界面
		saveNumber(number);

		// 程序次启动次数处理
		saveOpenNumber();
		// 判断次数
		judgeAndJump(auto);
	}

	public void show() {
		show(0);
	}

	public void show(int time) {
		// The Handler is created on the calling thread, so this must be called from a thread with
		// a Looper; time is the delay in milliseconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The activity check runs when the delay ends, not when show is called.
				if (ApplicationVerdict.judgeActivity(mContext)) {
					judgeAndJump(true);
				}
			}
		}, time);
	}

	private void judgeAndJump(boolean start) {
		if (start && judge()) {
			showDialog(mContext);
		} else {
			Log.i(TAG, "不能弹");
		}
	}

	/**
	 * 显示能力不行dialog
	 * 
	 * @param context
	 */
	public void showDialog(final Context context) {

		// The state is saved as soon as the dialog is requested, before any button is tapped.
		ApplicationVerdict.saveVersionOpenState(context);

		int styleId = ResourcesHelper.getStyleId(context, "cy_comment_MyDialog");

		CapacityView dialog = new CapacityView(context, styleId);
		dialog.setMyDialogListener(new CapacityView.MyDialogListener() {

			@Override
			public void skip() {
				jumpToMarks();
			}

			@Override
			public void feedback() {
				// Any failure to start the feedback screen is swallowed, so the button then only
				// closes the dialog.
				try {
					FeedbackAgent fb = new FeedbackAgent(context);
					fb.startFeedbackActivity();
				} catch (Exception e) {
				}
			}
		});
		dialog.show();
	}

	public void jumpToMarks() {

		// A channel matching neither store leaves the user where they are; the resource is read
		// again for each comparison.
		if (META_DATA_CHANNEL_GOOGLE.equals(getChannelMarksFromXml())) {
			ApplicationVerdict.startMarksThroughGooglePlayStore(mContext, mContext.getPackageName());
		} else if (META_DATA_CHANNEL_MOBOGENIE.equals(getChannelMarksFromXml())) {
			ApplicationVerdict.startMarksThroughMobogenie(mContext, mContext.getPackageName());
		}

	}

	/**
	 * 保存程序的启动次数 如果是新版本，就从1重新计数
	 */
	private void saveOpenNumber() {
		String versionName = getVersionName();
		Log.i("versionName", String.valueOf(versionName));
		// Without a version name the count is left untouched.
		if (versionName != null) {
			long number = sharedPreferences.getLong(OPEN_NUMBER_STR, 0); // 应用的启动次数
			String version = sharedPreferences.getString(COUNT_NUMBER_VERSIONNAME_STR, "0");
			Log.i("versionName", versionName + " = " + version);

			SharedPreferences.Editor edit = sharedPreferences.edit();
			// With the same version the count grows, for example from 4 to 5. With a new version,
			// or on first run when the stored default "0" is compared, the version is stored and
			// the count restarts at 1.
			if (version.equals(versionName)) {
				number = number + 1;
				edit.putLong(OPEN_NUMBER_STR, number);
			} else {
				edit.putString(COUNT_NUMBER_VERSIONNAME_STR, versionName);
				edit.putLong(OPEN_NUMBER_STR, 1);
			}

			edit.commit();
		}
	}

	/**
	 * 存储弹框所需的启动次数
	 * 
	 * @param number
	 */
	private void saveNumber(int number) {

		SharedPreferences.Editor edit = sharedPreferences.edit();

		// 接收参数保存启动限制次数
		edit.putInt(EXCEPT_NUMBER_STR, number);

		edit.commit();
	}

	/**
	 * 判断弹窗条件：当前版本是否弹过、评分渠道、启动次数、wifi
	 * 
	 * @return
	 */
	private boolean judge() {
		boolean versionOpen = judgeHasOpen();
		Log.i(TAG, versionOpen + " versionOpen");
		// The checks stop at the first failure, and each result is logged.
		if (!versionOpen) {
			boolean marksCondition = judgeMarks();
			Log.i(TAG, marksCondition + " marksCondition");
			if (marksCondition) {
				boolean openNumberCondition = judgeOpenNumber();
				Log.i(TAG, openNumberCondition + " openNumberCondition");
				if (openNumberCondition) {
					// wifi判断
					boolean wifiCondition = judgeWifi();
					Log.i(TAG, wifiCondition + " wifiCondition");
					if (wifiCondition) {
						return true;
					} else {
						// This branch is reached only when every condition except wifi held, so
						// the flag records that the dialog was due but was blocked by the
						// connection.
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putBoolean(WIFI_OPEN_STR, true);
						edit.commit();
					}
				}
			}
		}

		return false;
	}

	/**
	 * 判断当前版本是否打开过
	 * 
	 * @return
	 */
	private boolean judgeHasOpen() {
		// The current version name itself is the preference key, so each version has its own shown
		// flag.
		return sharedPreferences.getBoolean(getVersionName(), false);
	}

	/**
	 * 判断启动次数条件
	 * 
	 * @return
	 */
	private boolean judgeOpenNumber() {
		long count = sharedPreferences.getLong(OPEN_NUMBER_STR, 0);
		int number = sharedPreferences.getInt(EXCEPT_NUMBER_STR, 0);
		Log.i(TAG, count + "== number=" + number);
		// The launch on which the count equals the threshold already passes: threshold 3 and count
		// 3 give true. A missing threshold reads as 0 and always passes.
		return (count >= number) ? true : false;
	}

	/**
	 * 判断wifi
	 * 
	 * @return
	 */
	private boolean judgeWifi() {
		return new ConnectionVerdict(mContext).isWifi();
	}

	/**
	 * 判断评分渠道对应的市场是否可用
	 * 
	 * @return
	 */
	public boolean judgeMarks() {
		boolean hasMarks = false;
		// Any exception from the lookup or the store check leaves the result false, as does an
		// unknown or missing channel.
		try {
			String channelMarksFromXml = getChannelMarksFromXml();
			if (channelMarksFromXml != null) {
				if (META_DATA_CHANNEL_GOOGLE.equals(channelMarksFromXml)) {
					hasMarks = ApplicationVerdict.checkGooglePaly(mContext);
				} else if (META_DATA_CHANNEL_MOBOGENIE.equals(channelMarksFromXml)) {
					hasMarks = ApplicationVerdict.checkMobogenie(mContext);
				}
			}
		} catch (Exception e) {
		}

		return hasMarks;
	}

	private String getChannelMarksFromXml() {
		try {
			Resources res = mContext.getResources();
			// getIdentifier returns 0 when the string is not defined, and getString then throws,
			// which the catch turns into null.
			int id = res.getIdentifier("COMMENT_CHANNEL", "string", mContext.getPackageName());
			String channelMarks = mContext.getResources().getString(id);
			Log.i("JUDGE", channelMarks);
			// An empty channel string is treated the same as a missing one.
			if (channelMarks != null && !"".equals(channelMarks)) {
				return channelMarks;
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 添加好评view
	 * 
	 * @param ll
	 */
	public void addSetView(ViewGroup ll) {

		// The row is added only when a supported store is available, and tapping it goes straight
		// to the store without the dialog.
		if (judgeMarks()) {
			View setView = View.inflate(mContext, ResourcesHelper.getLayoutId(mContext, "cy_comment_set_capacity"),
					null);
			setView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					jumpToMarks();
				}
			});
			ll.addView(setView);
		}
	}

	private String getVersionName() {
		String versionName = null;
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
			// This stays null if the package lookup fails, which saveOpenNumber treats as having
			// no version.
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionName;
	}
}
