package com.bramero.vwechat.ui.im.announcement;

/**
 * One announcement of the list (HTTP 2001, announcementInfoList): its id and version name the
 * cached detail page; title, sender and time are shown in the list.
 */
public class AnnounceInfoVo {
    private String id;
    private String version;
    private String title;
    private String createUserName;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
