package com.bramero.vwechat.ui.im.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

/**
 * The whole chat shown from a search hit on; its rows do not open anything further.
 */
public class SearchChatItemAdapter extends DefaultIMChatAdapter {

    public SearchChatItemAdapter(Activity activity, List<ChatEntity> items, ListView listView, String taskName,
                                 String taskId, String memberId) {
        super(activity, items, taskName, taskId, memberId);
    }

    @Override
    protected void onRowClick(int position) {
    }
}
