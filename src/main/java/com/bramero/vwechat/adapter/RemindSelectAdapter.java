package com.bramero.vwechat.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The choices of a pick-one list dialog, one line each.
 */
public class RemindSelectAdapter extends ArrayAdapter<String> {

    public RemindSelectAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
