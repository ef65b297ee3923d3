/*
 * Plain data holder for one in-meeting chat message: message id, content, sender and receiver ids
 * and display names, and a time value. The getters are public but the setters are package-private,
 * so only code in com.chinamobile.ysx can fill a message. Outside callers get a read-only view.
 */
package com.chinamobile.ysx;

public class YSXInMeetingChatMessage {
    /**
     * 消息id
     */
    private String msgId;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息发送人id
     */
    private long senderUserId;
    /**
     * 消息发送人name
     */
    private String senderDisplayName;
    /**
     * 消息接收人id
     */
    private long receiverUserId;
    /**
     * 消息接收人名
     */
    private String receiverDisplayName;
    /**
     * 时戳
     */
    private long time;

    public String getContent() {
        return content;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getReceiverDisplayName() {
        return receiverDisplayName;
    }

    public long getReceiverUserId() {
        return receiverUserId;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public long getSenderUserId() {
        return senderUserId;
    }

    public long getTime() {
        return time;
    }

    /**
     * None of the setters validates anything. Strings that are never set stay null, and ids and
     * time that are never set stay 0.
     */
    void setContent(String content) {
        this.content = content;
    }

    void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    void setReceiverDisplayName(String receiverDisplayName) {
        this.receiverDisplayName = receiverDisplayName;
    }

    void setReceiverUserId(long receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    void setSenderUserId(long senderUserId) {
        this.senderUserId = senderUserId;
    }

    void setTime(long time) {
        this.time = time;
    }
}
