/*
 * Serves three fixed pages, the hot, history and bookmark fragments, which are created once in the
 * constructor and returned by position from getItem. Each fragment gets its index both through
 * newInstance and as a "type" argument. The other public methods pass a call on to the fragments:
 * updateData and setItemListener reach all three, while popup dismissal and touch handling ask
 * only history and bookmark.
 */
package com.NormeLio.browser.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.NormeLio.browser.R;
import com.NormeLio.browser.fragment.BookmarkFragment;
import com.NormeLio.browser.fragment.HistoryFragment;
import com.NormeLio.browser.fragment.HotFragment;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private String[] TITLES;
	private HotFragment hotFragment;
	private HistoryFragment historyFragment;
	private BookmarkFragment bookmarkFragment;
	
	public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		// Title order must match getItem: 0 hot, 1 history, 2 bookmark.
		TITLES = new String[] { context.getString(R.string.fragment_hot), 
				context.getString(R.string.fragment_history), context.getString(R.string.fragment_bookmark)};
		hotFragment = HotFragment.newInstance(0); 
		Bundle args = new Bundle();
		args.putInt("type", 0);
		// setArguments installs this bundle as the fragment's arguments, replacing any bundle
		// newInstance attached.
		hotFragment.setArguments(args);
		historyFragment = HistoryFragment.newInstance(1); 
		Bundle args1 = new Bundle();
		args1.putInt("type", 1);
		historyFragment.setArguments(args1);
		bookmarkFragment = BookmarkFragment.newInstance(2);
		Bundle args2 = new Bundle();
		args2.putInt("type", 2);
		bookmarkFragment.setArguments(args2);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 or 1 returns the bookmark page.
		return position == 0 ? hotFragment : ( position == 1 ? historyFragment : bookmarkFragment);
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}
	
	public void updateData(){
		historyFragment.updateData();
		bookmarkFragment.updateData();
		hotFragment.updateData();
	}
	
	public boolean dissmissPopupWindow(){
		// Short-circuit: if history closes a popup, bookmark is not asked; true means one of the
		// two handled it.
		return historyFragment.dissmissPopupWindow() || bookmarkFragment.dissmissPopupWindow();
	}
	
	public void setItemListener(ItemListener onclickListener){
		historyFragment.setItemListener(onclickListener);
		bookmarkFragment.setItemListener(onclickListener);
		hotFragment.setItemListener(onclickListener);
	}
	
	public boolean getTouch(int action, float x, float y){
		// Same short-circuit: the bookmark fragment sees the touch only when history returns
		// false.
		return historyFragment.getBaseTouch(action, x, y) || bookmarkFragment.getBaseTouch(action, x, y);
	}
	
	/**
	 * Callbacks from the pages: open a URL, delete one item by its id string, or delete all.
	 */
	public interface ItemListener {
		public void clickItem(String url);
		public void deleteItem(String id);
		public void deleteAll();
	}
}
