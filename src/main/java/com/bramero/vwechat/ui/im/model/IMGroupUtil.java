package com.bramero.vwechat.ui.im.model;

/**
 * Chat list id of a new-style group (MyGroup): the group id behind a prefix, so it never clashes
 * with a member id or an old-style group's task id.
 */
public class IMGroupUtil {
    private static final String PREFIX = "g_";

    public static String encodeGroupId(long groupId) {
        return PREFIX + groupId;
    }

    /** An id that is encoded already is returned as it is. */
    public static String encodeGroupId(String groupId) {
        return groupId != null && groupId.startsWith(PREFIX) ? groupId : PREFIX + groupId;
    }

    /** Throws NumberFormatException when the id is not an encoded group id. */
    public static long decodeGroupId(String listId) {
        if (listId != null && listId.startsWith(PREFIX)) {
            listId = listId.substring(PREFIX.length());
        }
        return Long.parseLong(listId);
    }
}
