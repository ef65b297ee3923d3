/*
 * Model contract for the mail notification screen: paged reads of a list, marking every
 * notification read, and deleting one entry.
 */
package com.bramero.vwechat.mail.emailnotify.model;

import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

public interface IEmailNotifysModel {
    List<ChatEntity> getDetailInfos(String listId, int pageSize, int page);

    void markAllRead();

    boolean deleteNotify(ChatEntity entity);
}
