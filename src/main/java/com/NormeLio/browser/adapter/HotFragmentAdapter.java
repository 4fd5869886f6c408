package com.NormeLio.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.NormeLio.browser.R;
import com.NormeLio.browser.entity.UrlEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

public class HotFragmentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UrlEntity> dataList;
	private DisplayImageOptions options;

	/**
	 * Starts true, and ensureReadAssets can only clear it, so once the folder has been seen this
	 * adapter keeps reading logos from the files dir.
	 */
	private boolean readAssets = true;

	public HotFragmentAdapter(Context context, ArrayList<UrlEntity> dataList) {
		this.context = context;
		this.dataList = dataList;
		ensureReadAssets();
	}

	// Icons are read from the files dir once a "hot" folder exists there, otherwise from assets
	private void ensureReadAssets() {
		String fileDirPath = context.getFilesDir() + "/";
		File rootfile = new File(fileDirPath + "hot");
		if (rootfile.exists()) {
			readAssets = false;
		}
	}

	public void setData(ArrayList<UrlEntity> dataList) {
		// Re-checks the folder so that one created after construction is used from the next bind
		// on; nothing here asks the grid to redraw.
		ensureReadAssets();
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid, so the grid never calls getView for it.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public UrlEntity getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_gridview, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.gridview_item_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.gridview_item_name);
			holder.leftLineView = (TextView) convertView.findViewById(R.id.gridview_item_left_line);
			holder.bottomLineView= (TextView) convertView.findViewById(R.id.gridview_item_bottom_line);
			// The holder rides in the view's tag so a recycled cell skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UrlEntity entity = getItem(position);
		holder.nameView.setText(entity.getTitle());
		// First-column test: positions 0, 3 and 6 give (p+1)%3 == 1, so their left line is hidden,
		// while position 4 gives 2 and keeps it.
		if( (position+1) % 3 == 1){
			holder.leftLineView.setVisibility(View.INVISIBLE);
		} else {
			holder.leftLineView.setVisibility(View.VISIBLE);
		}
		// The last three positions lose their bottom line; with 9 items those are positions 6, 7
		// and 8.
		if(position >= getCount() -3){
			holder.bottomLineView.setVisibility(View.GONE);
		} else {
			holder.bottomLineView.setVisibility(View.VISIBLE);
		}
		
		String path;
		if (readAssets) {
			path = "assets://hot/" + entity.getLogo();
		} else {
			path = "file://" + context.getFilesDir().toString() + "/hot/" + entity.getLogo();
		}
		ImageLoader.getInstance().displayImage(path, holder.iconView, options);
		return convertView;
	}

	class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView leftLineView;
		TextView bottomLineView;
	}

	public void initOptions() {
		// The top_earth drawable is shown both while loading and on failure, and RGB_565 decodes
		// at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.showImageOnFail(R.drawable.top_earth)
		.showImageOnLoading(R.drawable.top_earth)
		.imageScaleType(ImageScaleType.EXACTLY) //缩放类型
		.build(); // 创建配置过得DisplayImageOption对象
	}

}
