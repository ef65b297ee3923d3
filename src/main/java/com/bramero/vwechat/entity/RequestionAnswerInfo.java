/*
 * A Serializable pair of strings: the question's content and reply_Content, which stays null until
 * a reply is set.
 */
package com.bramero.vwechat.entity;

/**
 * A question to the customer manager and its reply.
 */
public class RequestionAnswerInfo implements java.io.Serializable {

    private String content;
    /**
     * The underscore name gives the accessors getReply_Content and setReply_Content.
     */
    private String reply_Content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply_Content() {
        return reply_Content;
    }

    public void setReply_Content(String reply_Content) {
        this.reply_Content = reply_Content;
    }
}
