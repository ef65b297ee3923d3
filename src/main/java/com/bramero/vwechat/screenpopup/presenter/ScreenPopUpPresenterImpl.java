/*
 * Loads the pending chat lists for the screen pop-up and chooses how to show them. If there is one
 * list and its isType is "1", the single-chat fragment opens. Otherwise the lists are prefixed,
 * sorted and shown as a list. An empty or null result returns before the wake lock, so the screen
 * is woken only when there is something to show.
 */
package com.bramero.vwechat.screenpopup.presenter;

import com.bramero.vwechat.screenpopup.model.ScreenPopUpModel;
import com.bramero.vwechat.screenpopup.model.ScreenPopUpModelImpl;
import com.bramero.vwechat.screenpopup.view.ScreenPopUpView;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScreenPopUpPresenterImpl implements ScreenPopUpPresenter {
    private ScreenPopUpView view;
    private ScreenPopUpModel model = new ScreenPopUpModelImpl();

    public ScreenPopUpPresenterImpl(ScreenPopUpView view) {
        this.view = view;
    }

    @Override
    public void refresh() {
        List<ChatListInfo> chatList = model.getChatList();
        if (chatList == null || chatList.isEmpty()) {
            return;
        }
        // For any other case, including a single entry of another isType, the branch below runs.
        if (chatList.size() == 1 &&
                "1".equals(chatList.get(0).getIsType())) {
            view.showChatFragment();
            view.showChatInfo(chatList.get(0));
        } else {
            for (ChatListInfo chat : chatList) {
                // In that branch, each entry whose type is not "1" has the last sender's name put
                // before its content. For example, "A" and "hi" give "A:hi". The change is made on
                // the objects the model returned.
                if (!"1".equals(chat.getType())) {
                    chat.setLastContent(String.format("%s:%s", chat.getLastSenderName(), chat.getLastContent()));
                }
            }
            Collections.sort(chatList, new Comparator<ChatListInfo>() {
                @Override
                public int compare(ChatListInfo o1, ChatListInfo o2) {
                    // Swapping the arguments reverses ChatListInfo's natural order, so the list is
                    // sorted from greatest to least by compareTo.
                    return o2.compareTo(o1);
                }
            });
            view.showChatListFragment();
            view.showChatList(chatList);
        }
        view.acquireScreenWakeLock();
    }
}
