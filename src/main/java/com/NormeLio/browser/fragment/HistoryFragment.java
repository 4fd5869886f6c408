package com.NormeLio.browser.fragment;

import android.os.Bundle;

import com.NormeLio.browser.adapter.MyFragmentPagerAdapter;
import com.NormeLio.browser.entity.UrlEntity;

import java.util.ArrayList;

/**
 * History list; it keeps its own copy of the last loaded rows so positions map onto the rows it
 * deletes.
 */
public class HistoryFragment extends BaseFragment {

	private ArrayList<UrlEntity> data;

	public static HistoryFragment newInstance(int position) {
		HistoryFragment fragment = new HistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public ArrayList<UrlEntity> getData() {
		// The returned list is kept, so the positions passed to deleteItem index the same rows
		// that are shown.
		data = browserDao.getHistoryList();
		return data;
	}

	@Override
	public void deleteItem(int position) {
		// getData must have run first; position refers to the last loaded list.
		browserDao.deleteHistory(data.get(position));
		// Reloaded after every delete so the rows and positions stay in step.
		updateData();
	}

	@Override
	public void deleteAll() {
		browserDao.deleteAllHistory();
		updateData();
	}

	@Override
	public void setItemListener(MyFragmentPagerAdapter.ItemListener listener) {
		this.itemListener = listener;
	}
}
