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
import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

/**
 * Lists the message texts of one conversation. A tap on any row reports null, so the listener
 * learns only that a tap happened, not which row.
 */
public class ScreenChatContextAdpter extends RecyclerView.Adapter {
    private List<ChatEntity> entities;
    private OnItemClick itemClickListener;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter is usable before setEntities is called.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception from the cast or bind is printed and swallowed, so one bad entity does not
        // abort binding.
        try {
            Holder h = (Holder) holder;
            h.bind(entities.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.screen_content_item, null));

        return holder;
    }

    /**
     * Stores the caller's list reference only. The caller must call notifyDataSetChanged
     * afterwards, as ScreenChatFragment.showChats does.
     */
    public void setEntities(List<ChatEntity> entities) {
        this.entities = entities;
    }

    @NBSInstrumented
    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView contentView;

        Holder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            itemView.setOnClickListener(this);
        }

        void bind(ChatEntity entity) {
            contentView.setText(entity.getContent());
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
