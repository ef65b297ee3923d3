package com.bramero.vwechat.ui.im.message.model;

/**
 * One read receipt sent to the server (as JSON): the message, its sender, the reader and the
 * chat type.
 */
public class MsgRelatedModel {
    private String msgId;
    private String senderId;
    private String roleId;
    private String chatType;

    public MsgRelatedModel(String msgId, String senderId, String roleId) {
        this.msgId = msgId;
        this.senderId = senderId;
        this.roleId = roleId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }
}
