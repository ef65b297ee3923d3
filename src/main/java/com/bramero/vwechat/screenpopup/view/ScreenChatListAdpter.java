package com.bramero.vwechat.screenpopup.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.util.AllUtil;

import java.util.List;

/**
 * Lists conversations in the popup. A row tap reports that row's ChatListInfo to the listener.
 */
public class ScreenChatListAdpter extends RecyclerView.Adapter {
    private List<ChatListInfo> items;
    private OnItemClick itemClickListener;

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception during bind is printed and swallowed, so one bad row does not abort the
        // list.
        try {
            Holder h = (Holder) holder;
            h.bind(items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.screen_chat_item, null));

        return holder;
    }

    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NBSInstrumented
    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView countView;
        /**
         * Kept so onClick can report the item currently bound to this recycled holder.
         */
        ChatListInfo chatInfo;

        Holder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            timeView = itemView.findViewById(R.id.time);
            contentView = itemView.findViewById(R.id.content);
            countView = itemView.findViewById(R.id.count);
            itemView.setOnClickListener(this);
        }

        void bind(ChatListInfo info) {
            this.chatInfo = info;
            nameView.setText(info.getSenderName());
            timeView.setText(AllUtil.showTimeStr(info.getLastTime()));
            // When the text before the first ':' is the literal "null", the 5-character "null:"
            // prefix is dropped. For example, "null:hi" shows "hi".
            String lastContent = info.getLastContent() == null ? "" : info.getLastContent();
            String[] temp = lastContent.split(":");
            if (!"null".equals(temp[0])) {
                contentView.setText(lastContent);
            } else {
                contentView.setText(lastContent.substring(5));
            }
            // A non-numeric count parses as 0 and the raw text is shown. Above 99 it is capped to
            // "99+".
            int count = 0;
            try {
                count = Integer.valueOf(info.getNum());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (count > 99) {
                countView.setText("99+");
            } else {
                countView.setText(info.getNum());
            }


        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(chatInfo);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public void setItems(List<ChatListInfo> items) {
        this.items = items;
    }
}
