/*
 * Shows the search history strings plus one extra trailing row that clears the history, and
 * reports taps as messages to a Handler given by the caller. Tapping the trailing row sends
 * message 1005; tapping a history row's add area sends message 1004 with the entry's text under
 * the key "content". setHistory swaps the array and refreshes the list, and every method indexes
 * whatever array is current.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.main.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 搜索历史List
 *
 */

public class SearchHistoryListAdapter extends BaseAdapter {

    private Context context;
    Handler handler;
    String[] history;

    public SearchHistoryListAdapter(Context context, String[] history, Handler hanler) {
        super();
        this.context = context;
        this.history = history;
        this.handler = hanler;
    }

    public void setHistory(String[] history) {
        this.history = history;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 多一个删除item
        return history.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // The delete row has no item, so it returns null there.
        return position == history.length ? null : history[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;


        // The delete row is inflated fresh on each call and gets no tag; the tag check below
        // relies on that to avoid binding history into it if it comes back as convertView.
        if ((position == history.length)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_history_delete_item, null);
            RelativeLayout deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_search_hitory_delete);
            deleteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // 删除搜索历史
                    Message message = new Message();
                    message.what = 1005;
                    // The handler must be non-null; it receives the delete request on the thread
                    // it belongs to.
                    handler.sendMessage(message);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return convertView;
        }

        // A view without a tag is the delete row, so a new history row is inflated instead of
        // reusing it.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_history_list_item, null);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_search_history_logo);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_search_history_content);

            holder.addContent = (LinearLayout) convertView.findViewById(R.id.ll_search_history_add_content);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.iv_search_history_add_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 添加搜索内容
        holder.addContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                String msgContent = history[position];
                // 将该历史内容发送给handler
                Message msg = new Message();
                msg.what = 1004;
                Bundle b = new Bundle();
                b.putString("content", msgContent);
                msg.setData(b);
                handler.sendMessage(msg);
                NBSActionInstrumentation.onClickEventExit();

            }
        });


        // 获取填充的文字
        String contentStr = history[position];
        // 设置填充
        holder.contentView.setText(contentStr);
        return convertView;
    }

    private class ViewHolder {
        ImageView logoView;
        TextView contentView;
        LinearLayout addContent;
        ImageView addIcon;
    }


}
