package com.bramero.vwechat.ui.im.model;

/**
 * Chat list id of a service number (or app) conversation: the service id behind a prefix.
 */
public class IMServiceNoUtil {
    private static final String PREFIX = "s_";

    /** The list id of a service id; an app id that already is one (the store's s_ ids) stays as it is. */
    public static String encode(String serviceId) {
        return serviceId != null && serviceId.startsWith(PREFIX) ? serviceId : PREFIX + serviceId;
    }

    /** The service id of a list id; an id without the prefix is returned as it is. */
    public static String decode(String listId) {
        if (listId != null && listId.startsWith(PREFIX)) {
            return listId.substring(PREFIX.length());
        }
        return listId;
    }
}
