/*
 * Shows the server's app list and lets the user open each installed app or download the rest.
 * onCreate inflates views by resource name, binds the adapter over infos and requests the list.
 * UpdateApp.getJson delivers the reply on the main thread, where the callback fills infos, sorts
 * it and refreshes the list. Whether a package is installed is checked each time a row is bound,
 * which is why onResume refreshes the adapter.
 */
package com.NormeLio.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.NormeLio.plugin.common.AppProvider;
import com.NormeLio.plugin.common.CyPluginResource;
import com.NormeLio.plugin.common.ICallBack;
import com.NormeLio.plugin.common.Json;
import com.NormeLio.plugin.common.UpdateApp;
import com.NormeLio.plugin.download.AppInfo;
import com.NormeLio.plugin.download.DownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用中心：从更新服务器取应用墙列表，按 ComparatorDownType 排序；已安装的可打开，未安装的可下载
 */
public class CyPluginActivity extends Activity
	{
		/**
		 * Holds the failure or empty message, and is hidden once the list has rows.
		 */
		private TextView stateView;
		private AppAdapter adapter;
		/**
		 * Backing list of the adapter. It is only touched on the main thread, by the request
		 * callback and by getView.
		 */
		private List<DownloadInfo> infos = new ArrayList<DownloadInfo>();

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				// Resources are looked up by name, so the layout, ids and strings must exist under
				// exactly these names.
				setContentView(CyPluginResource.getIdByName(this, "layout", "cy_plugin_activity"));
				stateView = (TextView) findViewById(CyPluginResource.getIdByName(this, "id", "cy_plugin_state"));
				ListView listView = (ListView) findViewById(CyPluginResource.getIdByName(this, "id", "cy_plugin_list"));
				adapter = new AppAdapter();
				listView.setAdapter(adapter);
				// The query asks for type 13 for this package, and the callback reads an apps
				// array from the reply.
				UpdateApp.getJson(UpdateApp.URL + "?type=13&packagename=" + getPackageName(), new ICallBack()
					{
						@Override
						public void result(Json js)
							{
								// getJson passes null for network, HTTP and parse failures alike,
								// so one message covers all of them.
								if (js == null)
									{
										stateView.setText(getString("cy_plugin_fail"));
										return;
									}
								for (Json item : js.getJSonArray("apps"))
									{
										AppInfo app = new AppInfo();
										app.setName(item.getString("name"));
										app.setPackageName(item.getString("packagename"));
										app.setVersioncode(item.getInt("versioncode"));
										app.setSort(item.getString("sort"));
										DownloadInfo info = new DownloadInfo();
										info.setApp_type(item.getInt("app_type"));
										info.setApp(app);
										info.setDescription(item.getString("description"));
										info.setUrl(item.getString("url"));
										// Entries are appended without clearing, which holds only
										// because the request is made once, in onCreate.
										infos.add(info);
									}
								// The list is sorted before the refresh, so the adapter never
								// shows an unsorted list.
								Collections.sort(infos, new ComparatorDownType());
								// An empty reply keeps the status text visible with the empty
								// message instead of showing a blank list.
								if (infos.size() == 0)
									stateView.setText(getString("cy_plugin_empty"));
								else
									stateView.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
					});
			}

		@Override
		protected void onResume()
			{
				super.onResume();
				// 回来时（可能刚装好）刷新打开/下载按钮
				adapter.notifyDataSetChanged();
			}

		/**
		 * Resolves a string resource by name, then calls Activity.getString(int) with the id.
		 */
		private String getString(String name)
			{
				return getString(CyPluginResource.getIdByName(this, "string", name));
			}

		/**
		 * Adapter over infos. Recycled row views are rebound on every call, including a fresh
		 * click listener on the button.
		 */
		private class AppAdapter extends BaseAdapter
			{
				@Override
				public int getCount()
					{
						return infos.size();
					}

				@Override
				public Object getItem(int position)
					{
						return infos.get(position);
					}

				@Override
				public long getItemId(int position)
					{
						return position;
					}

				@Override
				public View getView(int position, View convertView, ViewGroup parent)
					{
						// Inflating against the parent with attachToRoot false gives the row
						// proper layout params without adding it to the list twice.
						if (convertView == null)
							convertView = LayoutInflater.from(CyPluginActivity.this).inflate(
									CyPluginResource.getIdByName(CyPluginActivity.this, "layout", "cy_plugin_item"), parent, false);
						// Captured by the listeners below. Each bind replaces the recycled
						// button's listener, so a click acts on the row now shown.
						final DownloadInfo info = infos.get(position);
						final String packageName = info.getApp().getPackageName();
						((TextView) convertView.findViewById(CyPluginResource.getIdByName(CyPluginActivity.this, "id", "cy_plugin_item_name")))
								.setText(info.getApp().getName());
						((TextView) convertView.findViewById(CyPluginResource.getIdByName(CyPluginActivity.this, "id", "cy_plugin_item_desc")))
								.setText(info.getDescription());
						Button button = (Button) convertView.findViewById(CyPluginResource.getIdByName(CyPluginActivity.this, "id", "cy_plugin_item_btn"));
						// Checked on every bind, so an app installed or removed while away shows
						// correctly after onResume refreshes the list.
						if (AppProvider.IsInstallPackageName(packageName, getPackageManager()))
							{
								button.setText(getString("cy_plugin_open"));
								button.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
											{
												// The intent is null when the package has no
												// launcher activity, and then the click does
												// nothing.
												Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
												if (intent != null)
													startActivity(intent);
											}
									});
							}
						else
							{
								button.setText(getString("cy_plugin_download"));
								button.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
											{
												// Only queues the download. The button switches to
												// open after the app is installed and the list is
												// redrawn.
												UpdateApp.download(CyPluginActivity.this, info.getUrl());
											}
									});
							}
						return convertView;
					}
			}
	}
