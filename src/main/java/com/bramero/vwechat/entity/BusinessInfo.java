/*
 * A Serializable bean of four strings, so it can be put in an Intent or Bundle; time is kept as
 * text and never parsed here.
 */
package com.bramero.vwechat.entity;

/**
 * A business notice of the customer manager screen.
 */
public class BusinessInfo implements java.io.Serializable {

    private String title;
    private String content;
    private String time;
    /**
     * Stored and returned unchanged; nothing here gives it a meaning.
     */
    private String reserve2;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }
}
