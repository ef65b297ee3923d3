package com.bramero.vwechat.netty.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.hanlder.NotifyMessageHandler;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import java.util.List;

import io.netty.channel.ChannelHandlerContext;

/**
 * Stores what the IM connection delivers: incoming chat messages (ImMessage), the answers to sent
 * ones, read receipts, group events and task replies, as chat messages and chat list entries; then
 * tells the screens (broadcast V3 type 1001/1002 for a sent message, NotifyMessageHandler for new ones).
 *
 * An ImMessage's destinationType is the chat kind: 1 one-to-one (listed under the sender), 2 an
 * old-style group (listed under its task id), 3 a new-style group (listed under the encoded group
 * id). Its "to" is the role the message is for, i.e. the login number it is stored under.
 */
public class ChatManager {
    private final Context context;
    private final MessageManager messageManager;

    public ChatManager(Context context) {
        this.context = context.getApplicationContext();
        this.messageManager = MessageManager.getInstance(this.context);
    }

    // ---- incoming messages ----

    /** A pushed ImMessage request; way 1 online, 2 replayed offline. */
    public void handleRequest(ChannelHandlerContext ctx, VWTProtocol.Packet packet, int way) throws InvalidProtocolBufferException {
        handleImMessage(ctx, packet, way);
    }

    /** Stores the message once (by msgId), acknowledges it and shows a notification. */
    public void handleImMessage(ChannelHandlerContext ctx, VWTProtocol.Packet packet, int way) throws InvalidProtocolBufferException {
        VWTProtocol.ImMessage msg = VWTProtocol.ImMessage.parseFrom(packet.getBody());
        ACache cache = ACache.get(context);
        if (cache.getAsString(msg.getMsgId()) == null) {
            ChatEntity entity = processMessage(msg);
            cache.put(msg.getMsgId(), "1");
            NotifyMessageHandler.getInstance().queueNotify(R.drawable.icon_v, entity.getName(),
                    summary(entity.getReserve3(), entity.getContent(), msg.getMode()), entity.getListId(), entity.getLoginNum());
            NotifyMessageHandler.getInstance().sendEmptyMessage(16);
        }
        ChatUtil.getInstance(context).sendResponse(ctx, packet, msg.getRequestId());
    }

    /** Stores one received message and its chat list entry; returns the stored message. */
    public ChatEntity processMessage(VWTProtocol.ImMessage msg) {
        String loginNum = msg.getTo().length() > 0 ? msg.getTo() : LoginUtil.getMemberID();
        String listId = listIdOf(msg);
        String type = String.valueOf(msg.getType());
        ChatEntity entity = new ChatEntity();
        entity.setNameId(msg.getFrom());
        entity.setName(msg.getFromName());
        entity.setContent(msg.getContent());
        entity.setShowImage(msg.getShowImage());
        entity.setAudioInfo(msg.getAudioInfo());
        entity.setTvInfoDes(msg.getTvInfoDes());
        if ("2".equals(type) || "5".equals(type) || "6".equals(type)) {
            entity.setReserve2(msg.getContent());   // the file's path on the file server, where its page fetches it
        }
        entity.setChatTime(String.valueOf(msg.getServerTime()));
        entity.setTvInfoTime(String.valueOf(msg.getServerTime()));
        entity.setIsComeMsg("true");
        entity.setState("false");
        // A burn-after-reading message arrives unopened (16).
        entity.setProtrait(msg.getMode() == 9 ? 16 : msg.getMode());
        entity.setListId(listId);
        entity.setLoginNum(loginNum);
        entity.setReserve1("200");
        entity.setReserve3(type);
        entity.setUuid(msg.getMsgId());
        entity.setId(messageManager.saveDetailInfos(entity));

        ChatListInfo info = messageManager.getListInfoByListId(listId, loginNum);
        boolean isNew = info == null;
        if (isNew) {
            info = new ChatListInfo();
            info.setListID(listId);
            info.setLoginNum(loginNum);
            info.setType(String.valueOf(msg.getDestinationType() == 0 ? 1 : msg.getDestinationType()));
            info.setIsType("1");
            String name = msg.getDestinationType() > 1 ? "群聊" : msg.getFromName();
            info.setSenderId(msg.getDestinationType() > 1 ? name : msg.getFrom());
            info.setSenderName(name);
            // a one-to-one chat keeps the other member in reserve1 (the chat screen's taskPhone)
            info.setReserve1(msg.getDestinationType() > 1 ? "" : msg.getFrom());
        }
        info.setLastSenderId(msg.getFrom());
        info.setLastSenderName(msg.getFromName());
        info.setLastContent(summary(type, msg.getContent(), msg.getMode()));
        info.setLastTime(String.valueOf(msg.getServerTime()));
        info.setIsDel("false");
        info.setIsRead("0");
        if (isNew) {
            messageManager.saveListInfos(info);
        } else {
            messageManager.updateLastListInfos(info);
        }
        // the chat's cached entry (content#time#unread#type) that IMService.getUnreadCount adds up
        IMService.saveChatInfo(listId, summary(type, msg.getContent(), msg.getMode()).replace("#", "＃") + "#" + msg.getServerTime()
                + "#" + messageManager.getAllDetailInfosUnread(listId, loginNum) + "#" + type, context);
        return entity;
    }

    static String listIdOf(VWTProtocol.ImMessage msg) {
        switch (msg.getDestinationType()) {
            case 2:
                return String.valueOf(msg.getTaskId());
            case 3:
                return IMGroupUtil.encodeGroupId(msg.getTaskId());
            default:
                return IMUtil.getSingleChatId(msg.getFrom());
        }
    }

    /** The chat list preview of a message sent in the mode (9 burn after reading: its text stays unsaid). */
    public static String summary(String type, String content, int mode) {
        return mode == 9 ? "[阅后即焚]" : summary(type, content);
    }

    /** The chat list preview of a message. */
    public static String summary(String type, String content) {
        if (ChatType.IMAGE.getValue().equals(type)) return "[图片]";
        if (ChatType.VOICE.getValue().equals(type)) return "[语音]";
        if (ChatType.LOCATION.getValue().equals(type)) return "[位置]";
        if (ChatType.VIDEO.getValue().equals(type)) return "[视频]";
        if (ChatType.FILE.getValue().equals(type)) return "[文件]";
        if (ChatType.CARD.getValue().equals(type)) return "[名片]";
        if (ChatType.SHARE.getValue().equals(type) || ChatType.GRAPHIC.getValue().equals(type)) return "[链接]";
        return content;
    }

    /** History restore: the groups first, then progress 99 messages are the caller's. */
    public void processGroupList(List<VWTProtocol.TaskGroup> groups, Handler handler) {
        for (VWTProtocol.TaskGroup group : groups) {
            String loginNum = group.getTo().replace("OLE_", "");
            String listId = IMUtil.getGroupListId(String.valueOf(group.getTaskId()), loginNum);
            ChatListInfo info = messageManager.getListInfoByListId(listId, loginNum);
            if (info == null) {
                info = new ChatListInfo();
                info.setListID(listId);
                info.setLoginNum(loginNum);
                info.setType("2");
                info.setIsType("1");
                info.setIsRead("0");
                info.setLastTime(String.valueOf(group.getServerTime()));
            }
            info.setSenderId(group.getTaskName());
            info.setSenderName(group.getTaskName());
            info.setReserve1(group.getTaskMembers());
            info.setReserve2(group.getCreateUserTel());
            info.setIsDel("false");
            messageManager.saveListInfos(info);
        }
    }

    // ---- answers to sent messages ----

    /** The server's answer to a sent ImMessage: requestId is the message's uuid. */
    public void handleResponse(VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
        ChatEntity entity = ChatOp.getInstance(context).stopOneThread(response.getRequestId());
        if (entity != null) {
            onSendResult(entity, response.getResponseCode() == 0);
        }
    }

    /** Stores the send status and tells the chat screen (V3 type 1001 sent, 1002 failed). */
    public void onSendResult(ChatEntity entity, boolean sent) {
        messageManager.updateMsgState(entity.getId(), sent ? "200" : "false", "");
        Intent intent = new Intent("com.bramero.vwechat.V3");
        intent.putExtra("type", sent ? 1001 : 1002);
        intent.putExtra("TASKID", entity.getListId());
        intent.putExtra("MSGID", entity.getUuid());
        intent.putExtra("isFire", entity.getProtrait() == 9 || entity.getProtrait() == 16);
        context.sendBroadcast(intent);
    }

    /**
     * Another member recalled a message (MessageRelated type 2, content {msgId, roleId, userName}):
     * it is replaced in its chat by a recall notice, as the sender's own screen does.
     */
    public void saveRecall(String content, long serverTime) {
        JSONObject json = JSON.parseObject(content);
        String msgId = json.getString("msgId");
        String loginNum = LoginUtil.getMemberID();
        ChatEntity recalled = messageManager.getDetailByUuid(msgId, loginNum);
        if (recalled == null) {
            return;
        }
        messageManager.deleteDetailByMsgID(msgId, loginNum);
        ChatEntity notice = notice(recalled.getListId(), loginNum, json.getString("roleId"),
                json.getString("userName"), "", String.valueOf(serverTime));
        notice.setUuid(json.getString("roleId") + "_" + msgId);
        notice.setProtrait(5);
        messageManager.saveDetailInfos(notice);
        refreshChat(recalled.getListId());
    }

    /**
     * A member read my messages (MessageRelated type 1, content [{msgId, senderId, roleId, chatType}],
     * roleId the reader): each message's receipt is stored and the open chat redraws its receipt
     * labels (V3 type 6).
     */
    public void saveReadReceipt(String content) {
        MsgRelatedSharedPre receipts = new MsgRelatedSharedPre(context);
        JSONArray items = JSON.parseArray(content);
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String msgId = item.getString("msgId");
            String sender = item.getString("senderId");
            ChatEntity sent = messageManager.getDetailByUuid(msgId, sender);
            if (sent == null) {
                continue;
            }
            // the chat's members (reserve1) are those who have not read it before any receipt
            ChatListInfo chat = messageManager.getListInfoByListId(sent.getListId(), sender);
            String members = chat == null || chat.getReserve1() == null ? "" : chat.getReserve1();
            receipts.saveRead(msgId, sender, item.getString("roleId"), members);
            Intent intent = new Intent("com.bramero.vwechat.V3");
            intent.putExtra("type", 6);
            intent.putExtra("TASKID", sent.getListId());
            context.sendBroadcast(intent);
        }
    }

    // ---- notices in group chats ----

    /**
     * A group member notice in an old-style group chat. type: -1 created, 4 and 7 members joined,
     * 5, 6 and 8 members removed (a member who removed himself quit); members are comma separated ids.
     */
    public void saveGroupMemberMsg(int type, String taskId, String from, String members, String serverTime, String loginNum) {
        String names = members == null || members.length() == 0 ? "" : memberNames(members);
        String text;
        if (type == -1) {
            text = "创建了群聊";
        } else if (type == 4 || type == 7) {
            text = "邀请" + names + "加入了群聊";
        } else if (type == 5 || type == 6 || type == 8) {
            text = members != null && members.equals(from) ? "退出了群聊" : "将" + names + "移出了群聊";
        } else {
            text = "更新了群成员";
        }
        saveNotice(IMUtil.getGroupListId(taskId, loginNum), loginNum, from, text, serverTime);
    }

    public void sendGroupNotice(int type, String taskId, String from, String members, String serverTime, String loginNum) {
        saveGroupMemberMsg(type, taskId, from, members, serverTime, loginNum);
    }

    public void sendGroupCommand(int type, String taskId, String from, String members, String serverTime, String loginNum) {
        saveGroupMemberMsg(type, taskId, from, members, serverTime, loginNum);
    }

    public void sendGroupMessage(int type, String taskId, String from, String members, String serverTime, String loginNum) {
        saveGroupMemberMsg(type, taskId, from, members, serverTime, loginNum);
    }

    public void inviteMembers(int type, String taskId, String from, String members, String serverTime, String loginNum) {
        saveGroupMemberMsg(type, taskId, from, members, serverTime, loginNum);
    }

    /** A member joined through a QR code: the same notice as an invitation. */
    public void addGroupChat(int type, String taskId, String from, String members, String serverTime, String loginNum) {
        saveGroupMemberMsg(type == 0 ? 4 : type, taskId, from, members, serverTime, loginNum);
    }

    /** A group event notice; type 2 is a rename to groupName. */
    public void saveGroupMsg(int type, int way, String taskId, String from, String serverTime, String loginNum, String groupName) {
        String text = type == 2 ? "将群名称修改为\"" + groupName + "\"" : "更新了群信息";
        String listId = IMUtil.getGroupListId(taskId, loginNum);
        if (type == 2) {
            messageManager.updateGroupName(groupName, listId, loginNum);
        }
        saveNotice(listId, loginNum, from, text, serverTime);
    }

    public void sendGroupEvent(int type, int way, String taskId, String from, String serverTime, String loginNum, String groupName) {
        saveGroupMsg(type, way, taskId, from, serverTime, loginNum, groupName);
    }

    /** A plain notice in a new-style group chat, e.g. that it was dissolved. */
    public void insertGroupNotice(GroupBean group, String text, long serverTime) {
        ChatEntity entity = notice(IMGroupUtil.encodeGroupId(group.getGroupId()), group.getRoleId(), "", "", text,
                String.valueOf(serverTime));
        entity.setProtrait(8);
        messageManager.saveDetailInfos(entity);
        refreshChat(entity.getListId());
    }

    public void saveTipMessage(GroupBean group, String text, long serverTime) {
        insertGroupNotice(group, text, serverTime);
    }

    /** The group's first message, e.g. the welcome line of a department group. */
    public void insertGroupMessage(GroupBean group, String text, long serverTime) {
        messageManager.insertGroupChatList(group);
        insertGroupNotice(group, text, serverTime);
        ChatListInfo info = messageManager.getListInfoByListId(IMGroupUtil.encodeGroupId(group.getGroupId()), group.getRoleId());
        if (info != null) {
            info.setLastContent(text);
            info.setLastTime(String.valueOf(serverTime));
            messageManager.updateLastListInfos(info);
        }
    }

    /** Stores a new-style group pushed or answered by the server on the chat list. */
    public void processGroup(VWTProtocol.MyGroup myGroup, long serverTime, int queryType) {
        GroupBean group = new GroupBean(myGroup);
        group.setServerTime(serverTime);
        if (GroupDataBase.getGroup(group.getRoleId(), group.getGroupId()) == null
                && !group.getRoleId().equals(group.getCreateUserId())) {
            // the delete branch took the group (dissolved, removed or quit): its row goes too; the owner's stays
            messageManager.updateIsDel("true", IMGroupUtil.encodeGroupId(group.getGroupId()), group.getRoleId());
        } else if (messageManager.getListInfoByListId(IMGroupUtil.encodeGroupId(group.getGroupId()), group.getRoleId()) == null) {
            messageManager.insertGroupChatList(group);
        } else {
            messageManager.updateGroupChatList(group);
            messageManager.updateIsDel("false", IMGroupUtil.encodeGroupId(group.getGroupId()), group.getRoleId());
        }
        refreshChat(IMGroupUtil.encodeGroupId(group.getGroupId()));
    }

    /** Shows the group's chat on the list again and refreshes the screens. */
    public void refreshGroup(String listId) {
        messageManager.updateIsDel("false", listId, LoginUtil.getMemberID());
        refreshChat(listId);
    }

    /** The text of a group error code from the server. */
    public static String getNoticeByCode(int code) {
        switch (code) {
            case -3009:
                return "已离职，群组已解散";
            case -3010:
                return "已解散群组";
            default:
                return "群组已解散";
        }
    }

    /**
     * A reply to a task sent from the work bench: a text from the respondent in the chat with him,
     * stored and told as a received message is (its row, unread count and name).
     */
    public void saveTaskReply(String listId, String msgId, String time, String loginNum, String label) {
        ChatEntity entity = processMessage(VWTProtocol.ImMessage.newBuilder().setMsgId(msgId).setFrom(listId).setTo(loginNum)
                .setFromName(new WeixinService().getWeixinMenberNameByID(listId, context)).setDestinationType(1)
                .setType(Integer.parseInt(ChatType.TEXT.getValue())).setContent(label).setServerTime(Long.parseLong(time)).build());
        NotifyMessageHandler.getInstance().queueNotify(R.drawable.icon_v, entity.getName(), label, listId, loginNum);
        NotifyMessageHandler.getInstance().sendEmptyMessage(16);
        refreshChat(listId);
    }

    private String memberNames(String members) {
        try {
            String names = new WeixinService().getMemberNameStrsAll(members.split(","));
            return names == null || names.length() == 0 ? members : names.replace(",", "、");
        } catch (Exception e) {
            return members;
        }
    }

    /** A notice line (protrait 8: the operator's name, then the text) in a chat. */
    private void saveNotice(String listId, String loginNum, String from, String text, String serverTime) {
        String name = from;
        try {
            String found = new WeixinService().getMemberNameStrsAll(new String[]{from});
            if (found != null && found.length() > 0) {
                name = found;
            }
        } catch (Exception e) {
            // the id stands for the name
        }
        ChatEntity entity = notice(listId, loginNum, from, name, text, serverTime);
        entity.setProtrait(8);
        messageManager.saveDetailInfos(entity);
        refreshChat(listId);
    }

    private static ChatEntity notice(String listId, String loginNum, String from, String name, String text, String time) {
        ChatEntity entity = new ChatEntity();
        entity.setListId(listId);
        entity.setLoginNum(loginNum);
        entity.setNameId(from);
        entity.setName(name);
        entity.setContent(text);
        entity.setShowImage("");
        entity.setAudioInfo("");
        entity.setChatTime(time);
        entity.setTvInfoTime(time);
        entity.setIsComeMsg("true");
        entity.setState("true");
        entity.setReserve1("200");
        entity.setReserve3(ChatType.OTHER.getValue());
        entity.setUuid(java.util.UUID.randomUUID().toString());
        return entity;
    }

    private void refreshChat(String listId) {
        Intent detail = new Intent("com.bramero.vwechat.V3");
        detail.putExtra("type", 3);
        detail.putExtra("TASKID", listId);
        context.sendBroadcast(detail);
        Intent list = new Intent("com.bramero.vwechat.V2");
        list.putExtra("type", 3);
        context.sendBroadcast(list);
    }
}
