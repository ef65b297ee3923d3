/*
 * Holds one work-circle post as a serializable bean, with plain getters and setters over the
 * server fields plus lists the screens fill in. A post's identity rests on pk_message alone:
 * equals and hashCode both use it, and fall back to object identity while it is null, so posts can
 * be deduplicated in sets and lists. compareTo orders posts by sendtime in descending string
 * order, so sorting a list with it puts the largest time string first.
 */
package com.bramero.vwechat.entity;

import java.util.ArrayList;

/**
 * A work-circle post as the server lists it (image holds "thumb,full" pairs separated by ";"), with the pictures, replies, reminded members and visibility the screens attach to it.
 */
public class WorkCircleInfo implements java.io.Serializable, Comparable<WorkCircleInfo> {

    private String pk_message;
    private String sender;
    private String senderPhoneNumber;
    private String avatar;
    private String content;
    private String sendtime;
    private String sendtype;
    private String image;
    private String attachment;
    private String urlLink;
    private String reserve1;
    private String mapPhone;
    private String mapResult;
    private boolean del;
    private ArrayList<String> thumbImageUrls;
    private ArrayList<String> imageUrls;
    private ArrayList<ReplyInfo> replyInfoList;
    /**
     * This is the only list created with the object, so callers get an empty list rather than null
     * until a setter replaces it. The other lists and secretInfo stay null until they are set.
     */
    private ArrayList<ReplyInfo> replyInfoListNull = new ArrayList<ReplyInfo>();
    private ArrayList<RemindInfo> remindInfoList;
    private SecretInfo secretInfo;

    public String getPk_message() {
        return pk_message;
    }

    public void setPk_message(String pk_message) {
        this.pk_message = pk_message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderPhoneNumber() {
        return senderPhoneNumber;
    }

    public void setSenderPhoneNumber(String senderPhoneNumber) {
        this.senderPhoneNumber = senderPhoneNumber;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getSendtype() {
        return sendtype;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getMapPhone() {
        return mapPhone;
    }

    public void setMapPhone(String mapPhone) {
        this.mapPhone = mapPhone;
    }

    public String getMapResult() {
        return mapResult;
    }

    public void setMapResult(String mapResult) {
        this.mapResult = mapResult;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public ArrayList<String> getThumbImageUrls() {
        return thumbImageUrls;
    }

    public void setThumbImageUrls(ArrayList<String> thumbImageUrls) {
        this.thumbImageUrls = thumbImageUrls;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<ReplyInfo> getReplyInfoList() {
        return replyInfoList;
    }

    public void setReplyInfoList(ArrayList<ReplyInfo> replyInfoList) {
        this.replyInfoList = replyInfoList;
    }

    public ArrayList<ReplyInfo> getReplyInfoListNull() {
        return replyInfoListNull;
    }

    public void setReplyInfoListNull(ArrayList<ReplyInfo> replyInfoListNull) {
        this.replyInfoListNull = replyInfoListNull;
    }

    public ArrayList<RemindInfo> getRemindInfoList() {
        return remindInfoList;
    }

    public void setRemindInfoList(ArrayList<RemindInfo> remindInfoList) {
        this.remindInfoList = remindInfoList;
    }

    public SecretInfo getSecretInfo() {
        return secretInfo;
    }

    public void setSecretInfo(SecretInfo secretInfo) {
        this.secretInfo = secretInfo;
    }

    /** Newest post first (by send time). */
    @Override
    public int compareTo(WorkCircleInfo other) {
        // A null sendtime counts as the empty string, which sorts below every other time, so posts
        // without a time end up last.
        String a = sendtime == null ? "" : sendtime;
        String b = other.sendtime == null ? "" : other.sendtime;
        // Reversing the operands gives descending order. The comparison is on strings, not
        // numbers: for times "2" and "10", "2" ranks first. The order therefore follows time only
        // when every sendtime string has the same fixed-width format.
        return b.compareTo(a);
    }

    /** The same pk_message is the same one, whatever else differs; one not yet numbered is only itself. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WorkCircleInfo)) {
            return false;
        }
        WorkCircleInfo other = (WorkCircleInfo) o;
        // A null pk_message never equals anything except the same object, which the identity check
        // above already handled. Because of instanceof, subclasses also compare equal on the key.
        return pk_message != null && pk_message.equals(other.pk_message);
    }

    @Override
    public int hashCode() {
        // This matches equals: it uses the key's hash when there is a key and the identity hash
        // otherwise. Setting pk_message while the post sits in a hash set or map changes its hash,
        // so the post can no longer be found there.
        return pk_message == null ? System.identityHashCode(this) : pk_message.hashCode();
    }
}
