package com.bramero.vwechat.entity;

/**
 * Whether a work-circle post is visible only to chosen members (isSecret 1).
 */
public class SecretInfo implements java.io.Serializable {

    private String pkMessage;
    private int isSecret;

    public String getPkMessage() {
        return pkMessage;
    }

    public void setPkMessage(String pkMessage) {
        this.pkMessage = pkMessage;
    }

    public int getIsSecret() {
        return isSecret;
    }

    public void setIsSecret(int isSecret) {
        this.isSecret = isSecret;
    }
}
