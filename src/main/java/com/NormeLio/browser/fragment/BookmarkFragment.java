/*
 * Bookmark list built on BaseFragment: it loads bookmarks through the DAO, deletes one by url on
 * request and then reloads the list.
 */
package com.NormeLio.browser.fragment;

import android.os.Bundle;

import com.NormeLio.browser.adapter.MyFragmentPagerAdapter;
import com.NormeLio.browser.entity.UrlEntity;

import java.util.ArrayList;

public class BookmarkFragment extends BaseFragment {

	/**
	 * Kept so deleteItem indexes the same list the adapter was last given by getData.
	 */
	private ArrayList<UrlEntity> data;

	public static BookmarkFragment newInstance(int position) {
		BookmarkFragment fragment = new BookmarkFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public ArrayList<UrlEntity> getData() {
		data = browserDao.getBookMarkList();
		return data;
	}

	@Override
	public void deleteItem(int position) {
		browserDao.deleteBookMark(data.get(position));
		updateData();
	}

	@Override
	public void deleteAll() {

	}

	@Override
	public void setItemListener(MyFragmentPagerAdapter.ItemListener listener) {
		this.itemListener = listener;
	}
}
