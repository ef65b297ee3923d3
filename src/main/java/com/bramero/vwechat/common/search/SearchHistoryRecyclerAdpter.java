/*
 * Backs a RecyclerView with a list of strings held by reference, not copied. Each of the three
 * setters replaces the whole list and calls notifyDataSetChanged, so there are no item-level
 * updates or animations. Holder looks up the text view once per created row. onBindViewHolder sets
 * the text and attaches a click listener carrying that row's string.
 */
package com.bramero.vwechat.common.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.migushanpao.view.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Past searches in a RecyclerView; a tap hands the search text to the OnItemClick.
 * The screens fill it with setData, setItems or a.
 */
public class SearchHistoryRecyclerAdpter extends RecyclerView.Adapter<SearchHistoryRecyclerAdpter.Holder> {

    private final OnItemClick onItemClick;
    private List<String> items = new ArrayList<String>();

    public SearchHistoryRecyclerAdpter(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setData(List<String> items) {
        // A null list becomes an empty one, so getItemCount and binding never touch null.
        this.items = items == null ? new ArrayList<String>() : items;
        notifyDataSetChanged();
    }

    /**
     * Alias of setData.
     */
    public void setItems(List<String> items) {
        setData(items);
    }

    /**
     * Alias of setData.
     */
    public void showItems(List<String> items) {
        setData(items);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String text = items.get(position);
        holder.text.setText(text);
        // Rebound on every bind so a recycled holder reports its current text, not the one it
        // first showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(text);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the text view lookup once per created row, so binding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {

        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.search_history_text);
        }
    }
}
