/*
 * Backs a bookmark or history list of UrlEntity rows, each showing a title, a URL, a per-domain
 * icon and an optional delete control. When the delete control is shown, tapping it calls
 * OnDelImageClickListener with the row position and the flag given to the constructor. The owner
 * then decides what to remove and supplies the new list through updateData. setShowDeleteImg
 * changes only what the next row binding shows.
 */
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
import com.NormeLio.browser.utils.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class BookmarkHistoryAdapter extends BaseAdapter{

    private ArrayList<UrlEntity> dataList;
    private Context context;
    private OnDelImageClickListener listener;
    private boolean isShowDelImg;
    private DisplayImageOptions options;
    /**
     * Passed back unchanged with every delete click; the adapter itself does not read it
     * otherwise.
     */
    private int flag = 0;

    public BookmarkHistoryAdapter(Context c, ArrayList<UrlEntity> dataList,
                                  OnDelImageClickListener lis, boolean isShow, int flag) {
        this.context = c;
        this.dataList = dataList;
        this.listener = lis;
        this.isShowDelImg = isShow;
        this.flag = flag;
        initOptions();
    }

    /**
     * Does not refresh; rows already on screen keep their delete visibility until they are bound
     * again.
     */
    public void setShowDeleteImg(boolean flag) {
        this.isShowDelImg = flag;
    }

    /**
     * Replaces the list and refreshes at once; the adapter keeps the caller's list itself rather
     * than a copy.
     */
    public void updateData(ArrayList<UrlEntity> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            // Inflated without a parent, so layout parameters on the row layout's root are not
            // applied.
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_for_left_listview, null);
            viewHolder.title = (TextView)convertView.findViewById(R.id.txt_scitem_title);
            viewHolder.url = (TextView)convertView.findViewById(R.id.txt_scitem_url);
            viewHolder.deleteView = convertView.findViewById(R.id.del_lay);
            viewHolder.iconView = (ImageView)convertView.findViewById(R.id.icon_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        UrlEntity entity = (UrlEntity) getItem(position);
        viewHolder.title.setText(entity.getTitle());
        viewHolder.url.setText(entity.getUrl());

        if(isShowDelImg){
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            // A new listener is set on each binding, so a recycled row reports the position it
            // shows now, not the one it was created for.
            viewHolder.deleteView.setOnClickListener(new BtnOnClickListener(position));
        }else{
            // A hidden control may keep the listener from an earlier binding, but a view that is
            // GONE receives no clicks.
            viewHolder.deleteView.setVisibility(View.GONE);
        }

        // The icon file is the domain from CommonUtil.getDomain plus .png under the app_icons
        // directory, with top_earth shown while loading or on failure.
        ImageLoader.getInstance().displayImage(
                "file:///data/data/com.NormeLio.browser/app_icons/"
                        + CommonUtil.getDomain(entity.getUrl()) + ".png",
                viewHolder.iconView, options);

        return convertView;
    }

    private class ViewHolder{
        TextView title, url;
        ImageView iconView;
        View deleteView;
    }

    class BtnOnClickListener implements View.OnClickListener{
        int itemPosition;
        public BtnOnClickListener(int position){
            itemPosition=position;
        }
        @Override
        public void onClick(View v) {
            // listener is called without a null check, so one must be given whenever the delete
            // control can be shown.
            listener.ImageClick(itemPosition, flag);
        }
    }

    public interface OnDelImageClickListener{
        void ImageClick(int position, int flag);
    }

    /**
     * Called from the constructor: memory cache, RGB_565 bitmaps, exact scaling and the top_earth
     * placeholder.
     */
    public void initOptions() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.top_earth)
                .showImageOnLoading(R.drawable.top_earth)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }
}
