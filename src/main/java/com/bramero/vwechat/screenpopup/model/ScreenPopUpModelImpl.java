package com.bramero.vwechat.screenpopup.model;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;
import java.util.List;

public class ScreenPopUpModelImpl implements ScreenPopUpModel {

    private MessageManager messages() {
        return MessageManager.getInstance(VWeChatApplication.getApplication());
    }

    @Override
    public List<ChatListInfo> getChatList() {
        String me = LoginUtil.getMemberID();
        List<ChatListInfo> unread = new ArrayList<>();
        for (ChatListInfo info : messages().getListInfos(me)) {
            int n = messages().getAllDetailInfosUnread(info.getListID(), me);
            if (n > 0) {
                info.setNum(String.valueOf(n));
                unread.add(info);
            }
        }
        return unread;
    }

    @Override
    public List<ChatEntity> getChatEntities(String listId) {
        String me = LoginUtil.getMemberID();
        List<ChatEntity> unread = new ArrayList<>();
        for (ChatEntity e : messages().getMsgNoOther(listId, me)) {
            if ("true".equals(e.getIsComeMsg()) && "false".equals(e.getState())) {
                unread.add(e);
            }
        }
        return unread;
    }
}
