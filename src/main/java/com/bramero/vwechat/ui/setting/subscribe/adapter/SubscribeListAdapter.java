/*
 * Flattens the pinned accounts and the lettered accounts into one list of rows, built once in the
 * constructor, where Item objects are accounts and Strings are letter headers. getItemViewType
 * tells the two apart by class, and getView inflates the matching layout, reusing recycled views
 * of the same type. Tapping an account row starts ServiceNoDetailActivity with the account's id
 * and name.
 */
package com.bramero.vwechat.ui.setting.subscribe.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.serverno.ServiceNoDetailActivity;
import com.bramero.vwechat.ui.setting.subscribe.util.Item;
import com.bramero.vwechat.util.widget.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscription rows: the pinned accounts, then the others under a header for each first letter.
 * A tap opens the account's detail page.
 */
public class SubscribeListAdapter extends BaseAdapter {

    /**
     * These codes must stay within 0..1 because getViewTypeCount returns 2, as ListView requires.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private final Context context;
    /** Each row is an Item or a section letter (String). */
    private final List<Object> rows = new ArrayList<Object>();

    /**
     * The lists' contents are copied into rows here, so later changes to pinnedItems or appItems
     * do not reach the adapter.
     */
    public SubscribeListAdapter(Context context, ListView listView, List<Item> pinnedItems,
                                List<Item> appItems, QuickAlphabeticBar alphabeticBar) {
        this.context = context;
        // Pinned accounts come first and get no header above them.
        rows.addAll(pinnedItems);
        // letter starts as null and getSortLetter never returns null, so the first app item always
        // opens a section. After that a header is added only when the letter changes, so appItems
        // must arrive grouped by letter: A, A, B gives A, item, item, B, item, while A, B, A would
        // repeat the A header.
        String letter = null;
        for (Item item : appItems) {
            if (!item.getSortLetter().equals(letter)) {
                letter = item.getSortLetter();
                rows.add(letter);
            }
            rows.add(item);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only headers are Strings; pinned and lettered accounts both count as item rows.
        return rows.get(position) instanceof String ? TYPE_SECTION : TYPE_ITEM;
    }

    /** Section headers stay pinned at the top of PinnedSectionListView. */
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object row = rows.get(position);
        if (row instanceof String) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_section_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_section)).setText((String) row);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_list_item, parent, false);
        }
        final Item item = (Item) row;
        ((TextView) convertView.findViewById(R.id.tv_subscribe_name)).setText(item.appName);
        // The listener is set again on every bind because a recycled view still carries the
        // previous row's item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceNoDetailActivity.class);
                intent.putExtra("app_id", item.appId);
                intent.putExtra("app_name", item.appName);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
