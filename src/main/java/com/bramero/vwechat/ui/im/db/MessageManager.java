package com.bramero.vwechat.ui.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.screenpopup.model.ScreenChatReadStateModel;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.message.model.MsgRelatedModel;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat store: the chat list (charlist_info, one row per list id and login number) and the
 * messages (charlist_detail_info). A message's reserve1 is its send status ("sending", "200" sent,
 * "false"), reserve3 its ChatType value; an incoming message's state is "false" until it is read.
 */
public class MessageManager {
    static final String DB_NAME = "chat_info.db";
    private static final String LIST = "charlist_info";
    private static final String DETAIL = "charlist_detail_info";
    private static final String LIST_COLUMNS = "listId,senderId,senderName,lastSenderId,lastSenderName,lastContent,"
            + "lastTime,isDel,type,loginNum,reserve1,reserve2,reserve3,isType,isRead,bkField";
    private static final String DETAIL_COLUMNS = "id,nameId,name,content,showImage,audioInfo,chatTime,tvInfoTime,"
            + "tvInfoDes,isComeMsg,state,protrait,listId,loginNum,reserve1,reserve2,reserve3,UUID";

    private static MessageManager instance;
    private final DBManager dbManager;

    private MessageManager(Context context) {
        dbManager = DBManager.getInstance(context.getApplicationContext(), DB_NAME);
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    public static MessageManager getInstance() {
        return getInstance(VWeChatApplication.getApplication());
    }

    private SQLiteTemplate db() {
        return SQLiteTemplate.getInstance(dbManager, false);
    }

    private static final SQLiteTemplate.RowMapper<ChatListInfo> LIST_MAPPER = new SQLiteTemplate.RowMapper<ChatListInfo>() {
        @Override
        public ChatListInfo mapRow(Cursor c, int index) {
            ChatListInfo info = new ChatListInfo();
            info.setListID(c.getString(0));
            info.setSenderId(c.getString(1));
            info.setSenderName(c.getString(2));
            info.setLastSenderId(c.getString(3));
            info.setLastSenderName(c.getString(4));
            info.setLastContent(c.getString(5));
            info.setLastTime(c.getString(6));
            info.setIsDel(c.getString(7));
            info.setType(c.getString(8));
            info.setLoginNum(c.getString(9));
            info.setReserve1(c.getString(10));
            info.setReserve2(c.getString(11));
            info.setReserve3(c.getString(12));
            info.setIsType(c.getString(13));
            info.setIsRead(c.getString(14));
            info.setBkField(c.getString(15));
            return info;
        }
    };

    private static final SQLiteTemplate.RowMapper<ChatEntity> DETAIL_MAPPER = new SQLiteTemplate.RowMapper<ChatEntity>() {
        @Override
        public ChatEntity mapRow(Cursor c, int index) {
            ChatEntity e = new ChatEntity();
            e.setId(c.getInt(0));
            e.setNameId(c.getString(1));
            e.setName(c.getString(2));
            e.setContent(c.getString(3));
            e.setShowImage(c.getString(4));
            e.setAudioInfo(c.getString(5));
            e.setChatTime(c.getString(6));
            e.setTvInfoTime(c.getString(7));
            e.setTvInfoDes(c.getString(8));
            e.setIsComeMsg(c.getString(9));
            e.setState(c.getString(10));
            e.setProtrait(c.getInt(11));
            e.setListId(c.getString(12));
            e.setLoginNum(c.getString(13));
            e.setReserve1(c.getString(14));
            e.setReserve2(c.getString(15));
            e.setReserve3(c.getString(16));
            e.setUuid(c.getString(17));
            return e;
        }
    };

    private static ContentValues listValues(ChatListInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("listId", info.getListID());
        cv.put("senderId", info.getSenderId());
        cv.put("senderName", info.getSenderName());
        cv.put("lastSenderId", info.getLastSenderId());
        cv.put("lastSenderName", info.getLastSenderName());
        cv.put("lastContent", info.getLastContent());
        cv.put("lastTime", info.getLastTime());
        cv.put("isDel", info.getIsDel());
        cv.put("type", info.getType());
        cv.put("loginNum", info.getLoginNum());
        cv.put("reserve1", info.getReserve1());
        cv.put("reserve2", info.getReserve2());
        cv.put("reserve3", info.getReserve3());
        cv.put("isType", info.getIsType());
        cv.put("isRead", info.getIsRead());
        cv.put("bkField", info.getBkField());
        return cv;
    }

    private static ContentValues detailValues(ChatEntity e) {
        ContentValues cv = new ContentValues();
        cv.put("nameId", e.getNameId());
        cv.put("name", e.getName());
        cv.put("content", e.getContent());
        cv.put("showImage", e.getShowImage());
        cv.put("audioInfo", e.getAudioInfo());
        cv.put("chatTime", e.getChatTime());
        cv.put("tvInfoTime", e.getTvInfoTime());
        cv.put("tvInfoDes", e.getTvInfoDes());
        cv.put("isComeMsg", e.getIsComeMsg());
        cv.put("state", e.getState());
        cv.put("protrait", e.getProtrait());
        cv.put("listId", e.getListId());
        cv.put("loginNum", e.getLoginNum());
        cv.put("reserve1", e.getReserve1());
        cv.put("reserve2", e.getReserve2());
        cv.put("reserve3", e.getReserve3());
        cv.put("UUID", e.getUuid());
        return cv;
    }

    private static final String BY_CHAT = "listId=? and loginNum=?";

    // ---- chat list ----

    public ChatListInfo getListInfoByListId(String listId, String loginNum) {
        return firstOf(db().queryForList(LIST_MAPPER, "select " + LIST_COLUMNS + " from " + LIST + " where " + BY_CHAT,
                new String[]{listId, loginNum}));
    }

    /** The list entry of a system chat kind (isType, e.g. "5" announcements) of this member. */
    public ChatListInfo isExistInfo(String isType, String loginNum) {
        return firstOf(db().queryForList(LIST_MAPPER, "select " + LIST_COLUMNS + " from " + LIST
                + " where isType=? and loginNum=?", new String[]{isType, loginNum}));
    }

    private static <T> T firstOf(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Inserts the entry, or overwrites the one already stored under its list id and login. */
    public void saveListInfos(ChatListInfo info) {
        if (getListInfoByListId(info.getListID(), info.getLoginNum()) == null) {
            db().insert(LIST, listValues(info));
        } else {
            updateListInfos(info);
        }
    }

    public void updateListInfos(ChatListInfo info) {
        db().update(LIST, listValues(info), BY_CHAT, new String[]{info.getListID(), info.getLoginNum()});
    }

    /**
     * Stores what the caller set on the entry it read: its last message, deleted and read flags, and
     * the owner, name, logo, menu, label and settings that a service number's refresh sets.
     */
    public void updateLastListInfos(ChatListInfo info) {
        ContentValues cv = listValues(info);
        for (String key : new ArrayList<>(cv.keySet())) {
            if (cv.get(key) == null) {
                cv.remove(key);
            }
        }
        db().update(LIST, cv, BY_CHAT, new String[]{info.getListID(), info.getLoginNum()});
    }

    /** Stores the entry's name, members (reserve1), creator (reserve2) and deleted flag. */
    public void updateListInfoNameById(ChatListInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("senderId", info.getSenderId());
        cv.put("senderName", info.getSenderName());
        cv.put("reserve1", info.getReserve1());
        cv.put("reserve2", info.getReserve2());
        cv.put("isDel", info.getIsDel());
        db().update(LIST, cv, BY_CHAT, new String[]{info.getListID(), info.getLoginNum()});
    }

    public void updateGroupName(String groupName, String listId, String loginNum) {
        ContentValues cv = new ContentValues();
        cv.put("senderId", groupName);
        cv.put("senderName", groupName);
        db().update(LIST, cv, BY_CHAT, new String[]{listId, loginNum});
    }

    public void updateIsDel(String isDel, String listId, String loginNum) {
        ContentValues cv = new ContentValues();
        cv.put("isDel", isDel);
        db().update(LIST, cv, BY_CHAT, new String[]{listId, loginNum});
    }

    /** Sets the read flag of the member's entries of one system chat kind (isType). */
    public void updateIsRead(String isType, String isRead, String loginNum) {
        ContentValues cv = new ContentValues();
        cv.put("isRead", isRead);
        db().update(LIST, cv, "isType=? and loginNum=?", new String[]{isType, loginNum});
    }

    /** The member's chats that are not deleted, newest first. */
    public List<ChatListInfo> getListInfos(String loginNum) {
        return db().queryForList(LIST_MAPPER, "select " + LIST_COLUMNS + " from " + LIST
                + " where loginNum=? and (isDel is null or isDel<>'true') order by cast(lastTime as integer) desc",
                new String[]{loginNum});
    }

    /** As getListInfos, keeping only chats that show a last message. */
    public List<ChatListInfo> getMessageListWithContent(String loginNum) {
        List<ChatListInfo> result = new ArrayList<>();
        for (ChatListInfo info : getListInfos(loginNum)) {
            if (info.getLastContent() != null && info.getLastContent().length() > 0) {
                result.add(info);
            }
        }
        return result;
    }

    /** The member's group chats (old groups, type "2", and new groups, type "3"). */
    public List<ChatListInfo> getListInfosISgroup(String loginNum) {
        List<ChatListInfo> result = new ArrayList<>();
        for (ChatListInfo info : getListInfos(loginNum)) {
            if ("2".equals(info.getType()) || "3".equals(info.getType())) {
                result.add(info);
            }
        }
        return result;
    }

    /** The member's service-number chats (isType "6"). */
    public List<ChatListInfo> getAllSNByType(String loginNum) {
        List<ChatListInfo> result = new ArrayList<>();
        for (ChatListInfo info : getListInfos(loginNum)) {
            if ("6".equals(info.getIsType())) {
                result.add(info);
            }
        }
        return result;
    }

    /** List ids of the member's service-number chats. */
    public List<String> getListInfosServiceNo(String loginNum) {
        List<String> ids = new ArrayList<>();
        for (ChatListInfo info : getAllSNByType(loginNum)) {
            ids.add(info.getListID());
        }
        return ids;
    }

    /** Removes the chat and its messages. */
    public void deleteInfoByList(String listId, String loginNum) {
        deleteListNoWhat(listId, loginNum);
        deleteDetailListInfos(listId, loginNum);
    }

    /** Removes the chat list entry only; its messages stay. */
    public void deleteListNoWhat(String listId, String loginNum) {
        db().deleteByCondition(LIST, BY_CHAT, new String[]{listId, loginNum});
    }

    /** Clears the chat's history; the list entry stays. */
    public void deleteDetailListInfos(String listId, String loginNum) {
        db().deleteByCondition(DETAIL, BY_CHAT, new String[]{listId, loginNum});
    }

    /** Deletes one message of the chat. */
    public void deleteDetailListInfos(String listId, String loginNum, int id) {
        db().deleteByCondition(DETAIL, BY_CHAT + " and id=?", new String[]{listId, loginNum, String.valueOf(id)});
    }

    public void deleteInfoByDetailNoList(String listId, String loginNum) {
        deleteDetailListInfos(listId, loginNum);
    }

    /** Empties the last-message preview of chats that were deleted from the list. */
    public void deleteLastContent() {
        db().execSQL("update " + LIST + " set lastContent='' where isDel='true'", new Object[0]);
    }

    /** Removes messages whose chat is no longer on any list. */
    public void deleteRubbishMsg() {
        db().execSQL("delete from " + DETAIL + " where not exists (select 1 from " + LIST + " l where l.listId="
                + DETAIL + ".listId and l.loginNum=" + DETAIL + ".loginNum)", new Object[0]);
    }

    // ---- new-style groups on the chat list (type "3") ----

    private static ChatListInfo groupInfo(GroupBean group) {
        ChatListInfo info = new ChatListInfo();
        info.setListID(IMGroupUtil.encodeGroupId(group.getGroupId()));
        info.setLoginNum(group.getRoleId());
        info.setSenderId(group.getGroupName());
        info.setSenderName(group.getGroupName());
        info.setReserve1(group.getGroupMembers());
        info.setReserve2(group.getCreateUserId());
        info.setReserve3(String.valueOf(group.getServerTime()));
        info.setType("3");
        info.setIsType("1");
        info.setIsDel("false");
        return info;
    }

    /** Adds the group's chat unless it is listed already. */
    public void insertGroupChatList(GroupBean group) {
        ChatListInfo info = groupInfo(group);
        if (getListInfoByListId(info.getListID(), info.getLoginNum()) == null) {
            info.setLastTime(String.valueOf(group.getServerTime()));
            info.setIsRead("0");
            db().insert(LIST, listValues(info));
        }
    }

    public void updateGroupChatList(GroupBean group) {
        ChatListInfo info = groupInfo(group);
        ContentValues cv = new ContentValues();
        cv.put("senderId", info.getSenderId());
        cv.put("senderName", info.getSenderName());
        cv.put("reserve1", info.getReserve1());
        cv.put("reserve2", info.getReserve2());
        cv.put("reserve3", info.getReserve3());
        db().update(LIST, cv, BY_CHAT, new String[]{info.getListID(), info.getLoginNum()});
    }

    public void updateGroupsChatList(List<GroupBean> groups) {
        for (GroupBean group : groups) {
            updateGroupChatList(group);
        }
    }

    /** The new-style group chats of every login, with the list id as group id. */
    public List<GroupBean> getAllGroupsChat() {
        List<GroupBean> groups = new ArrayList<>();
        for (ChatListInfo info : db().queryForList(LIST_MAPPER, "select " + LIST_COLUMNS + " from " + LIST
                + " where type='3'", new String[0])) {
            GroupBean group = new GroupBean();
            group.setGroupId(info.getListID());
            group.setRoleId(info.getLoginNum());
            group.setGroupName(info.getSenderName());
            group.setGroupMembers(info.getReserve1());
            group.setCreateUserId(info.getReserve2());
            try {
                group.setServerTime(Long.parseLong(info.getReserve3()));
            } catch (NumberFormatException e) {
                group.setServerTime(0);
            }
            groups.add(group);
        }
        return groups;
    }

    // ---- messages ----

    /** Stores the message and returns its row id. */
    public int saveDetailInfos(ChatEntity entity) {
        return (int) db().insert(DETAIL, detailValues(entity));
    }

    public void updateMsg(ChatEntity entity) {
        db().update(DETAIL, detailValues(entity), "id=?", new String[]{String.valueOf(entity.getId())});
    }

    /** Sets the send status; a non-empty extra is kept in reserve2. */
    public void updateMsgState(int id, String status, String extra) {
        ContentValues cv = new ContentValues();
        cv.put("reserve1", status);
        if (extra != null && extra.length() > 0) {
            cv.put("reserve2", extra);
        }
        db().update(DETAIL, cv, "id=?", new String[]{String.valueOf(id)});
    }

    /** Stores an upload's outcome: status, the uploaded URL (content, audioInfo) and its size. */
    public void updateMsgStatusAndLength(ChatEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("reserve1", entity.getReserve1());
        cv.put("content", entity.getContent());
        cv.put("audioInfo", entity.getAudioInfo());
        cv.put("showImage", entity.getShowImage());
        db().update(DETAIL, cv, "id=?", new String[]{String.valueOf(entity.getId())});
    }

    public void updateProtrait(int protrait, int id) {
        ContentValues cv = new ContentValues();
        cv.put("protrait", protrait);
        db().update(DETAIL, cv, "id=?", new String[]{String.valueOf(id)});
    }

    /** Removes opened burn-after-reading messages (protrait 9). */
    public void deleteProtrait() {
        db().deleteByCondition(DETAIL, "protrait=?", new String[]{"9"});
    }

    public void deleteDetailByMsgID(String uuid, String loginNum) {
        db().deleteByCondition(DETAIL, "UUID=? and loginNum=?", new String[]{uuid, loginNum});
    }

    /** The member's message with this uuid (msgId), in whichever chat it is. */
    public ChatEntity getDetailByUuid(String uuid, String loginNum) {
        return firstOf(db().queryForList(DETAIL_MAPPER, "select " + DETAIL_COLUMNS + " from " + DETAIL
                + " where UUID=? and loginNum=?", new String[]{uuid, loginNum}));
    }

    public ChatEntity getOneDetailInfo(String listId, String loginNum, int id) {
        return firstOf(db().queryForList(DETAIL_MAPPER, "select " + DETAIL_COLUMNS + " from " + DETAIL + " where "
                + BY_CHAT + " and id=?", new String[]{listId, loginNum, String.valueOf(id)}));
    }

    /** Page pageNo (pages of size, counted from the newest) of the chat's messages, oldest first. */
    public List<ChatEntity> getDetailInfos(String listId, String loginNum, int pageNo, int size) {
        // a chat loads what it shows (MsgDetailActivity's reload sets the flag around it): read, unless behind the lock
        if (!ScreenChatReadStateModel.isScreenLocked.get() && getAllDetailInfosUnread(listId, loginNum) > 0) {
            updateDetailInfoUnRead(VWeChatApplication.getApplication(), listId, loginNum);
        }
        List<ChatEntity> list = db().queryForList(DETAIL_MAPPER, "select " + DETAIL_COLUMNS + " from " + DETAIL
                + " where " + BY_CHAT + " order by id desc limit ? offset ?", new String[]{listId, loginNum, String.valueOf(size),
                String.valueOf(Math.max(0, pageNo - 1) * size)});
        Collections.reverse(list);
        return list;
    }

    /** Page pageNo (pages of pageSize, oldest first) of the messages stored after maxMsgId. */
    public List<ChatEntity> getDetailInfosByMaxID(String listId, String loginNum, int pageNo, int pageSize, String maxMsgId) {
        int after;
        try {
            after = Integer.parseInt(maxMsgId);
        } catch (NumberFormatException e) {
            after = 0;
        }
        return db().queryForList(DETAIL_MAPPER, "select " + DETAIL_COLUMNS + " from " + DETAIL + " where " + BY_CHAT
                + " and id>? order by id limit ? offset ?", new String[]{listId, loginNum, String.valueOf(after),
                String.valueOf(pageSize), String.valueOf(Math.max(0, pageNo - 1) * pageSize)});
    }

    /** The chat's messages without notices (ChatType.OTHER). */
    public List<ChatEntity> getMsgNoOther(String listId, String loginNum) {
        return db().queryForList(DETAIL_MAPPER, "select " + DETAIL_COLUMNS + " from " + DETAIL + " where " + BY_CHAT
                + " and (reserve3 is null or reserve3<>?) order by id", new String[]{listId, loginNum, ChatType.OTHER.getValue()});
    }

    public List<ChatEntity> getListImgs(String listId, String loginNum) {
        return db().queryForList(DETAIL_MAPPER, "select " + DETAIL_COLUMNS + " from " + DETAIL + " where " + BY_CHAT
                + " and reserve3=? order by id", new String[]{listId, loginNum, ChatType.IMAGE.getValue()});
    }

    /** Text messages of one chat containing the keyword. */
    public List<ChatEntity> getDetailInfosByContent(String listId, String loginNum, String keyword) {
        return db().queryForList(DETAIL_MAPPER, "select " + DETAIL_COLUMNS + " from " + DETAIL + " where " + BY_CHAT
                + " and reserve3=? and content like ? order by id", new String[]{listId, loginNum,
                ChatType.TEXT.getValue(), "%" + keyword + "%"});
    }

    /** Text messages of all the member's chats containing the keyword. */
    public List<ChatEntity> getDetailInfosByContent(String loginNum, String keyword) {
        return db().queryForList(DETAIL_MAPPER, "select " + DETAIL_COLUMNS + " from " + DETAIL
                + " where loginNum=? and reserve3=? and content like ? order by id", new String[]{loginNum,
                ChatType.TEXT.getValue(), "%" + keyword + "%"});
    }

    /** Number of received messages of the chat that are not read yet. */
    public int getAllDetailInfosUnread(String listId, String loginNum) {
        Integer n = db().getCount("select id from " + DETAIL + " where " + BY_CHAT
                + " and isComeMsg='true' and state='false'", new String[]{listId, loginNum});
        return n == null ? 0 : n;
    }

    /** Marks the chat's received messages read, clears its cached unread count and tells the chat list and the tab's badge. */
    public void updateDetailInfoUnRead(Context context, String listId, String loginNum) {
        ContentValues cv = new ContentValues();
        cv.put("state", "true");
        db().update(DETAIL, cv, BY_CHAT + " and isComeMsg='true'", new String[]{listId, loginNum});
        IMService.loadChatInfo(listId, context);
        Intent intent = new Intent("com.bramero.vwechat.V2");
        intent.putExtra("type", 3);
        context.sendBroadcast(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.bramero.vwechat.V1").putExtra("type", 3));
    }

    /** Number of messages the member received in the 24 hours before now. */
    public Integer getCLXWIsReceiver(String loginNum, long now) {
        return db().getCount("select id from " + DETAIL + " where loginNum=? and isComeMsg='true'"
                + " and cast(chatTime as integer)>?", new String[]{loginNum, String.valueOf(now - 24L * 3600 * 1000)});
    }

    /**
     * Received messages of the chat whose sender asked for a read receipt (protrait 2) and that
     * were not acknowledged yet; they are marked acknowledged in the given preferences.
     */
    public List<MsgRelatedModel> getUnReadMsg(MsgRelatedSharedPre shared, String listId, String loginNum) {
        List<MsgRelatedModel> result = new ArrayList<>();
        for (ChatEntity e : db().queryForList(DETAIL_MAPPER, "select " + DETAIL_COLUMNS + " from " + DETAIL + " where "
                + BY_CHAT + " and isComeMsg='true' and protrait=2", new String[]{listId, loginNum})) {
            if (!shared.isReceiptSent(e.getUuid())) {
                result.add(new MsgRelatedModel(e.getUuid(), e.getNameId(), loginNum));
                shared.saveReceiptSent(e.getUuid());
            }
        }
        return result;
    }
}
