/*
 * A view contract for the screen popup: fragment switching, screen wake-up and chat display, plus
 * what it inherits from its two parent interfaces.
 */
package com.bramero.vwechat.screenpopup.view;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

public interface ScreenPopUpView extends ClickUnLockToast,IActivity {
    void showChatFragment();

    void showChatListFragment();

    void acquireScreenWakeLock();

    void showChatInfo(ChatListInfo info);

    void showChatList(List<ChatListInfo> infoList);
}
