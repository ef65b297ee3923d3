/*
 * Holds one chat-list row as plain string fields, each with a getter and setter, and orders rows
 * by lastTime read as a decimal number, newest first. compareTo parses both times through timeOf,
 * which turns any text that is not a number into 0. Such rows therefore sort after every row with
 * a positive time.
 */
package com.bramero.vwechat.ui.im.model;

/**
 * One row of the chat list (table charlist_info). num is the unread count shown on the list and
 * disNeedSelf marks an entry whose own number is left out of pickers; neither is stored. Entries
 * sort newest first (by lastTime).
 */
public class ChatListInfo implements Comparable<ChatListInfo> {
    private String listID;
    private String senderId;
    private String senderName;
    private String lastSenderId;
    private String lastSenderName;
    private String lastContent;
    /**
     * Read by compareTo as a decimal long. Null, empty or non-numeric text counts as 0.
     */
    private String lastTime;
    private String isDel;
    private String type;
    private String loginNum;
    private String reserve1;
    private String reserve2;
    private String reserve3;
    private String isType;
    private String isRead;
    private String bkField;
    /**
     * The unread count is kept as text. Nothing here parses or checks it.
     */
    private String num;
    private boolean disNeedSelf;

    public String getListID() {
        return listID;
    }

    public void setListID(String listID) {
        this.listID = listID;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getLastSenderId() {
        return lastSenderId;
    }

    public void setLastSenderId(String lastSenderId) {
        this.lastSenderId = lastSenderId;
    }

    public String getLastSenderName() {
        return lastSenderName;
    }

    public void setLastSenderName(String lastSenderName) {
        this.lastSenderName = lastSenderName;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLoginNum() {
        return loginNum;
    }

    public void setLoginNum(String loginNum) {
        this.loginNum = loginNum;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public String getIsType() {
        return isType;
    }

    public void setIsType(String isType) {
        this.isType = isType;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getBkField() {
        return bkField;
    }

    public void setBkField(String bkField) {
        this.bkField = bkField;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean isDisNeedSelf() {
        return disNeedSelf;
    }

    public void setDisNeedSelf(boolean disNeedSelf) {
        this.disNeedSelf = disNeedSelf;
    }

    @Override
    public int compareTo(ChatListInfo other) {
        // Example: this row's time is "2000" and the other's is "1000". Then mine = 2000 and
        // theirs = 1000, and the result is -1, so this row comes first.
        long mine = timeOf(lastTime);
        long theirs = timeOf(other.lastTime);
        // Comparing rather than subtracting keeps two far-apart longs from overflowing an int
        // result. Equal times return 0, so a stable sort keeps tied rows in their input order.
        return mine > theirs ? -1 : (mine == theirs ? 0 : 1);
    }

    private static long timeOf(String time) {
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            // Long.parseLong throws NumberFormatException for null as well as for bad text. For
            // example, "" or "abc" becomes 0 and sorts after "1000".
            return 0;
        }
    }
}
