/*
 * A Serializable bean of three strings, each read and written unchanged; pk_message has the same
 * name as the field in ReplyInfo.
 */
package com.bramero.vwechat.entity;

/**
 * A member reminded ("@") in a work-circle post.
 */
public class RemindInfo implements java.io.Serializable {

    /**
     * Snake-case fields give accessors such as getPk_message and setPk_message.
     */
    private String pk_message;
    private String receiver;
    private String receiverid;

    public String getPk_message() {
        return pk_message;
    }

    public void setPk_message(String pk_message) {
        this.pk_message = pk_message;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }
}
