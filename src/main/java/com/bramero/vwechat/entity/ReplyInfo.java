/*
 * Gives replies an order and an identity: compareTo sorts by sendTime as text, and equals and
 * hashCode key on pk_reply, so a HashSet or List.contains treats two copies of one reply as the
 * same even when their other fields differ. All other members are plain gets and sets of strings.
 */
package com.bramero.vwechat.entity;

/**
 * A reply or a like on a work-circle post (sendType "1" like, "2" comment), as the server lists it.
 */
public class ReplyInfo implements java.io.Serializable, Comparable<ReplyInfo> {

    private String pk_reply;
    private String pk_message;
    private String sender;
    private String senderPhoneNumber;
    private String receiver;
    private String receiverPhoneNumber;
    private String memberName;
    private String content;
    private String memo;
    private String sendType;
    /**
     * Compared as plain text by compareTo, so the order follows time only if every value has the
     * same fixed-width format: "09:05" sorts before "10:00", but "9:05" sorts after it because '9'
     * > '1'.
     */
    private String sendTime;

    public String getPk_reply() {
        return pk_reply;
    }

    public void setPk_reply(String pk_reply) {
        this.pk_reply = pk_reply;
    }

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

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverPhoneNumber() {
        return receiverPhoneNumber;
    }

    public void setReceiverPhoneNumber(String receiverPhoneNumber) {
        this.receiverPhoneNumber = receiverPhoneNumber;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /** Oldest reply first (by send time). */
    @Override
    public int compareTo(ReplyInfo other) {
        // A null time becomes "", which sorts before any other text, so replies with no time come
        // first.
        String a = sendTime == null ? "" : sendTime;
        String b = other.sendTime == null ? "" : other.sendTime;
        // Zero for equal times, so a stable sort such as Collections.sort leaves tied replies in
        // their earlier order.
        return a.compareTo(b);
    }

    /** The same pk_reply is the same one, whatever else differs; one not yet numbered is only itself. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReplyInfo)) {
            return false;
        }
        ReplyInfo other = (ReplyInfo) o;
        // A null pk_reply on this side equals nothing but this same object; a null on the other
        // side gives false through String.equals(null).
        return pk_reply != null && pk_reply.equals(other.pk_reply);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: an equal pk_reply gives an equal hash, and without one the identity
        // hash fits an object that equals only itself.
        return pk_reply == null ? System.identityHashCode(this) : pk_reply.hashCode();
    }
}
