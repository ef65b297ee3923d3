/*
 * List adapter over one chat's messages for the message search. Each row shows the sender name, a
 * summary from ChatManager and the chat time as month-day hour:minute. Rows are inflated once and
 * then reused through convertView, and bind lets subclasses restyle the content text. Tapping a
 * row opens FindChatItemActivity with the chat's id, name and phone and the tapped index. setData
 * only swaps the list, so the caller has to call notifyDataSetChanged for the view to refresh.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.ui.im.FindChatItemActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The messages of one chat as plain rows (sender, text or media kind, time), for the chat's message search; a
 * tap shows the chat from that message on (FindChatItemActivity).
 */
public class DefaultIMChatAdapter extends BaseAdapter {
    protected final Activity activity;
    protected List<ChatEntity> items;
    protected final String taskName;
    protected final String taskId;
    protected final String currentNum;

    public DefaultIMChatAdapter(Activity activity, List<ChatEntity> items, String taskName, String taskId, String currentNum) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.items = items == null ? new ArrayList<ChatEntity>() : items;
        this.taskName = taskName;
        this.taskId = taskId;
        this.currentNum = currentNum;
    }

    public void setData(List<ChatEntity> items) {
        this.items = items == null ? new ArrayList<ChatEntity>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the messages' own ids, not their positions.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every text and the click listener are set again
        // below, so no old values carry over.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.im_search_chat_item, parent, false);
        ChatEntity e = items.get(position);
        ((TextView) row.findViewById(R.id.search_chat_name)).setText(e.getName());
        TextView content = (TextView) row.findViewById(R.id.search_chat_content);
        // media as the chat list shows them ("[语音]", "[图片]", "[文件]" ...), not their content
        content.setText(ChatManager.summary(e.getReserve3(), e.getContent()));
        ((TextView) row.findViewById(R.id.search_chat_time)).setText(time(e.getChatTime()));
        // bind runs after the summary is set, so a subclass sees that text and can restyle it.
        bind(content);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(position);
            }
        });
        return row;
    }

    /** Lets subclasses mark up the text of a row. */
    protected void bind(TextView content) {
    }

    protected void onRowClick(int position) {
        Intent intent = new Intent(activity, FindChatItemActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("taskName", taskName);
        // groupName carries the same value as taskName.
        intent.putExtra("groupName", taskName);
        intent.putExtra("taskPhone", currentNum);
        // position is the index in this adapter's current list.
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * millis is epoch milliseconds held as text and is formatted in the default time zone. Null or
     * non-numeric text raises NumberFormatException and gives an empty string.
     */
    static String time(String millis) {
        try {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
