/*
 * Holds a task's fields as strings, with a getter and setter for each. Because it implements
 * Serializable and every field is a String, the whole object can go through Java serialization,
 * for example as an Intent extra. Nothing here validates or converts a value.
 */
package com.bramero.vwechat.ui.im.model;

import java.io.Serializable;

/**
 * A work task as the task service returns it in JSON; listType tells which list shows it
 * ("0" received, "1" sent, "2" ended).
 */
public class TaskInfo implements Serializable {
    private String id;
    private String type;
    private String title;
    private String subject;
    private String content;
    /**
     * Kept as the raw text the service sends. No set of values is enforced here.
     */
    private String status;
    private String listType;
    /**
     * The accessor names carry the trailing 1 (getCreateTime1), so a mapper that binds by property
     * name uses that exact name.
     */
    private String createTime1;
    /**
     * A single string holding the group. It is not split into members here.
     */
    private String userGroup;
    private String usernameGroup;
    private String attachmentName;
    /**
     * The accessors keep this spelling (getAttachementUrl). Renaming the field or its accessors
     * changes the property name a bean-based JSON mapper binds to.
     */
    private String attachementUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getCreateTime1() {
        return createTime1;
    }

    public void setCreateTime1(String createTime1) {
        this.createTime1 = createTime1;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public String getUsernameGroup() {
        return usernameGroup;
    }

    public void setUsernameGroup(String usernameGroup) {
        this.usernameGroup = usernameGroup;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachementUrl() {
        return attachementUrl;
    }

    public void setAttachementUrl(String attachementUrl) {
        this.attachementUrl = attachementUrl;
    }
}
