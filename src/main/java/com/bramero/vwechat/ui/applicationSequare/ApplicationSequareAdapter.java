/*
 * Binds each ApplicationSquareInfo to a recycled application_square_item row and turns a tap on
 * that row's button into ApplicationSquareActivity.onItemAction, which receives the row's
 * position.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bramero.vwechat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the legacy app hall: name, description and a button (download, install or open) that
 * hands the row to ApplicationSquareActivity.onItemAction.
 */
public class ApplicationSequareAdapter extends BaseAdapter {

    private final ApplicationSquareActivity activity;
    private List<ApplicationSquareInfo> apps = new ArrayList<>();

    public ApplicationSequareAdapter(ApplicationSquareActivity activity, List<ApplicationSquareInfo> apps) {
        this.activity = activity;
        setList(apps);
    }

    public void setList(List<ApplicationSquareInfo> apps) {
        // A null list becomes an empty one, so getCount never meets null. A given list is kept,
        // not copied, and setList does not call notifyDataSetChanged, so the caller must.
        this.apps = apps == null ? new ArrayList<ApplicationSquareInfo>() : apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public ApplicationSquareInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when entries are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.application_square_item, parent, false);
        }
        ApplicationSquareInfo app = apps.get(position);
        ((TextView) convertView.findViewById(R.id.square_app_name)).setText(app.getName());
        ((TextView) convertView.findViewById(R.id.square_app_desc)).setText(app.getDescription());
        Button button = (Button) convertView.findViewById(R.id.square_app_btn);
        button.setText(app.getDownOrWatch());
        // Each bind replaces the listener of a recycled view, so the captured position always
        // belongs to the row now shown.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onItemAction(position);
            }
        });
        return convertView;
    }
}
