package com.bramero.vwechat.netty.util;

/**
 * Chat list ids. A one-to-one chat is listed under the other member's id; an old-style group
 * (TaskGroup) under its task id, one entry per logged-in member (the list table is keyed by list
 * id and login number).
 */
public class IMUtil {

    public static String getSingleChatId(String memberId) {
        return memberId == null ? "" : memberId.replace(",", "").trim();
    }

    public static String encodeUserId(String memberId) {
        return getSingleChatId(memberId);
    }

    public static String getChatId(String memberId) {
        return getSingleChatId(memberId);
    }

    public static String getChatListId(String memberId) {
        return getSingleChatId(memberId);
    }

    public static String getTaskId(String memberId) {
        return getSingleChatId(memberId);
    }

    public static String toTaskId(String memberId) {
        return getSingleChatId(memberId);
    }

    /** parts: the task id, then the login number it is listed for. */
    public static String getListId(String[] parts) {
        return getGroupListId(parts[0], parts.length > 1 ? parts[1] : null);
    }

    public static String getGroupListId(String taskId, String loginNum) {
        return taskId;
    }

    public static String getGroupChatId(String taskId, String loginNum) {
        return getGroupListId(taskId, loginNum);
    }
}
