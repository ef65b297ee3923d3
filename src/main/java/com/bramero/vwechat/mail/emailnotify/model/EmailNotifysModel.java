/*
 * Reads, marks read and deletes the mail notifications that MessageManager keeps for the logged-in
 * member. Marking and deleting always use the chat id from EmailNotifyUtilModel, while page reads
 * use whatever list id the caller passes.
 */
package com.bramero.vwechat.mail.emailnotify.model;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

/**
 * The mail notifications are the messages of the IM chat EmailNotifyUtilModel names, kept by
 * MessageManager for the logged-in member.
 */
public class EmailNotifysModel implements IEmailNotifysModel {

    @Override
    public List<ChatEntity> getDetailInfos(String listId, int pageSize, int page) {
        // The interface takes pageSize before page, but MessageManager takes page before pageSize,
        // so the two are swapped on the way through.
        return MessageManager.getInstance().getDetailInfos(listId, LoginUtil.getMemberID(), page, pageSize);
    }

    @Override
    public void markAllRead() {
        MessageManager.getInstance().updateIsRead(EmailNotifyUtilModel.getInstance().getNotifyListId(), "1", LoginUtil.getMemberID());
    }

    @Override
    public boolean deleteNotify(ChatEntity entity) {
        MessageManager.getInstance().deleteDetailListInfos(EmailNotifyUtilModel.getInstance().getNotifyListId(),
                LoginUtil.getMemberID(), entity.getId());
        // The result is always true, because the outcome of deleteDetailListInfos is never read.
        return true;
    }
}
