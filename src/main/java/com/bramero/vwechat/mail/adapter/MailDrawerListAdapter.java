/*
 * Shows an array of strings in mail_drawer_item rows, colouring row 0 with the account colour and
 * the rest with the text colour. setAccounts replaces the whole array, so whatever it gets becomes
 * every row, position 0 included.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;

/**
 * The mail drawer's rows: the account at position 0, then the menu entries of R.array.mailList.
 */
public class MailDrawerListAdapter extends BaseAdapter {
    private final Context context;
    private String[] items;

    /**
     * Starts with no rows until an array is given.
     */
    public MailDrawerListAdapter(Context context) {
        this(context, new String[0]);
    }

    public MailDrawerListAdapter(Context context, String[] items) {
        this.context = context;
        // Null becomes an empty array so getCount returns 0 instead of throwing.
        this.items = items == null ? new String[0] : items;
    }

    public void setAccounts(String[] accounts) {
        this.items = accounts == null ? new String[0] : accounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mail_drawer_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.mail_drawer_text);
        text.setText(items[position]);
        // The colour is set on every bind, in both cases, so recycled rows always get the right
        // one.
        text.setTextColor(context.getResources().getColor(position == 0 ? R.color.mail_drawer_account : R.color.mail_drawer_text));
        return convertView;
    }
}
