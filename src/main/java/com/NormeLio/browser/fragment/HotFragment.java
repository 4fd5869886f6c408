/*
 * Shows the hot sites read from the app data directory in a grid and passes the URL of a tapped
 * cell to the listener set through setItemListener. The adapter is built in onViewCreated, so
 * updateData does nothing before the view exists and otherwise reloads the list from disk.
 */
package com.NormeLio.browser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.NormeLio.browser.R;
import com.NormeLio.browser.adapter.HotFragmentAdapter;
import com.NormeLio.browser.adapter.MyFragmentPagerAdapter;
import com.NormeLio.browser.utils.WebViewUtil;

/**
 * 热门网址：the hot sites of the current start page in a three-column grid; a tap opens the site.
 */
public class HotFragment extends StatisticFragment {

	private GridView gridView;
	private HotFragmentAdapter adapter;
	private MyFragmentPagerAdapter.ItemListener itemListener;

	public static HotFragment newInstance(int position) {
		HotFragment fragment = new HotFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_hot, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new HotFragmentAdapter(getActivity(),
				WebViewUtil.getHotDataFromDataDir(getActivity()));
		// Runs before the grid receives the adapter, so the adapter's options are ready for the
		// first getView.
		adapter.initOptions();
		gridView = (GridView) view.findViewById(R.id.hot_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener must be set before the first tap; position indexes the data that
				// the adapter holds at that moment.
				itemListener.clickItem(adapter.getItem(position).getUrl());
			}
		});
	}

	/**
	 * 重新读取热门网址（首页更新包可能已替换）
	 */
	public void updateData() {
		// adapter stays null until onViewCreated has run.
		if (adapter != null) {
			adapter.setData(WebViewUtil.getHotDataFromDataDir(getActivity()));
			adapter.notifyDataSetChanged();
		}
	}

	public void setItemListener(MyFragmentPagerAdapter.ItemListener listener) {
		this.itemListener = listener;
	}
}
