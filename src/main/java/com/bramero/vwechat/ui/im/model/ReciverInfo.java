/*
 * Holds one receiver's account, name, photo URL, reply text, time, read flag and phone number as
 * strings, with a getter and setter for each field. The accessor names keep the m prefix of the
 * fields, as in getmReciverName.
 */
package com.bramero.vwechat.ui.im.model;

/**
 * One receiver of a task and their reply, for the reply-situation list.
 */
public class ReciverInfo {
    private String mReciverAccount;
    private String mReciverName;
    private String mReciverPhotoUrl;
    private String mReplyContent;
    /**
     * Kept as text exactly as set. No time format is parsed or checked here.
     */
    private String mTime;
    /**
     * A string flag whose values are not checked here.
     */
    private String mReadOrNot;
    /**
     * A separate field from mReciverAccount. It is set and read on its own.
     */
    private String replyTelNum;

    public String getmReciverAccount() {
        return mReciverAccount;
    }

    public void setmReciverAccount(String mReciverAccount) {
        this.mReciverAccount = mReciverAccount;
    }

    public String getmReciverName() {
        return mReciverName;
    }

    public void setmReciverName(String mReciverName) {
        this.mReciverName = mReciverName;
    }

    public String getmReciverPhotoUrl() {
        return mReciverPhotoUrl;
    }

    public void setmReciverPhotoUrl(String mReciverPhotoUrl) {
        this.mReciverPhotoUrl = mReciverPhotoUrl;
    }

    public String getmReplyContent() {
        return mReplyContent;
    }

    public void setmReplyContent(String mReplyContent) {
        this.mReplyContent = mReplyContent;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmReadOrNot() {
        return mReadOrNot;
    }

    public void setmReadOrNot(String mReadOrNot) {
        this.mReadOrNot = mReadOrNot;
    }

    public String getReplyTelNum() {
        return replyTelNum;
    }

    public void setReplyTelNum(String replyTelNum) {
        this.replyTelNum = replyTelNum;
    }
}
