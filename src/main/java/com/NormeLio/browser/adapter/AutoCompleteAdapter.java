/*
 * Supplies URL suggestions to an auto-complete list. The filter either copies or searches the full
 * UrlEntity list on a background pass, then publishes the matches into mObjects, which every
 * count, item and row lookup reads. setData swaps the full list for later filter passes without
 * refreshing the rows already shown. Each row shows the title, the URL and a site icon that
 * ImageLoader loads from a per-domain PNG file, with a fallback drawable while it loads or if it
 * fails.
 */
package com.NormeLio.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.NormeLio.browser.R;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.utils.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Current matches, empty until the first filter result is published; getCount, getItem and
     * getView read this list, not mAllItems.
     */
    private List<UrlEntity> mObjects = new ArrayList<UrlEntity>();
    /**
     * Guards only the copy of mAllItems made for an empty constraint; the searching branch reads
     * the list without taking it.
     */
    private final Object mLock = new Object();
    private DisplayImageOptions options;

    private ArrayList<UrlEntity> mAllItems;
    private ArrayFilter mFilter;
    /**
     * Upper bound on matches for a non-empty constraint; zero or a negative value means no bound.
     */
    private int maxCount = 10;

    public AutoCompleteAdapter(Context context, ArrayList<UrlEntity> allData,
                               int maxCount) {
        this.context = context;
        this.mAllItems = allData;
        this.maxCount = maxCount;
        initOptions();
    }

    /**
     * Only replaces the reference; the rows shown stay as they are until the next filter pass
     * publishes results built from the new list.
     */
    public void setData(ArrayList<UrlEntity> allData) {
        this.mAllItems = allData;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public UrlEntity getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current matches, so the same id can name a different entity
        // after each new filter result.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_for_autocomplete,
                    parent, false);
            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.txt_itme_title);
            holder.txtUrl = (TextView) convertView.findViewById(R.id.txt_item_url);
            holder.iconView = (ImageView) convertView.findViewById(R.id.auto_left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtTitle.setText(mObjects.get(position).getTitle());
        holder.txtUrl.setText(mObjects.get(position).getUrl());
        // The icon URI is the app_icons directory plus the domain that CommonUtil.getDomain
        // returns for the URL plus .png; the options show top_earth while loading and when the
        // file can't be loaded.
        ImageLoader.getInstance().displayImage(
                "file:///data/data/com.NormeLio.browser/app_icons/"
                        + CommonUtil.getDomain(mObjects.get(position).getUrl())
                        + ".png", holder.iconView, options);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards, so every caller shares one filter
        // instance and its state.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ViewHolder {
        TextView txtTitle, txtUrl;
        ImageView iconView;
    }

    /**
     * <p>
     * Keeps the items whose URL contains the constraint, ignoring case, and
     * stops once maxCount matches are found. An empty constraint keeps all
     * items.
     * </p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    // Copies the list so the published result does not change with later edits to
                    // mAllItems; maxCount is not applied on this branch.
                    ArrayList<UrlEntity> list = new ArrayList<UrlEntity>(
                            mAllItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String keys = prefix.toString().toLowerCase();
                // setData may replace mAllItems meanwhile; this pass keeps the list it started on.
                final ArrayList<UrlEntity> items = mAllItems;
                final int count = items.size();

                final ArrayList<UrlEntity> newValues = new ArrayList<UrlEntity>();

                for (int i = 0; i < count; i++) {
                    final String itemValue = items.get(i).getUrl()
                            .toLowerCase();
                    if (itemValue.contains(keys)) {
                        newValues.add(items.get(i));
                    }
                    // Checked after each item, so with maxCount 10 the loop stops right after the
                    // tenth match even if items remain; with maxCount 0 it scans every item.
                    if (maxCount > 0 && newValues.size() > (maxCount - 1)) {
                        break;
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // noinspection unchecked
            mObjects = (List<UrlEntity>) results.values;
            // An empty result invalidates the data set instead of just reporting a change; either
            // way mObjects has already been replaced.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Called from the constructor; icons are cached in memory, decoded as RGB_565 and scaled
     * exactly to the view.
     */
    public void initOptions() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.top_earth)
                .showImageOnLoading(R.drawable.top_earth)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Returns the adapter's own list reference, not a copy.
     */
    public ArrayList<UrlEntity> getAllItems() {
        return mAllItems;
    }
}
