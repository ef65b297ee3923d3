package com.bramero.vwechat.ui.im.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.Collections;
import java.util.List;

/**
 * The messages of one chat that match a search, the match highlighted; a tap shows the whole chat
 * from that message on.
 */
public class SearchChatAdapter extends DefaultIMChatAdapter {
    private TextViewHighLightUtil highLightUtil;

    public SearchChatAdapter(Activity activity, List<ChatEntity> results, String currentNum) {
        super(activity, results, results == null || results.isEmpty() ? "" : results.get(0).getName(),
                results == null || results.isEmpty() ? "" : results.get(0).getListId(), currentNum);
    }

    public void setHighLightUtil(TextViewHighLightUtil util) {
        highLightUtil = util;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(TextView content) {
        if (highLightUtil != null) {
            highLightUtil.highlight(content);
        }
    }

    /** Opens the chat at the match's place among all its messages (sorted as the chat screen sorts them). */
    @Override
    protected void onRowClick(int position) {
        ChatEntity hit = items.get(position);
        List<ChatEntity> all = MessageManager.getInstance(activity).getMsgNoOther(hit.getListId(), currentNum);
        Collections.sort(all);
        int at = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getId() == hit.getId()) {
                at = i;
            }
        }
        super.onRowClick(at);
    }
}
