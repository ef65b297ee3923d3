package com.bramero.vwechat.ui.im.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the announcement list: title (with the searched words highlighted), sender and time.
 */
public class AnnouncementListAdapter extends BaseAdapter {
    private final Context context;
    private List<AnnounceInfoVo> items;
    private TextViewHighLightUtil highlighter;

    public AnnouncementListAdapter(Context context, List<AnnounceInfoVo> items) {
        this.context = context;
        setInterestCircleInfoList(items);
    }

    public void setInterestCircleInfoList(List<AnnounceInfoVo> items) {
        this.items = items == null ? new ArrayList<AnnounceInfoVo>() : items;
    }

    public void setHighlighter(TextViewHighLightUtil highlighter) {
        this.highlighter = highlighter;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AnnounceInfoVo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.im_search_chat_item, parent, false);
        AnnounceInfoVo info = items.get(position);
        TextView title = (TextView) row.findViewById(R.id.search_chat_content);
        title.setText(info.getTitle());
        ((TextView) row.findViewById(R.id.search_chat_name)).setText(info.getCreateUserName());
        ((TextView) row.findViewById(R.id.search_chat_time)).setText(info.getCreateTime());
        if (highlighter != null) {
            highlighter.highlight(title);
        }
        return row;
    }
}
