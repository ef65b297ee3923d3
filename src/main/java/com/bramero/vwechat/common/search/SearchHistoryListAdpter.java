/*
 * Keeps a reference to the list it is given rather than a copy, and uses each row's position as
 * its id. Every getView reuses or inflates a row, sets the text and attaches a fresh click
 * listener. Taps reach OnItemClick only when one was passed to the constructor.
 */
package com.bramero.vwechat.common.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.migushanpao.view.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Past searches in a ListView; a tap hands the search text to the OnItemClick.
 * The screens fill it with setHistory or setData.
 */
public class SearchHistoryListAdpter extends BaseAdapter {

    private final OnItemClick onItemClick;
    private List<String> history = new ArrayList<String>();

    public SearchHistoryListAdpter(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setHistory(List<String> history) {
        // A null list becomes an empty one, so getCount and getItem never touch null. A caller's
        // later changes to its own list show only after another set call or notify.
        this.history = history == null ? new ArrayList<String>() : history;
        notifyDataSetChanged();
    }

    /**
     * Alias of setHistory; both replace the list and refresh the view.
     */
    public void setData(List<String> history) {
        setHistory(history);
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public String getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView offers one. Text and listener are both reset
        // below, so no stale data stays on it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
        final String text = getItem(position);
        ((TextView) view.findViewById(R.id.search_history_text)).setText(text);
        // A new listener per bind captures this position's text, so a recycled row reports the
        // item it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no OnItemClick, taps are ignored.
                if (onItemClick != null) {
                    onItemClick.onItemClick(text);
                }
            }
        });
        return view;
    }
}
