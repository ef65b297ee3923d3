/*
 * Holds one message-box entry as parsed fields, and sorts newest first by comparing sendDate
 * strings in reverse. Because the format is fixed-width and zero-padded, text order matches time
 * order.
 */
package com.bramero.vwechat.ui.im.workCircle.model;
/**
 * A reply or like addressed to the member, as the work-circle message box lists it, newest
 * first (sendDate is "yyyy-MM-dd HH:mm:ss").
 */
public class WorkCircleMsg implements Comparable<WorkCircleMsg> {
    private String id;
    private String replayID;
    private String fromNum;
    private String sendDate;
    private String type;
    private String filePath;
    private String msg_type;
    private String msg_content;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReplayID() {
        return replayID;
    }

    public void setReplayID(String replayID) {
        this.replayID = replayID;
    }

    public String getFromNum() {
        return fromNum;
    }

    public void setFromNum(String fromNum) {
        this.fromNum = fromNum;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int compareTo(WorkCircleMsg another) {
        // A null date becomes "", which is less than any date string, so in this reversed order
        // undated entries sort last.
        String mine = sendDate == null ? "" : sendDate;
        // The other's date is compared with this one's, which reverses the usual order: 10:05:00
        // against 09:59:59 gives a negative result, so the later message comes first.
        return (another.sendDate == null ? "" : another.sendDate).compareTo(mine);
    }
}
