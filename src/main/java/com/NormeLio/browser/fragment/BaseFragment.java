/*
 * Base list screen for stored url entries: it takes the shared database, builds a BrowserDao, asks
 * its subclass for entries through getData and shows them in a ListView, or a no-data view when
 * the list is empty. A long press vibrates, remembers the pressed position and shows a popup
 * delete button; tapping it passes the position to the subclass's deleteItem, and dismissing the
 * popup clears the position back to -1. A plain tap hands the entry's url to the ItemListener that
 * subclasses set. The type read from the arguments picks the history or bookmark wording of the
 * popup.
 */
package com.NormeLio.browser.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.NormeLio.browser.R;
import com.NormeLio.browser.adapter.MyFragmentAdapter;
import com.NormeLio.browser.adapter.MyFragmentPagerAdapter;
import com.NormeLio.browser.db.BrowserDao;
import com.NormeLio.browser.db.DBManager;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.utils.CommonUtil;

import java.util.ArrayList;

public abstract class BaseFragment extends StatisticFragment {

	private View nodataView;
	protected BrowserDao browserDao;
	private ListView listView;
	private SQLiteDatabase database;
	private MyFragmentAdapter adapter;
	private ArrayList<UrlEntity> data;
	private PopupWindow popupWindow;
	private Vibrator vibrator;
	/**
	 * -1 means no entry is selected; the popup's dismiss listener restores it.
	 */
	private int deletePosition = -1;// 长按删除对应条目
	private int TYPE = 1;// 1:历史,否则:书签
	private int x, y;
	protected MyFragmentPagerAdapter.ItemListener itemListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_base, null);
		// Bundle.getInt returns 0 when the key is absent, so a fragment created without a type
		// argument gets the bookmark wording.
		TYPE = getArguments().getInt("type");
		return view;
	}

	/**
	 * 触屏事件
	 * 
	 * @return false不拦截
	 */
	public boolean getBaseTouch(int action, float x, float y) {
		// Records the latest touch point, then reports the event as consumed only when it closes
		// an open popup.
		this.x = (int) x;
		this.y = (int) y;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The DAO must exist before getData runs, since subclasses read through browserDao there.
		database = DBManager.getInstance().getDatabase();
		browserDao = new BrowserDao(database, getActivity());
		data = getData();
		adapter = new MyFragmentAdapter(getActivity(), data, this);
		listView = (ListView) view.findViewById(R.id.fragment_listview);
		nodataView = view.findViewById(R.id.fragment_notice_lay);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				vibrate();
				showPopupWindow(view, x, y, position);
				deletePosition = position;
				return true;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// itemListener is only set through setItemListener, so it must be supplied before
				// the first tap reaches this handler.
				itemListener.clickItem(data.get(position).getUrl());
			}
		});
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		initPopupWindow();
		showDataOrNot(data);
	}

	public abstract ArrayList<UrlEntity> getData();

	public abstract void deleteItem(int position);

	public abstract void deleteAll();

	public abstract void setItemListener(MyFragmentPagerAdapter.ItemListener listener);

	public void showDataOrNot(ArrayList<UrlEntity> data) {
		if (data.size() == 0) {
			nodataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			nodataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	public int getType() {
		return TYPE;
	}

	public void updateData() {
		// Before onViewCreated the adapter is null and the refresh is skipped; afterwards the list
		// is reloaded from the subclass and the empty view toggled to match.
		if (adapter != null) {
			data = getData();
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			showDataOrNot(data);
		}
	}

	private void vibrate() {
		// The pattern, which replaces the first call, is one 50 ms pulse at once; -1 means no
		// repeat.
		long[] pattern = { 0, 50 };
		vibrator.vibrate(50);
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * 初始化长按菜单
	 */
	private void initPopupWindow() {
		TextView pop = new TextView(getActivity());
		pop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.selector_webview_popu));
		pop.setGravity(Gravity.CENTER);
		pop.setTextSize(16);
		pop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps after the selection was cleared are ignored; the dismiss that follows a
				// delete resets deletePosition to -1 through the dismiss listener.
				if (deletePosition != -1) {
					deleteItem(deletePosition);
					popupWindow.dismiss();
				}
			}
		});
		if (TYPE == 1) {
			pop.setText(getActivity().getString(
					R.string.fragment_delete_history_item));
		} else {
			pop.setText(getActivity().getString(
					R.string.fragment_delete_bookmark_item));
		}
		pop.setTextColor(Color.WHITE);
		popupWindow = new PopupWindow(pop);
		popupWindow.setWidth(CommonUtil.dp2px(125));
		popupWindow.setHeight(CommonUtil.dp2px(44));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				deletePosition = -1;
			}
		});
	}

	public boolean dissmissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据第一个可见view的top和高度估算listview的滚动距离
	 */
	public int getScrollY() {
		// The estimate assumes every row has the height of the first visible one: first visible
		// position 3, row height 60 px and top -20 give 20 + 3 * 60 = 200.
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	/**
	 * 显示Popu
	 */
	private void showPopupWindow(View v, int x, int y, int pos) {
		// The popup sits dp2px(117) left of the row's right edge; y is the bottom of the pressed
		// row as if unscrolled, plus dp2px(99) and half of dp2px(44), minus the scroll estimate.
		// With row height 120, dp2px(99) = 198 and dp2px(44) = 88, position 0 unscrolled gives 120
		// + 198 + 44 = 362.
		popupWindow.showAtLocation(
				v,
				Gravity.NO_GRAVITY,
				v.getWidth() - CommonUtil.dp2px(117),
				(pos + 1) * v.getHeight() + CommonUtil.dp2px(99)
						+ CommonUtil.dp2px(44) / 2 - getScrollY());
	}

	@Override
	public void onDestroy() {
		// Hands back through DBManager the database taken in onViewCreated before the fragment
		// itself is torn down.
		DBManager.getInstance().closeDatabase();
		super.onDestroy();
	}
}
