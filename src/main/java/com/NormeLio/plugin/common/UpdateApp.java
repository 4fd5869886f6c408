/*
 * Checks for a newer build and hands downloads to the download service. checkUpdate calls getJson,
 * whose worker thread fetches and parses the reply and posts it to the main thread. It then
 * compares the reply's versioncode with the installed one and offers a download dialog. The static
 * getJson and download also serve the app list screen and need only a Context.
 */
package com.NormeLio.plugin.common;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查：向更新服务器要最新版本，比本机 versionCode 新就弹框提示下载。
 * type 1 启动时检查，没有新版本或检查失败都不提示；type 2 设置里检查，都用 Toast 提示。
 */
public class UpdateApp
	{
		private static final String TAG = "UpdateApp";
		/**
		 * 更新服务器（与首页更新同一地址）
		 */
		public static final String URL = "http://a.homepage-update.example/ajaxdata.ashx";
		/**
		 * Handler message codes. Anything other than MSG_SUCCESS reaches the callback as null.
		 */
		private static final int MSG_SUCCESS = 0;
		private static final int MSG_FAILURE = 1;

		private Context mContext;
		private int iconRes;
		/**
		 * Only 2 produces the failure and up-to-date toasts, so any other value stays silent like
		 * 1.
		 */
		private int type;

		public UpdateApp(Context context, int iconRes, int type)
			{
				this.mContext = context;
				this.iconRes = iconRes;
				this.type = type;
			}

		public void checkUpdate()
			{
				// Asks for type 12 for this package. The reply is read for versioncode,
				// versionname, content and url.
				getJson(URL + "?type=12&packagename=" + mContext.getPackageName(), new ICallBack()
					{
						@Override
						public void result(Json js)
							{
								if (js == null)
									{
										if (type == 2)
											toast("cy_plugin_update_fail");
										return;
									}
								// A strictly larger code is needed, and equal counts as up to
								// date. Example: if the installed version cannot be read it is 0,
								// so a server code of 1 shows the dialog.
								if (js.getInt("versioncode") > getVersionCode())
									{
										showDialog(js);
									}
								else if (type == 2)
									{
										toast("cy_plugin_update_newest");
									}
							}
					});
			}

		private void showDialog(Json js)
			{
				final String url = js.getString("url");
				// The builder needs a context that can show a window, such as an Activity. The
				// Later button has no listener and only closes the dialog.
				new AlertDialog.Builder(mContext)
						.setIcon(iconRes)
						.setTitle(getString("cy_plugin_update_title") + " " + js.getString("versionname"))
						.setMessage(js.getString("content"))
						.setPositiveButton(getString("cy_plugin_update_download"), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
									{
										download(mContext, url);
									}
							})
						.setNegativeButton(getString("cy_plugin_update_later"), null)
						.show();
			}

		private int getVersionCode()
			{
				try
					{
						return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e)
					{
						// A missing package counts as version 0 instead of failing the check.
						return 0;
					}
			}

		private String getString(String name)
			{
				// Every key passed here must exist as a string resource under that name.
				return mContext.getString(CyPluginResource.getIdByName(mContext, "string", name));
			}

		private void toast(String name)
			{
				Toast.makeText(mContext, getString(name), Toast.LENGTH_SHORT).show();
			}

		/**
		 * 子线程 GET url，在主线程回调：成功为应答的 Json，失败（网络、非 200、非 JSON）为 null
		 */
		public static void getJson(final String url, final ICallBack callBack)
			{
				// Bound to the main looper, so callBack.result runs on the UI thread whichever
				// thread called getJson.
				final Handler handler = new Handler(Looper.getMainLooper())
					{
						@Override
						public void handleMessage(Message msg)
							{
								callBack.result(msg.what == MSG_SUCCESS ? (Json) msg.obj : null);
							}
					};
				new Thread()
					{
						@Override
						public void run()
							{
								// Starts as a failure message and is replaced only after a 200
								// reply is fully read and parsed, so every other path reports
								// null.
								Message msg = handler.obtainMessage(MSG_FAILURE);
								HttpURLConnection conn = null;
								try
									{
										conn = (HttpURLConnection) new URL(url).openConnection();
										// Ten-second connect and read limits. A timeout ends in
										// the catch block.
										conn.setConnectTimeout(10000);
										conn.setReadTimeout(10000);
										if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
											{
												InputStream in = conn.getInputStream();
												ByteArrayOutputStream bos = new ByteArrayOutputStream();
												byte[] buffer = new byte[1024];
												int length;
												while ((length = in.read(buffer)) != -1)
													bos.write(buffer, 0, length);
												in.close();
												// The body is decoded as UTF-8 and must be a JSON
												// object. Anything else makes JSONObject throw, and
												// the caller gets null.
												JSONObject json = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
												msg = handler.obtainMessage(MSG_SUCCESS, new Json(json));
											}
									} catch (Exception e)
									{
										Log.e(TAG, url + " " + e.toString());
									} finally
									{
										if (conn != null)
											conn.disconnect();
									}
								// Sent after the connection is released and outside the try, so
								// the callback runs once per request.
								handler.sendMessage(msg);
							}
					}.start();
			}

		/**
		 * 交给下载服务下载（文件名取 url 最后一段），apk 下载完由服务打开安装
		 */
		public static void download(Context context, String url)
			{
				// Binding through the application context keeps the connection independent of the
				// calling Activity.
				final Context app = context.getApplicationContext();
				final DownloadEntity entity = new DownloadEntity(url);
				// Example: a URL ending in /files/app.apk gives FileName app.apk. A URL ending in
				// a slash gives an empty name.
				entity.FileName = url.substring(url.lastIndexOf("/") + 1);
				Intent service = new Intent(app, DownloadService.class);
				// The service is started as well as bound, so it keeps running after the unbind
				// below.
				app.startService(service);
				app.bindService(service, new ServiceConnection()
					{
						@Override
						public void onServiceConnected(ComponentName name, IBinder binder)
							{
								((DownloadService.DownloadServiceBinder) binder).getDownloadManager().addDownloadTask(entity, app);
								// The connection is used once: it queues the task and unbinds at
								// once.
								app.unbindService(this);
							}

						@Override
						public void onServiceDisconnected(ComponentName name)
							{
							}
					}, Context.BIND_AUTO_CREATE);
				// The toast appears immediately, before the service has connected or queued
				// anything.
				Toast.makeText(context, context.getString(CyPluginResource.getIdByName(context, "string", "cy_plugin_download_start")), Toast.LENGTH_SHORT).show();
			}
	}
