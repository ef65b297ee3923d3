/*
 * Holds one work-circle reply or like. All thirteen fields are Strings with plain getters and
 * setters, so values such as types and times stay text and are never parsed or checked here.
 */
package com.bramero.vwechat.netty.model;

/**
 * A work-circle reply or like as pushed by the server (JSON).
 */
public class WorkCircleReply {
    private String messageId;
    private String replyId;
    /**
     * type and sendType are strings, so compare them with equals against text such as "1", not
     * with ==, which tests identity.
     */
    private String type;
    private String sendType;
    /**
     * content and replyContent are separate fields, and setting one leaves the other unchanged.
     */
    private String content;
    private String replyContent;
    private String filePath;
    private String sendPersonCell;
    private String sendPersonName;
    private String receiverPersonName;
    /**
     * sendTime is text, so ordering replies by it compares characters, not numbers: "9" sorts
     * after "10". Parse it first when ordering by time.
     */
    private String sendTime;
    /**
     * memberCells and memberNames are independent strings, and nothing in this class keeps them
     * consistent with each other.
     */
    private String memberCells;
    private String memberNames;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSendPersonCell() {
        return sendPersonCell;
    }

    public void setSendPersonCell(String sendPersonCell) {
        this.sendPersonCell = sendPersonCell;
    }

    public String getSendPersonName() {
        return sendPersonName;
    }

    public void setSendPersonName(String sendPersonName) {
        this.sendPersonName = sendPersonName;
    }

    public String getReceiverPersonName() {
        return receiverPersonName;
    }

    public void setReceiverPersonName(String receiverPersonName) {
        this.receiverPersonName = receiverPersonName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getMemberCells() {
        return memberCells;
    }

    public void setMemberCells(String memberCells) {
        this.memberCells = memberCells;
    }

    public String getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(String memberNames) {
        this.memberNames = memberNames;
    }
}
