package com.bramero.vwechat;

import java.util.Map;

/**
 * Small text helpers of the reminder settings.
 */
public class VWTUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    /** The name shown for a ring value (Constant.ringMap); the first name when it is unknown. */
    public static String getSoundName(String ring) {
        if (!isEmpty(ring)) {
            for (Map.Entry<String, String> entry : Constant.ringMap.entrySet()) {
                if (ring.startsWith(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return Constant.soundList.get(0);
    }
}
