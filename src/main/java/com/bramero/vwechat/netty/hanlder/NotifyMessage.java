package com.bramero.vwechat.netty.hanlder;

/**
 * A status-bar notification waiting in NotifyMessageHandler: its icon, title and text, and the
 * chat (task) it belongs to, whose mute setting applies.
 */
public class NotifyMessage {
    private final int icon;
    private final String title;
    private final String content;
    private final String taskId;

    public NotifyMessage(int icon, String title, String content, String taskId) {
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.taskId = taskId;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTaskId() {
        return taskId;
    }
}
