/*
 * Accessors and callbacks the chat-detail screen gives MsgDetailPresenter: ids, type, hosting
 * activity and a Handler in, and group state, member counts, failures, broadcasts and send results
 * out.
 */
package com.bramero.vwechat.ui.im.detail;

import android.content.Intent;
import android.os.Handler;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

public interface MsgDetailView {

    String getTalkId();

    String getType();

    String getChatUserId();

    void showGroupDissolved();

    MsgDetailActivity getContext();

    void handleBroadcast(Intent intent);

    void showGroupAvailable();

    void onRequestFailed(int error, GroupBean groupBean);

    Handler getHandler();

    void showMemberCount(int cnt, String groupName);

    void onItemResult(int current);
}
