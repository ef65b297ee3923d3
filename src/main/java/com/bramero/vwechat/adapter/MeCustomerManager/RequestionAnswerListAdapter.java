/*
 * Feeds a list view with question rows, showing each question's content over its reply content. It
 * uses the same row layout as the business news list. The adapter holds the caller's list itself,
 * so the count, items and rows all come from that one list.
 */
package com.bramero.vwechat.adapter.MeCustomerManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.RequestionAnswerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the customer manager's questions: the question and its answer.
 */
public class RequestionAnswerListAdapter extends BaseAdapter {

    private final Context context;
    private List<RequestionAnswerInfo> data = new ArrayList<>();

    public RequestionAnswerListAdapter(Context context, List<RequestionAnswerInfo> data) {
        this.context = context;
        setData(data);
    }

    public void setData(List<RequestionAnswerInfo> data) {
        // A null list becomes an empty list, so the adapter shows no rows and doesn't throw. The
        // view does not refresh until the caller calls notifyDataSetChanged.
        this.data = data == null ? new ArrayList<RequestionAnswerInfo>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RequestionAnswerInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, because both of its text views are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.customer_manager_list_item, parent, false);
        }
        // The position comes from the list view and is below getCount, so get() stays in range as
        // long as the list is not changed without a notify.
        RequestionAnswerInfo info = data.get(position);
        ((TextView) convertView.findViewById(R.id.customer_item_title)).setText(info.getContent());
        ((TextView) convertView.findViewById(R.id.customer_item_detail)).setText(info.getReply_Content());
        return convertView;
    }
}
