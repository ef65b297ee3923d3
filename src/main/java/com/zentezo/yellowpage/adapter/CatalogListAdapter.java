/*
 * Fills a grid of catalog categories: each cell is inflated from a layout and shows the category's
 * logo, name and remark. The constructor initializes the shared ImageLoader and builds display
 * options that use one default icon while loading, on failure and for a missing logo, caching
 * images in memory and on disk. getView recycles cells through a ViewHolder kept in the view tag,
 * so the lookups by id run once per cell rather than on every bind.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * gridview 类别list
 *
 */

public class CatalogListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CatalogEntity> catalogs;

        // 图片初始设置
        private ImageLoader imageLoader;
        private DisplayImageOptions displayOptions;

    public CatalogListAdapter(Context context, ArrayList<CatalogEntity> catalogs) {
        this.context = context;
        this.catalogs = catalogs;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // One default icon for loading, empty URI and failure, so a cell never stays blank while
        // its logo is missing or still loading.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.asp_yp_quick_svc_default_icon)
                .showImageForEmptyUri(R.drawable.asp_yp_quick_svc_default_icon)
                .showImageOnFail(R.drawable.asp_yp_quick_svc_default_icon)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return catalogs.size();
    }

    @Override
    public Object getItem(int position) {
        return catalogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are always 0; callers identify a category through getItem by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the grid does not supply layout params when the
            // layout is inflated; the adapter view applies its own when it adds the cell.
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_catalog_gridview_list_item, null);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_catalog_content);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_catalog_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_catalog_name);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_catalog_remark);
            holder.verticalLine = (View) convertView.findViewById(R.id.v_vertical_line);
            holder.line = (View) convertView.findViewById(R.id.v_line);

            convertView.setTag(holder);
        } else {
            // A reused cell keeps its holder; the text and logo are overwritten below for the new
            // position.
            holder = (ViewHolder) convertView.getTag();
        }
        String catalogName = catalogs.get(position).getName();
        String remark = catalogs.get(position).getRemark();
        // The catalog's logo string is the image URI; the loader shows the default icon first, so
        // a recycled cell does not keep showing the previous category's logo.
        imageLoader.displayImage(catalogs.get(position).getLogo(), holder.iconView, displayOptions);
        holder.nameView.setText(catalogName);
        holder.remarkView.setText(remark);

        return convertView;
    }

    private class ViewHolder {
        RelativeLayout contentLayout;
        ImageView iconView;
        TextView nameView;
        TextView remarkView;
        // 竖线
        View verticalLine;
        View line;
    }
}
