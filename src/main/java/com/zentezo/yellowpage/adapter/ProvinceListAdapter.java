/*
 * Lists province names, one text row per ProvinceEntity, reusing rows through a ViewHolder stored
 * in the view tag. getItem returns the ProvinceEntity at a position, and item ids are always 0, so
 * callers pick a province by position.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.main.R;

import java.util.ArrayList;

/**
 * 省
 *
 */

public class ProvinceListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProvinceEntity> provinces;

    public ProvinceListAdapter(Context context, ArrayList<ProvinceEntity> provinces) {
        super();
        this.context = context;
        this.provinces = provinces;
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated only when no row is handed back for reuse; a reused row keeps its holder
            // and only its text is replaced below.
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_province_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.lineView = (View) convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The province name is the only field bound; the line view is looked up but left as the
        // layout draws it.
        holder.nameView.setText(provinces.get(position).getName());
        return convertView;
    }

    private class ViewHolder {

        TextView nameView;
        View lineView;

    }
}
