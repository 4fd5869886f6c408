/*
 * Lists UrlEntity rows (title, URL and icon) for a BaseFragment. When the fragment's getType() is
 * 1 it appends one more row holding a delete-all button. getView switches each recycled row
 * between the entry layout and the button layout, and shows the top divider only at position 0.
 * The button opens a confirmation dialog. On confirm, showDeleteDialog deletes all history through
 * BrowserDao on the DBManager database, closes it, empties the list, refreshes the view and passes
 * the empty list back to the fragment.
 */
package com.NormeLio.browser.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.NormeLio.browser.R;
import com.NormeLio.browser.db.BrowserDao;
import com.NormeLio.browser.db.DBManager;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.fragment.BaseFragment;
import com.NormeLio.browser.utils.CommonUtil;
import com.NormeLio.browser.view.dialog.DeleteConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MyFragmentAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so list.clear() in showDeleteDialog also empties the caller's
	 * list object.
	 */
	private ArrayList<UrlEntity> list;
	private BaseFragment fragment;
	private DisplayImageOptions options;

	public MyFragmentAdapter(Context context, ArrayList<UrlEntity> list, BaseFragment fragment) {
		this.context = context;
		this.list = list;
		this.fragment = fragment;
		initOptions();
	}

	/**
	 * Only swaps the reference; the new rows appear the next time the list view queries the
	 * adapter.
	 */
	public void setData(ArrayList<UrlEntity> list) {
		this.list = list;
	}

	// The history list (type 1) gets an extra last row holding the "delete all" button
	@Override
	public int getCount() {
		// Example: 5 entries give 6 rows for type 1 and 5 rows otherwise; a null or empty list
		// gives 0, so no button row shows when there is nothing to delete.
		return list != null && list.size() > 0 ? fragment.getType() == 1 ? list.size() + 1 : list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getView branches to the button row before it calls this, so the button position never
		// reaches list.get.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_listview, null);
			viewHolder = new ViewHolder();
			viewHolder.layView = convertView.findViewById(R.id.item_lay);
			viewHolder.firstLineView = (TextView) convertView.findViewById(R.id.item_first_line);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
			viewHolder.urlView = (TextView) convertView.findViewById(R.id.item_url);
			viewHolder.btnLayView = convertView.findViewById(R.id.item_btn_lay);
			viewHolder.btnView = (Button) convertView.findViewById(R.id.item_delete_all);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row may have been at position 0
		// before.
		if (position == 0) {
			viewHolder.firstLineView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.firstLineView.setVisibility(View.GONE);
		}
		// With 5 history entries getCount() is 6, so position 5 is the button row; the listener is
		// attached again on every bind.
		if (position == getCount() - 1 && fragment.getType() == 1) {
			viewHolder.btnLayView.setVisibility(View.VISIBLE);
			viewHolder.layView.setVisibility(View.GONE);
			viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog();
				}
			});
		} else {
			// Both layouts are reset here because the recycled view may last have been the button
			// row.
			viewHolder.btnLayView.setVisibility(View.GONE);
			viewHolder.layView.setVisibility(View.VISIBLE);
			UrlEntity entity = (UrlEntity) this.getItem(position);
			viewHolder.titleView.setText(entity.getTitle());
			viewHolder.urlView.setText(entity.getUrl());
			// The icon is a PNG in the app's app_icons directory, named after CommonUtil.getDomain
			// of the entry URL; a missing file shows the top_earth failure image.
			ImageLoader.getInstance().displayImage("file:///data/data/com.NormeLio.browser/app_icons/" + CommonUtil.getDomain(entity.getUrl()) + ".png",
					viewHolder.iconView, options);
		}
		return convertView;
	}

	class ViewHolder {
		TextView firstLineView;
		ImageView iconView;
		TextView titleView;
		TextView urlView;
		View btnLayView;
		Button btnView;
		View layView;
	}

	public void showDeleteDialog() {
		DeleteConfirmDialog dialog = new DeleteConfirmDialog(context, new DeleteConfirmDialog.ConfirmListener() {
			@Override
			public void ok() {
				// Runs only after the user confirms: the rows are deleted and the database closed
				// before the in-memory list is cleared, so the screen is emptied only once the
				// delete call has returned.
				SQLiteDatabase db = DBManager.getInstance().getDatabase();
				BrowserDao browserDao = new BrowserDao(db, context);
				browserDao.deleteAllHistory();
				DBManager.getInstance().closeDatabase();
				list.clear();
				notifyDataSetChanged();
				// The fragment receives the list that was just cleared, so it sees zero entries.
				fragment.showDataOrNot(list);
			}
		}, R.style.myDialogTheme);
		dialog.setTitle(context.getString(R.string.fragment_delete_all_ask));
		dialog.show();
	}

	/**
	 * Called from the constructor, so options are set before getView can run.
	 */
	public void initOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.showImageOnFail(R.drawable.top_earth)
				.showImageOnLoading(R.drawable.top_earth)
				.imageScaleType(ImageScaleType.EXACTLY) // 缩放类型
				.build(); // 创建配置过得DisplayImageOption对象
	}
}
