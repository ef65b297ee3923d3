/*
 * Binds each EnterpriseApp to a recycled row with name, description and one button. The button's
 * label, enabled state and click handler depend on the app's type. Clicks go back to the owning
 * EnterpriseAppActivity: onAppClick for type "1" and updateAttention for every other type. The
 * adapter holds the list it is given and does not copy it.
 */
package com.bramero.vwechat.ui.im.serverno.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.serverno.EnterpriseAppActivity;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the enterprise app list. A native app's button downloads, installs or opens it; an H5
 * app's or service number's button follows or unfollows it (a preset one can't be unfollowed).
 */
public class EnterpriseAppAdapter extends BaseAdapter {

    private final EnterpriseAppActivity activity;
    private List<EnterpriseApp> apps = new ArrayList<>();

    public EnterpriseAppAdapter(EnterpriseAppActivity activity, List<EnterpriseApp> apps) {
        this.activity = activity;
        setData(apps);
    }

    public void setData(List<EnterpriseApp> apps) {
        // A null list becomes empty, so getCount returns 0. setData does not notify the view, so
        // callers must call notifyDataSetChanged afterwards.
        this.apps = apps == null ? new ArrayList<EnterpriseApp>() : apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public EnterpriseApp getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every label, state and listener below is set again on each
            // call.
            convertView = LayoutInflater.from(activity).inflate(R.layout.enterprise_app_item, parent, false);
        }
        final EnterpriseApp app = apps.get(position);
        ((TextView) convertView.findViewById(R.id.enterprise_app_name)).setText(app.getName());
        ((TextView) convertView.findViewById(R.id.enterprise_app_desc)).setText(app.getDescription());
        Button button = (Button) convertView.findViewById(R.id.enterprise_app_btn);
        // Reset first, because a recycled row may still be disabled from a preset, followed app.
        button.setEnabled(true);
        if ("1".equals(app.getType())) {
            // The label comes straight from the app's downOrWatch text.
            button.setText(app.getDownOrWatch());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onAppClick(position, app.getId());
                }
            });
        } else {
            final boolean followed = "1".equals(app.getIsAttention());
            button.setText(followed ? "已关注" : "关注");
            // Only a followed app whose preset is "1" is disabled. Every other row stays tappable.
            button.setEnabled(!(followed && "1".equals(app.getPreset())));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for the opposite state: a followed app sends "0" and an unfollowed one
                    // sends "1". The followed value is the one captured when the row was bound.
                    activity.updateAttention(app.getId(), followed ? "0" : "1", app.getType(), app);
                }
            });
        }
        return convertView;
    }
}
