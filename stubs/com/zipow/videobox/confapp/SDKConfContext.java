// Stand-in for the Zoom SDK's client core (com.zipow.videobox, not served): rate limit of SDK calls.
package com.zipow.videobox.confapp;

import java.util.HashMap;
import java.util.Map;

public class SDKConfContext {
    private final Map<String, Long> lastCalls = new HashMap<String, Long>();

    /** A call is valid unless the same caller called within the last intervalMs milliseconds. */
    public boolean isVaildCallForSDK(String caller, int intervalMs) {
        long now = System.currentTimeMillis();
        Long last = lastCalls.put(caller, now);
        return last == null || now - last >= intervalMs;
    }
}
