/*
 * Backs the chat-list screen: init loads the cache, the per-member preferences and the message
 * store, and searchChats rebuilds the list on a single background thread. That rebuild fills in
 * names, times and unread counts through prepareListData, moves pinned chats to the front with
 * applyTopOrder, and then signals the view's handler with message 8. A receiver, registered and
 * unregistered by the screen, turns broadcast actions and type codes into database updates, view
 * refreshes or handler messages, and reconnects once the network comes back. Pinned order has two
 * sources: a JSON "TOPLIST" cache entry and a per-member preference string parsed into topChatIds.
 * init must run before any method that touches cache, topPrefs or messageManager.
 */
package com.bramero.vwechat.ui.im.list;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.workplatform.model.TopModel;
import com.bramero.vwechat.util.ToPinYin;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsgListPresenter {

    private ACache cache;

    /**
     * Keyed by list id. It is synchronized because prepareListData reads it on the executor thread
     * while the receiver removes entries and clears it.
     */
    private Map<String, Object> senderNames = Collections.synchronizedMap(new HashMap<String, Object>());
    private MessageManager messageManager;
    private Notifier notifier;
    /**
     * searchChats replaces this reference with a fully built list rather than mutating it, so
     * getChatList returns either the old list or the new one.
     */
    private List<ChatListInfo> chatList = new ArrayList<>();
    /**
     * 置顶列表ID
     */
    private String savedTopIds = "-1";
    private SharedPreferences topPrefs;
    /**
     * Filled by parseTopChatIds in the order the stored string lists them.
     */
    public List<String> topChatIds = new ArrayList<>();
    /**
     * List ids from TOPLIST that matched a chat in the last applyTopOrder call; replaced on each
     * call.
     */
    public List<String> pinnedIds = new ArrayList<>();

    private MsgListView view;
    private MsgListActivity activity;
    /**
     * Starts true, so an "available" connectivity broadcast only reconnects after a loss has set
     * it to false.
     */
    private boolean connected = true;
    /**
     * One thread, so searches run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    MsgListPresenter(MsgListView view) {
        if (view == null) {
            throw new IllegalArgumentException();
        }
        this.view = view;
        // The activity comes from the view, so every later context call depends on the view
        // returning it.
        activity = this.view.getContext();
    }

    void loadTopChatIds() {
        // Needs topPrefs from init; the preference key is the member id.
        savedTopIds = topPrefs.getString(LoginUtil.getMemberID(activity), "-1");
        parseTopChatIds(savedTopIds);
    }

    void registerNotifier() {
        IntentFilter filterV2 = new IntentFilter();
        filterV2.addAction("com.bramero.vwechat.V2");
        filterV2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filterV2.addAction("com.bramero.vwechat.top");
        if (notifier == null) {
            notifier = new Notifier();
        }
        // Each call must be matched by unregisterNotifier, since the receiver is registered on the
        // activity.
        activity.registerReceiver(notifier, filterV2);
    }

    void unregisterNotifier() {
        activity.unregisterReceiver(notifier);
    }

    /**
     * Accepts a bracketed, comma-space list or a bare id. Example: "[a, b]" loses its brackets,
     * becomes "a, b" and splits into a and b, while "[-1]" reduces to "-1" and adds nothing. Empty
     * input only clears the list.
     */
    void parseTopChatIds(String topChatIds) {
        this.topChatIds.clear();
        if (topChatIds.isEmpty()) {
            return;
        }
        String topChatStr;
        if (topChatIds.startsWith("[")) {
            topChatStr = topChatIds.substring(1, topChatIds.length() - 1);
        } else {
            topChatStr = topChatIds;
        }
        if ("-1".equals(topChatStr)) {
            return;
        }
        // A single id is trimmed, but ids from the split path are not.
        if (!topChatStr.contains(", ")) {
            this.topChatIds.add(0, topChatStr.trim());
        } else {
            String[] ids = topChatStr.split(", ");
            for (String id : ids) {
                this.topChatIds.add(id);
            }
        }
    }

    List<ChatListInfo> getChatList() {
        return chatList;
    }

    public Map<String, Object> getSenderNames() {
        return senderNames;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public List<String> getPinnedIds() {
        return pinnedIds;
    }

    SharedPreferences getTopPrefs() {
        return topPrefs;
    }

    public List<String> getTopChatIds() {
        return topChatIds;
    }

    void init() {
        // Fields are set here, so the constructor alone leaves cache, topPrefs and messageManager
        // null.
        cache = ACache.get();
        topPrefs = activity.getSharedPreferences("topChatId", Context.MODE_PRIVATE);
        messageManager = MessageManager.getInstance();
        loadTopChatIds();
    }

    /**
     * Runs on the executor and ends by sending message 8, after which the view should read
     * getChatList.
     */
    void searchChats(final String keyword) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                view.removeChat(keyword);
                // A pending "delete_id" entry is applied first: that list is deleted, the cache
                // key removed, and "id;" stripped from the invite unread string.
                String inviteCache = cache.getAsString("delete_id");
                if (StringUtils.isNotEmpty(inviteCache)) {
                    messageManager.deleteInfoByList(inviteCache, LoginUtil.getMemberID());
                    cache.remove("delete_id");
                    String inviteunread = ACache.get().getAsString("_invite_un_read_");
                    if (inviteunread != null) {
                        inviteunread = inviteunread.replace(inviteCache + ";", "");
                        ACache.get().put("_invite_un_read_", inviteunread);
                    }
                }
                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search start + keyword:  " + keyword);
                String memberId = LoginUtil.getMemberID(activity);
                List<ChatListInfo> searchFromBD = messageManager.getMessageListWithContent(memberId);
                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity searchFromBD  Size:  " + searchFromBD.size());
                List<ChatListInfo> infos = new ArrayList<>();
                infos.addAll(prepareListData(searchFromBD));
                // filled here and only then handed over: the list shown is never emptied under the main thread's copy
                List<ChatListInfo> chatList = new ArrayList<>();
                // With a keyword, only isType "1" chats that have a sender name are kept. A chat
                // matches if its name contains the keyword, or if its pinyin initials or full
                // pinyin contain it, ignoring case. The preview is blanked for these name matches.
                if (keyword.length() > 0) {
                    for (ChatListInfo entity : infos) {
                        String listType = entity.getIsType();
                        if (!"1".equals(listType)) {
                            continue;
                        }
                        if (StringUtils.isEmpty(entity.getSenderName())) {
                            continue;
                        }
                        entity.setLastContent("");
                        String pingyinName = ToPinYin.toPinyinInitials(entity.getSenderName());
                        if (entity.getSenderName().contains(keyword)) {
                            chatList.add(entity);
                        } else if (pingyinName.toUpperCase().contains(keyword.toUpperCase())) {
                            chatList.add(entity);
                        } else if (ToPinYin.toPinyin(entity.getSenderName()).toUpperCase().contains(keyword.toUpperCase())) {
                            chatList.add(entity);
                        }
                    }
                    LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search getDetailInfosByContent");
                    // Messages whose content matches add extra rows carrying that content and
                    // time, marked with lastSenderId "content#". A chat can therefore appear both
                    // as a name match and as a content match.
                    List<ChatEntity> entityList2 = messageManager.getDetailInfosByContent(memberId, keyword);
                    for (int j = 0; j < entityList2.size(); j++) {
                        ChatEntity chatEntity = entityList2.get(j);
                        ChatListInfo chatListInfo = messageManager.getListInfoByListId(chatEntity.getListId(), memberId);
                        // A message whose list id finds no list row is skipped.
                        if (chatListInfo != null) {
                            chatListInfo.setLastContent(chatEntity.getContent());
                            chatListInfo.setLastTime(chatEntity.getTvInfoTime());
                            chatListInfo.setLastSenderId("content#");
                            chatList.add(chatListInfo);
                        }
                    }
                } else {
                    // With an empty keyword, every chat is kept in its natural sort order.
                    chatList.addAll(infos);
                    Collections.sort(chatList);
                }
                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search topChatItem 1");
                // The new list is assigned before message 8 is sent, so the handler sees it.
                MsgListPresenter.this.chatList = applyTopOrder(chatList);
                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search topChatItem 2");
                view.getHandler().sendEmptyMessage(8);
            }
        });
    }

    /**
     * Type "1" deletes the list row. Type "6" flags the list as deleted and removes the details
     * that have no list. Any other type only flags the list.
     */
    public void deleteChat(String chatId, String isType) {
        String memberId = LoginUtil.getMemberID(activity);
        if ("1".equals(isType)) {
            messageManager.deleteInfoByList(chatId, memberId);
        } else if ("6".equals(isType)) {
            messageManager.updateIsDel("true", chatId + "", memberId);
            messageManager.deleteInfoByDetailNoList(chatId, memberId);
        } else {
            messageManager.updateIsDel("true", chatId + "", memberId);
        }
        // Detail rows are removed for every type; a failure here is only printed.
        try {
            messageManager.deleteDetailListInfos(chatId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Type 3 also reaches this presenter's own receiver while it is registered, which reloads
        // the top ids, clears the names and refreshes.
        Intent intent = new Intent("com.bramero.vwechat.V2");
        intent.putExtra("type", 3);
        activity.sendBroadcast(intent);

        intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 1);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        intent = new Intent("com.bramero.vwechat.V2");
        // Type 18 carries no "otherCount", so a receiver reading it gets -1.
        intent.putExtra("type", 18);
        activity.sendBroadcast(intent);
        view.refreshList();
    }

    public ACache getCache() {
        return cache;
    }

    /**
     * 启用置顶排序
     */
    List<ChatListInfo> applyTopOrder(List<ChatListInfo> chatListInfos) {
        String findListJson = cache.getAsString("TOPLIST");
        List<ChatListInfo> topList = new ArrayList<>();
        List<String> pinned = new ArrayList<>();
        if (!StringUtils.isEmpty(findListJson)) {
            List<TopModel> lists = JSON.parseArray(findListJson, TopModel.class);
            // Sorting fixes the order in which pins are found, but topList is sorted again later.
            Collections.sort(lists);
            for (TopModel list : lists) {
                if (list.getIsTop() == 1) {
                    // Builds a probe with only the list id and login number set, so whether
                    // indexOf finds a chat depends on ChatListInfo.equals.
                    ChatListInfo listInfo = new ChatListInfo();
                    listInfo.setListID(list.getServiceNo());
                    listInfo.setLoginNum(LoginUtil.getMemberID(activity));
                    int pos = chatListInfos.indexOf(listInfo);
                    if (pos > -1) {
                        ChatListInfo info = chatListInfos.get(pos);
                        pinned.add(info.getListID());
                        topList.add(info);
                        chatListInfos.remove(info);
                    }
                }
            }
        }
        pinnedIds = pinned;

        List<ChatListInfo> chatListInfos1 = new ArrayList<>();
        // Walks backwards so that removing an element does not skip the one after it.
        for (int i = chatListInfos.size() - 1; i >= 0; i--) {
            ChatListInfo msgInfo = chatListInfos.get(i);
            if (topChatIds.contains(msgInfo.getListID())) {
                chatListInfos.remove(msgInfo);
                chatListInfos1.add(msgInfo);
            }
        }

        Collections.sort(chatListInfos1);
        // Inserting at index 0 from last to first keeps the sorted order. Example: sorted [A, B]
        // inserts B, then A, giving [A, B, rest].
        for (int i = chatListInfos1.size() - 1; i >= 0; i--) {
            chatListInfos.add(0, chatListInfos1.get(i));
        }

        Collections.sort(topList);
        // Inserted last, so TOPLIST pins end up ahead of the preference pins.
        for (int i = topList.size() - 1; i >= 0; i--) {
            chatListInfos.add(0, topList.get(i));
        }

        return chatListInfos;
    }

    void clearPortraits() {
        messageManager.deleteProtrait();
    }

    /**
     * Mutates and returns the same list; null yields a new empty list.
     */
    List<ChatListInfo> prepareListData(List<ChatListInfo> chatListInfos) {
        LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity getListData 1");
        if (chatListInfos == null) {
            return new ArrayList<>();
        }
        for (ChatListInfo chatListInfo : chatListInfos) {
            // Only a name that is exactly "" is filled from senderNames, and only when a non-empty
            // name is cached.
            if ("".equals(chatListInfo.getSenderName())) {
                Object temp = senderNames.get(chatListInfo.getListID()) == null ? "" : senderNames.get(chatListInfo.getListID());
                String senderName = temp.toString();
                if (!"".equals(senderName)) {
                    chatListInfo.setSenderName(senderName);
                }
            }
            try {
                // A missing time, or one below 10000, is treated as unknown. It is replaced by a
                // time cached per list and member, and on first use the current time is stored, so
                // the value stays stable across reloads.
                if (StringUtils.isEmpty(chatListInfo.getLastTime())
                        || Long.parseLong(chatListInfo.getLastTime()) < 10000) {
                    String key = chatListInfo.getListID() + "_temp_" + LoginUtil.getMemberID();
                    String time = cache.getAsString(key);
                    if (StringUtils.isEmpty(time)) {
                        time = "" + System.currentTimeMillis();
                        chatListInfo.setLastTime(time);
                        cache.put(key, time);
                    } else {
                        chatListInfo.setLastTime(time);
                    }
                }
            } catch (NumberFormatException e) {
                LogFileUtil.getInstance().onException(e);
            }
            if (StringUtils.isEmpty(chatListInfo.getNum())) {
                // The unread count is read from the database only when Num is empty.
                int totalNum = messageManager.getAllDetailInfosUnread(chatListInfo.getListID(), LoginUtil.getMemberID(activity));
                chatListInfo.setNum(String.valueOf(totalNum));
            }
        }
        LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity getListData 2");
        return chatListInfos;
    }

    void saveTopChatIds(String ids) {
        // apply writes asynchronously; the string should be in a form parseTopChatIds accepts.
        topPrefs.edit().putString(LoginUtil.getMemberID(activity), ids).apply();
    }

    /**
     * 广播接收器
     *
     */
    private class Notifier extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String service = arg1.getAction();
            if ("com.bramero.vwechat.V2".equalsIgnoreCase(service)) {
                handleBroadcast(arg1);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(service)) {
                handleNetworkChange();
            } else if ("com.bramero.vwechat.top".equalsIgnoreCase(service)) {
                view.refreshTopChats();
            }
        }

        private void handleBroadcast(Intent arg1) {
            int type = 0;
            try {
                // A missing or unreadable type becomes 0 and falls through to the default branch.
                type = arg1.getIntExtra("type", 0);
            } catch (Exception e) {
                type = 0;
            }
            switch (type) {
                case 1:
                    String msgId = arg1.getStringExtra("msgId");
                    if (!StringUtils.isEmpty(msgId)) {
                        // Drops the cached name so the next prepareListData does not reuse it.
                        senderNames.remove(msgId);
                    }
                    // Message 0 goes to the activity's handler, sent from a new thread.
                    new Thread() {

                        @Override
                        public void run() {
                            activity.getHandler()
                                    .sendEmptyMessage(0);
                        }
                    }.start();
                    break;
                case 2:
                    activity.finish();
                    break;
                case 3:
                    // Reloads the top ids and clears every cached name before refreshing.
                    savedTopIds = topPrefs.getString(LoginUtil.getMemberID(activity), "-1");
                    parseTopChatIds(savedTopIds);
                    senderNames.clear();
                    view.refreshList();
                    break;
                case 10:
                    // Cases 10 to 12 differ only in the first argument passed to updateIsRead.
                    messageManager.updateIsRead("2", "1", LoginUtil.getMemberID(activity));
                    view.refreshList();
                    break;
                case 11:
                    messageManager.updateIsRead("3", "1", LoginUtil.getMemberID(activity));
                    view.refreshList();
                    break;
                case 12:
                    messageManager.updateIsRead("5", "1", LoginUtil.getMemberID(activity));
                    view.refreshList();
                    break;
                case 13:
                    view.refreshList();
                    break;
                case 14:
                case 15:
                    activity.getHandler()
                            .sendEmptyMessage(6);
                    break;
                case 16:
                    activity.getHandler()
                            .sendEmptyMessage(7);
                    break;
                case 17:
                    // Defaults to -1 when the extra is absent.
                    int otherCount = arg1.getIntExtra("otherCount", -1);
                    view.hideOtherCount();
                    view.showOtherCount(otherCount);
                    break;
                case 18:
                    view.showOtherCount(arg1.getIntExtra("otherCount", -1));
                    break;
                case 19:
                    view.hideOtherCount();
                    break;
                case 20:
                    view.getHandler()
                            .sendEmptyMessage(0);
                    break;
                default:
                    break;
            }
        }

        private void handleNetworkChange() {
            // A reconnect only follows an outage. It is delayed 1000 ms on the main looper and
            // skipped if the application is null.
            if (NetworkUtils.isAvailable(activity)) {
                view.setDisconnected(false);
                if (!connected) {
                    connected = true;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Application app = VWeChatApplication.getApplication();
                            if (app != null) {
                                ConnUtil.startConnect(app);
                            }
                        }
                    }, 1000);
                }
            } else {
                // On loss, the view is flagged, the notice is shown, the connection is told, and
                // connected is cleared for the next recovery.
                view.setDisconnected(true);
                LoginUtil.showNotConn(activity);
                ChatConnection.getInstance().handleDisconnect(activity);
                connected = false;
            }
        }
    }
}
