package com.bramero.vwechat.ui.im.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.screenpopup.presenter.ScreenJumpPresenterImpl;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the chat list: name, last message, time and unread count (none where 群设置 hides it); pinned chats are tinted.
 * A tap opens the chat's screen, a long press offers to delete the chat.
 */
public class IMMainAdapter extends BaseAdapter {
    private final MsgListActivity activity;
    private final String memberId;
    private List<ChatListInfo> items = new ArrayList<>();
    private TextViewHighLightUtil highLightUtil;

    public IMMainAdapter(MsgListActivity activity, List<ChatListInfo> items, String memberId) {
        this.activity = activity;
        this.memberId = memberId;
        setData(items);
    }

    /** Keeps its own copy: the presenter refills its list on a worker thread while this one is shown. */
    public void setData(List<ChatListInfo> items) {
        this.items = items == null ? new ArrayList<ChatListInfo>() : new ArrayList<ChatListInfo>(items);
    }

    public void setHighLightUtil(TextViewHighLightUtil util) {
        highLightUtil = util;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatListInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.im_main_item, parent, false);
        final ChatListInfo info = items.get(position);
        TextView name = (TextView) row.findViewById(R.id.im_item_name);
        TextView content = (TextView) row.findViewById(R.id.im_item_content);
        TextView time = (TextView) row.findViewById(R.id.im_item_time);
        TextView unread = (TextView) row.findViewById(R.id.im_item_unread);
        name.setText(info.getSenderName());
        content.setText(info.getLastContent());
        time.setText(timeText(info.getLastTime()));
        int count = 0;
        try {
            count = "true".equals(ACache.get(activity).getAsString("check" + info.getListID())) ? 0 : Integer.parseInt(info.getNum());
        } catch (NumberFormatException e) {
            count = 0;
        }
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        boolean pinned = activity.getPresenter() != null && activity.getPresenter().topChatIds.contains(info.getListID());
        row.setBackgroundResource(pinned ? R.color.im_top_chat_bg : android.R.color.transparent);
        if (highLightUtil != null) {
            highLightUtil.highlight(name);
            highLightUtil.highlight(content);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ScreenJumpPresenterImpl(activity).jumpToListId(info.getListID());
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(activity).setItems(new String[]{"删除该聊天"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getPresenter().deleteChat(info.getListID(), info.getIsType());
                        items.remove(info);
                        notifyDataSetChanged();
                    }
                }).show();
                return true;
            }
        });
        return row;
    }

    /** Today's times as HH:mm, older ones as the date. */
    static String timeText(String millis) {
        long t;
        try {
            t = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return "";
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date when = new Date(t);
        if (day.format(when).equals(day.format(new Date()))) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(when);
        }
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(when);
    }
}
