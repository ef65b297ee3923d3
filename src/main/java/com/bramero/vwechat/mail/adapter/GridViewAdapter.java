/*
 * Keeps its own list of items in the order they were added and shows each in a mail_grid_item
 * cell. An AttachmentBean is shown by its file name and anything else by String.valueOf. addItem
 * and removeItem change the list and refresh the grid at once.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.AttachmentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of attachments of a mail being written; each cell shows the file name.
 */
public class GridViewAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * The list is created here and never replaced; getItems returns this same list.
     */
    private final List<T> items = new ArrayList<>();

    public GridViewAdapter(Context context) {
        this.context = context;
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Position must be from 0 to getCount() - 1, or ArrayList throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mail_grid_item, parent, false);
        }
        T item = items.get(position);
        ((TextView) convertView.findViewById(R.id.mail_grid_text)).setText(
                item instanceof AttachmentBean ? ((AttachmentBean) item).getFileName() : String.valueOf(item));
        return convertView;
    }
}
