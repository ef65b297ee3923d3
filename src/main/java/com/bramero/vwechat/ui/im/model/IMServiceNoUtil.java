package com.bramero.vwechat.ui.im.model;

/**
 * Chat list id of a service number (or app) conversation: the service id behind a prefix.
 */
public class IMServiceNoUtil {
    private static final String PREFIX = "s_";

    public static String encode(String serviceId) {
        return PREFIX + serviceId;
    }

    /** The service id of a list id; an id without the prefix is returned as it is. */
    public static String decode(String listId) {
        if (listId != null && listId.startsWith(PREFIX)) {
            return listId.substring(PREFIX.length());
        }
        return listId;
    }
}
