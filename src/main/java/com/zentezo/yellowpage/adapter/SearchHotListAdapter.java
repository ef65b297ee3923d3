/*
 * Fills a grid with hot search words, one TextView cell per string, reusing cells through a
 * ViewHolder kept in the view tag. setHotWords replaces the list and calls notifyDataSetChanged so
 * the grid redraws with the new words; getItem returns the word and ids are always 0.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.yellowpage.main.R;

import java.util.ArrayList;

/**
 * 热门搜索
 *
 */

public class SearchHotListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> hotWords;

    public SearchHotListAdapter(Context context, ArrayList<String> hotWords) {
        super();
        this.context = context;
        this.hotWords = hotWords;
    }

    public void setHotWords(ArrayList<String> hotWords) {
        this.hotWords = hotWords;
        // Swapping the reference alone would leave the grid showing the old cells; notifying makes
        // it query getCount and getView again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hotWords.size();
    }

    @Override
    public Object getItem(int position) {
        return hotWords.get(position);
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
            // Inflated only for a new cell; a recycled one keeps its holder and only its text
            // changes below.
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_hot_gridview_list_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_search_hot);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        String text = hotWords.get(position);
        holder.textView.setText(text);

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
