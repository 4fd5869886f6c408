/*
 * Backs a GridView of local images (ImageSys) in two modes chosen by isEdit. In normal mode a tap
 * opens PhotoWallAcitvity at the tapped index, and a long press offers file info or delete; a
 * confirmed delete is posted to the caller's Handler as a PHOTO_DELETE message carrying the
 * ImageSys. In edit mode each cell shows a checkbox, selections live in mSelectMap keyed by
 * position, selected cells are dimmed to alpha 150, and each change posts PHOTO_SELECTED.
 * getSelectItems and getSelectImages read the map back, while setAllSetlect and setAllUnselect
 * rewrite it and also update the grid's attached children directly.
 */
package com.NormeLio.browser.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.NormeLio.browser.PhotoWallAcitvity;
import com.NormeLio.browser.R;
import com.NormeLio.browser.entity.ImageSys;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.load.BitmapDecoder;
import com.NormeLio.browser.view.dialog.DeleteConfirmDialog;
import com.NormeLio.browser.view.photowall.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoAdapter extends BaseAdapter {
	private final static String TAG = PhotoAdapter.class.getSimpleName();
	private Context context;
	private List<ImageSys> list;
	private Point mPoint = new Point(0, 0);
	protected LayoutInflater mInflater;
	private GridView mGridView;
	private Handler mHandler;
	/**
	 * Key is the adapter position; true means selected, while false or a missing key means not
	 * selected. Keys are kept across setData until clearSelect or setAllUnselect clears them.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	// 屏幕是否为编辑的状态
	private boolean isEdit = false;

	private final static int PHOTO_SELECTED = 4;
	private final static int PHOTO_RECOVERY = 5;
	private final static int PHOTO_DELETE = 8;
	

	private List<String> loadFailedList = new ArrayList<String>();

	private int MAX = 40;

	private int i = 0;

	public PhotoAdapter(Context context, List<ImageSys> list, GridView gridView, Handler handler) {
		this.context = context;
		this.list = list;
		mGridView = gridView;
		mHandler = handler;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		// init is called on the process-wide ImageLoader singleton, which is then shared with
		// every other user of ImageLoader.getInstance().
		mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
		initOptions();
	}

	public void setData(List<ImageSys> list) {
		this.list = list;
	}
	
	/**
	 * Only stores the flag; cells change mode the next time getView binds them.
	 */
	public void setEdit(boolean isEdit){
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		// Unlike the other adapters, there is no null check here, so list must be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ImageSys imageSys = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.photo_grid_item, null);
			holder.mImageView = (PhotoView) convertView.findViewById(R.id.photo_image);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.photo_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// In edit mode the tag stays this ImageSys; normal mode replaces it with the path string
		// below.
		holder.mImageView.setTag(imageSys);
		holder.position = position;
		if (!isEdit) {
			holder.mCheckBox.setVisibility(View.GONE);
			// A view recycled from edit mode may still show a tick, so it is cleared here.
			holder.mCheckBox.setChecked(false);
			holder.mImageView.setTag(imageSys.path);
			holder.mImageView.setAlpha(255);
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent photoWallIntent = new Intent(context, PhotoWallAcitvity.class);
					Bundle bundle = new Bundle();
					// The index handed to the photo wall is this cell's adapter position.
					bundle.putInt("index", position);
					photoWallIntent.putExtras(bundle);
					context.startActivity(photoWallIntent);

				}
			});
			//长按事件：文件信息、删除
			holder.mImageView.setOnLongClickListener(new View.OnLongClickListener() {
				@SuppressLint("NewApi")
				@Override
				public boolean onLongClick(View v) {
					String[] arrayOption = { context.getResources().getString(R.string.common_file_info),
							context.getResources().getString(R.string.common_delete),
							context.getResources().getString(R.string.common_cancle) };
					AlertDialog.Builder alertbuilder ;
					// The AlertDialog.Builder constructor that takes a theme exists from API 11;
					// older systems get a plain builder with a title instead.
					if(ConstantUtil.SYS_VERSION >= 11){
						 alertbuilder = new AlertDialog.Builder(context,R.style.dialog);
					}else{
						alertbuilder = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.common_op));
					}
					AlertDialog alertDialog = alertbuilder.setItems(arrayOption, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into arrayOption: 0 file info, 1 delete, 2
							// cancel.
							switch (which) {
								case 0: {
									AlertDialog.Builder ab;
									if(ConstantUtil.SYS_VERSION >= 11){
										 ab = new AlertDialog.Builder(context,R.style.dialog);
									}else{
										ab = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.common_file_info));
									}
									// One line each for path, size, width x height and modified
									// time; the OK button has no listener, so it only closes the
									// dialog.
									Dialog dlg = ab.setMessage(
											context.getResources().getString(R.string.common_file_name) + imageSys.path + "\n"
													+ context.getResources().getString(R.string.common_file_size) + imageSys.size + "\n"
													+ context.getResources().getString(R.string.common_file_resolution) + imageSys.width + "x" + imageSys.height + "\n"
													+ context.getResources().getString(R.string.common_file_time) + imageSys.dataModified).setPositiveButton(
											context.getResources().getString(R.string.common_ok), null).create();
									dlg.show();
									break;
								}
								case 1: {//删除
									DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(context, new DeleteConfirmDialog.ConfirmListener() {
										@Override
										public void ok() {
											// The adapter does not delete anything itself; the
											// Handler's owner gets the ImageSys under
											// "photoDelete", which putSerializable requires to be
											// Serializable.
											Message msgDelete = mHandler.obtainMessage();
											msgDelete.what = PhotoAdapter.PHOTO_DELETE;
											Bundle b = new Bundle();
											b.putSerializable("photoDelete", imageSys);
											msgDelete.setData(b);
											mHandler.sendMessage(msgDelete);
										}
									}, R.style.myDialogTheme);
									deleteDialog.setTitle(context.getString(R.string.common_delete_ask));
									deleteDialog.show();
									break;
								}
							
								case 2:
									dialog.dismiss();
									break;
								default:
									break;
							}
						}
					}).create();
					alertDialog.show();
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					return true;
				}
			});

		} else {
			holder.mCheckBox.setVisibility(View.VISIBLE);
			final ViewHolder h = holder;
			holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Alpha is chosen from the value stored before this change. Example: first
					// tick on a fresh position finds no key, so isChecked true gives 150 and then
					// true is stored; the next untick finds true, so it gives 255 and stores
					// false.
					if (mSelectMap.containsKey(position)) {
						if (mSelectMap.get(position)) {
							h.mImageView.setAlpha(255);
						} else {
							h.mImageView.setAlpha(150);
						}
					} else {
						h.mImageView.setAlpha(isChecked ? 150 : 255);
					}
					mSelectMap.put(position, isChecked);
					// Posted on every toggle, which lets the Handler's owner refresh whatever
					// depends on the selection.
					mHandler.sendEmptyMessage(PHOTO_SELECTED);
				}
			});
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A tap flips the checkbox from the stored state, which runs the checked
					// listener above to update the map and alpha.
					if (mSelectMap.containsKey(position)) {
						if (mSelectMap.get(position)) {
							h.mCheckBox.setChecked(false);
						} else {
							h.mCheckBox.setChecked(true);
						}
					} else {
						h.mCheckBox.setChecked(true);
					}
				}
			});
			// no menu in edit mode; a view recycled from normal mode would keep its old photo's long press
			holder.mImageView.setOnLongClickListener(null);
			// The listener is already attached, so a state change here also runs it; the setAlpha
			// calls come after setChecked so the final dimming always matches the map.
			if (mSelectMap.containsKey(position)) {
				if (mSelectMap.get(position)) {
					holder.mCheckBox.setChecked(true);
					holder.mImageView.setAlpha(150);
				} else {
					holder.mCheckBox.setChecked(false);
					holder.mImageView.setAlpha(255);
				}
			} else {
				holder.mCheckBox.setChecked(false);
				holder.mImageView.setAlpha(255);
			}
		}

		mImageLoader.displayImage("file://" + imageSys.path, holder.mImageView, options);

		return convertView;
	}

	/**
	 * Clears only the map: no PHOTO_SELECTED is posted, and views keep their look until they are
	 * bound again.
	 */
	public void clearSelect() {
		this.mSelectMap.clear();
	}

	/**
	 * Returns positions whose value is true, in HashMap iteration order, which is not guaranteed
	 * to be ascending.
	 */
	public List<Integer> getSelectItems() {
		List<Integer> list = new ArrayList<Integer>();
		Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue()) {
				// 获得键
				list.add(entry.getKey());
			}
		}
		return list;

	}
	
	public List<ImageSys> getSelectImages(){
		List<ImageSys> selectList = new ArrayList<ImageSys>();
		Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue()) {
				// Each selected position is used as an index into the current list to return the
				// image itself.
				selectList.add(list.get(entry.getKey()));
			}
		}
		return selectList;
	}

	public void setAllSetlect(List<ImageSys> photoList) {
		
		// Marks every position 0 to size-1 as selected and posts PHOTO_SELECTED once per item.
		for (int i = 0; i < photoList.size(); i++) {
			mSelectMap.put(i, true);
			mHandler.sendEmptyMessage(PHOTO_SELECTED);
			// getChildAt returns null once i passes the number of attached cells, so only those
			// are changed here; the others take their state from mSelectMap in getView.
			RelativeLayout row = (RelativeLayout) mGridView.getChildAt(i);
			if(row != null){
				int childCount = row.getChildCount();
				for (int j = 0; j < childCount; j++) {
					View view = row.getChildAt(j);
					if (view instanceof CheckBox) {
						((CheckBox) view).setChecked(true);
					}
					if (view instanceof PhotoView) {
						((PhotoView) view).getDrawable().setAlpha(150);
					}
				}
			}
		}
	}

	public void setAllUnselect(List<ImageSys> photoList) {
		// The map is cleared first and PHOTO_SELECTED is posted once, before any attached views
		// are reset.
		mSelectMap.clear();
		mHandler.sendEmptyMessage(PHOTO_SELECTED);
		for (int i = 0; i < photoList.size(); i++) {
			RelativeLayout row = (RelativeLayout) mGridView.getChildAt(i);
			if(row != null){
				int childCount = row.getChildCount();
				for (int j = 0; j < childCount; j++) {
					View view = row.getChildAt(j);
					if (view instanceof CheckBox) {
						((CheckBox) view).setChecked(false);
					}
					if (view instanceof PhotoView) {
						((PhotoView) view).getDrawable().setAlpha(255);
					}
				}
			}

		}
	}

	/**
	 * position records the adapter position this holder was last bound to.
	 */
	public static class ViewHolder {
		public PhotoView mImageView;
		public CheckBox mCheckBox;
		public int position;
	}
	
	boolean flag = false;
	public void initOptions() {
		// One photo_load_failed drawable covers loading, empty URI and failure, and
		// ImageScaleType.NONE keeps the image at its decoded size.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo_load_failed) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.photo_load_failed).showImageOnFail(R.drawable.photo_load_failed) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.imageScaleType(ImageScaleType.NONE) // 设置图片缩放方式
				.build(); // 创建配置过得DisplayImageOption对象
		// type is a static field, so this setting applies to every user of BitmapDecoder, not just
		// this adapter.
		BitmapDecoder.type = 0;

	}
	
}
