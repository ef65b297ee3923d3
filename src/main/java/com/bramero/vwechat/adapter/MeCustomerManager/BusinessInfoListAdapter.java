/*
 * Feeds a list view with business news rows, showing each item's title over its time. The adapter
 * holds the caller's list itself, so getCount, getItem and getView all read that same list.
 */
package com.bramero.vwechat.adapter.MeCustomerManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.BusinessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the customer manager's business news: title and time.
 */
public class BusinessInfoListAdapter extends BaseAdapter {

    private final Context context;
    private List<BusinessInfo> list = new ArrayList<>();

    public BusinessInfoListAdapter(Context context, List<BusinessInfo> list) {
        this.context = context;
        setList(list);
    }

    public void setList(List<BusinessInfo> list) {
        // A null list becomes an empty one, so getCount returns 0 and doesn't throw. This method
        // does not call notifyDataSetChanged, so the caller must do that after replacing the list.
        this.list = list == null ? new ArrayList<BusinessInfo>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BusinessInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflates when there is no recycled row. A reused row gets both text views
        // overwritten below.
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself. The parent is
            // passed only so the layout params resolve.
            convertView = LayoutInflater.from(context).inflate(R.layout.customer_manager_list_item, parent, false);
        }
        BusinessInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.customer_item_title)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.customer_item_detail)).setText(info.getTime());
        return convertView;
    }
}
