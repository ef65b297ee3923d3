/*
 * Fills a RecyclerView with chat lists for a selection screen, one row per ChatListInfo, each
 * showing a group avatar, a display name and a member count. setData supplies the list and
 * setOnItemClickListener supplies the callback that a tapped row calls with its chat. Binding
 * removes the current user's id from the comma-separated member ids before loading a composite
 * avatar. Rows without a sender name get a name built from member names through WeixinService,
 * kept in a small per-adapter cache. Avatar bitmaps come back in a callback and are set through
 * the hosting activity's runOnUiThread.
 */
package com.bramero.vwechat.contact.select.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.view.customeravatar.GroupAvatarOpT;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelecteChatAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference from setData and null until then, which getItemCount reports as zero rows.
     */
    private List<ChatListInfo> chatList;
    private OnItemClick itemClickListener;
    /**
     * Maps a list id to the name joined from its members; cleared when it already holds more than
     * 25 entries, so it never grows past 26.
     */
    private Map<String, String> memberNameCache = new HashMap<>();
    /**
     * Resolves member ids to names for rows that have no sender name.
     */
    WeixinService weixinService = new WeixinService();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the row root's layout params are not resolved against
        // the RecyclerView.
        ChatViewHolder viewHolder = new ChatViewHolder(LayoutInflater.from(viewGroup
                .getContext()).inflate(R.layout.weixin_group_item, null));
        // The holder keeps the context because bind passes it to the avatar loader and casts it to
        // reach runOnUiThread.
        viewHolder.setContext(viewGroup.getContext());
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return chatList == null ? 0 : chatList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // A failure binding one row is only logged, and the recycled row is cleared so it shows
        // nothing from the chat it held before.
        try {
            ((ChatViewHolder) holder).bind(chatList.get(i), i);
        } catch (Exception e) {
            e.printStackTrace();
            ChatViewHolder chatHolder = (ChatViewHolder) holder;
            chatHolder.nameView.setText("");
            chatHolder.countView.setText("");
            chatHolder.avatarView.setImageResource(R.drawable.per_group);
        }
    }

    public void setData(List<ChatListInfo> chats) {
        this.chatList = chats;
    }

    public void setOnItemClickListener(OnItemClick listener) {
        this.itemClickListener = listener;
    }

    @NBSInstrumented
    private class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatarView;
        TextView nameView;
        TextView countView;
        Context context;
        ChatListInfo chatInfo;

        public ChatViewHolder(View view) {
            super(view);
            itemView.setOnClickListener(this);
            avatarView = (ImageView) view
                    .findViewById(R.id.personal_image);
            nameView = (TextView) view.findViewById(R.id.personal_name);
            countView = (TextView) view.findViewById(R.id.personal_number);
        }

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The listener must be set before any row is tapped; chatInfo is the chat from this
            // holder's most recent bind.
            itemClickListener.onItemClick(chatInfo);
            NBSActionInstrumentation.onClickEventExit();
        }

        void bind(ChatListInfo chat, int position) {
            this.chatInfo = chat;
            String listMenberIds = chat.getReserve1();
            // Exclude the current user from the member id list
            listMenberIds = ("," + listMenberIds + ",").replace("," + LoginUtil.getMemberID() + ",", ",");
            // Worked example: ids "12,7,30" with current user 7 become ",12,30," after the
            // replace, and the trimming below leaves "12,30"; ids of only "7" become "," and then
            // "", which selects the default group icon.
            if (listMenberIds.startsWith(",")) {
                listMenberIds = listMenberIds.substring(1);
            }
            if (listMenberIds.endsWith(",")) {
                // A string ending in a comma has that comma as its last one, so this drops exactly
                // one trailing character.
                listMenberIds = listMenberIds.substring(0, listMenberIds.lastIndexOf(','));
            }
            if (StringUtils.isEmpty(listMenberIds)) {
                avatarView.setImageResource(R.drawable.per_group);
            } else {
                // The loader gets the list id and the filtered ids; the callback sets the returned
                // bitmap inside runOnUiThread, which requires the context to be a
                // SelectChatOrGroupActivity.
                GroupAvatarOpT.getInstance(context).loadAvatar(
                        avatarView, chat.getListID(),
                        listMenberIds,
                        new GroupAvatarOpT.ResultCallback() {
                            @Override
                            public void onAvatarLoaded(
                                    final ImageView imageView, final Bitmap bm) {
                                ((SelectChatOrGroupActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(bm);
                                    }
                                });
                            }
                        });
            }
            // A sender name takes priority over any name built from members.
            if (!StringUtils.isEmpty(chat.getSenderName())) {
                nameView.setText(chat.getSenderName());
            } else {
                String listName = memberNameCache.get(chat.getListID());
                if (StringUtils.isEmpty(listName)) {
                    // Unlike the avatar, the name is built from the unfiltered ids, so it includes
                    // the current user.
                    listName = weixinService.getMemberNameStrs(chat.getReserve1().split(","));
                    if (memberNameCache.size() > 25) {
                        memberNameCache.clear();
                    }
                    memberNameCache.put(chat.getListID(), listName);
                }
                nameView.setText(StringUtils.defaultIfEmpty(listName));
            }
            // The count also uses the unfiltered ids, so "12,7,30" shows (3人) even though the
            // avatar is built from two members.
            countView.setText("(" + chat.getReserve1().split(",").length + "人)");
        }
    }

}
