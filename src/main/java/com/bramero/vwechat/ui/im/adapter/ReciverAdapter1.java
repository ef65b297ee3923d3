package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.model.ReciverInfo;

import java.util.List;

/** Rows of a task's reply list: receiver, reply, time and whether the receiver has read it ("0" unread). */
public class ReciverAdapter1 extends BaseAdapter {
    private final Context context;
    private final List<ReciverInfo> replies;

    public ReciverAdapter1(Context context, List<ReciverInfo> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_task_reply_item, parent, false);
        }
        ReciverInfo reply = replies.get(position);
        ((TextView) convertView.findViewById(R.id.reply_name)).setText(reply.getmReciverName());
        ((TextView) convertView.findViewById(R.id.reply_content)).setText(reply.getmReplyContent());
        ((TextView) convertView.findViewById(R.id.reply_time)).setText(reply.getmTime());
        ((TextView) convertView.findViewById(R.id.reply_state)).setText(
                "0".equals(reply.getmReadOrNot()) ? R.string.task_unread : R.string.task_read);
        return convertView;
    }
}
