/*
 * Callbacks the presenter uses to refresh rows, show counts, flag connectivity, and reach the
 * screen's activity and handler.
 */
package com.bramero.vwechat.ui.im.list;

import android.os.Handler;

public interface MsgListView {

    void refreshList();

    void showOtherCount(int otherCount);

    void hideOtherCount();

    void setDisconnected(boolean disconnected);

    void refreshTopChats();

    void removeChat(String keyword);

    MsgListActivity getContext();

    Handler getHandler();
}
