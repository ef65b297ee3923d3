package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Labels of the received-task filter popup; the selected one is highlighted. */
public class PopListAdapter extends BaseAdapter {
    private final Context context;
    private final int[] titleIds;
    private int selectedPosition;

    public PopListAdapter(Context context, int[] titleIds) {
        this.context = context;
        this.titleIds = titleIds;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public Object getItem(int position) {
        return titleIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setGravity(Gravity.CENTER);
        }
        text.setText(titleIds[position]);
        text.setTextColor(position == selectedPosition ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
        return text;
    }
}
