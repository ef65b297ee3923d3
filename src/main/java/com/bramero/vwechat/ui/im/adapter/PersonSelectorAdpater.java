package com.bramero.vwechat.ui.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.PersonSelectorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The group members to @-mention; a tap returns the member to the chat screen.
 */
public class PersonSelectorAdpater extends BaseAdapter {
    private List<WeixinInfo> members;
    private final PersonSelectorActivity activity;

    public PersonSelectorAdpater(List<WeixinInfo> members, PersonSelectorActivity activity) {
        this.activity = activity;
        setData(members);
    }

    public void setData(List<WeixinInfo> members) {
        this.members = members == null ? new ArrayList<WeixinInfo>() : members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public WeixinInfo getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.im_search_chat_item, parent, false);
        final WeixinInfo info = members.get(position);
        ((TextView) row.findViewById(R.id.search_chat_name)).setText(info.getMemberName());
        ((TextView) row.findViewById(R.id.search_chat_content)).setText(info.getTelNum());
        ((TextView) row.findViewById(R.id.search_chat_time)).setText("");
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishWithSelection(info.getMemberName(), info.getId(), info.getId());
            }
        });
        return row;
    }
}
