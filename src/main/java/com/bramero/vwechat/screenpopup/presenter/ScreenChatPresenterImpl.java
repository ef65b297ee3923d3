/*
 * Backs a single-chat pop-up: it loads one list's messages, formats them, and sends a typed reply.
 * loadChats stores the list as chatInfo, which sendMessage, updateView and init then read.
 * loadChats ends by calling init, so the count, name and time shown always match the most recent
 * load. sendMessage hands the text to SendMessageService and closes the activity.
 */
package com.bramero.vwechat.screenpopup.presenter;

import com.bramero.vwechat.screenpopup.model.ScreenPopUpModel;
import com.bramero.vwechat.screenpopup.model.ScreenPopUpModelImpl;
import com.bramero.vwechat.screenpopup.service.SendMessageService;
import com.bramero.vwechat.screenpopup.view.ScreenChatView;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.util.AllUtil;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class ScreenChatPresenterImpl implements ScreenChatPresenter {
    private ScreenChatView view;
    private ChatListInfo chatInfo;
    /**
     * Each presenter builds its own model; nothing is injected.
     */
    private ScreenPopUpModel model = new ScreenPopUpModelImpl();

    public ScreenChatPresenterImpl(ScreenChatView view) {
        this.view = view;
    }

    @Override
    public void sendMessage() {
        // An empty or null input does nothing, and the pop-up stays open.
        String text = view.getInput();
        if (StringUtils.isNotEmpty(text)) {
            SendMessageService.startSend(view.getActivity(),
                    chatInfo.getSenderName(),
                    chatInfo.getListID(),
                    text,
                    chatInfo.getType());
            // The activity finishes right after the service start is requested, so the send itself
            // runs in the service.
            view.getActivity().finish();
        }
    }

    @Override
    public void updateView() {
        view.showChatInfo(chatInfo);
    }

    @Override
    public void init() {
        // init may run before any load, so it shows nothing until chatInfo is set.
        if (chatInfo != null) {
            view.showCount(chatInfo.getNum());
            view.setName(chatInfo.getSenderName());
            view.showTime(AllUtil.showTimeStr(chatInfo.getLastTime()));
        }
    }

    @Override
    public void loadChats(ChatListInfo chat) {
        // A null argument reloads the list kept from the last call, and does nothing when there is
        // none yet.
        if (chat == null && this.chatInfo == null){
            return;
        }
        if(chat != null) {
            this.chatInfo = chat;
        }
        List<ChatEntity> entities = model.getChatEntities(chatInfo.getListID());
        // For a list whose type is not "1", each message with a non-empty name is shown as
        // "name:content". For example, name "A" with content "hi" becomes "A:hi".
        if (entities != null && !"1".equals(chatInfo.getType())) {
            for (ChatEntity entity : entities) {
                if (StringUtils.isNotEmpty(entity.getName())) {
                    entity.setContent(String.format("%s:%s", entity.getName(), entity.getContent()));
                }
            }
        }
        // The view gets the list even when the model returned null.
        view.showChats(entities);
        if(entities != null) {
            // The count becomes the number of loaded messages. If that list is null, the old count
            // stays. init below then shows it.
            chatInfo.setNum(String.valueOf(entities.size()));
        }
        init();
    }
}
