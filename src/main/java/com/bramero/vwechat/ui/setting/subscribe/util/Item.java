package com.bramero.vwechat.ui.setting.subscribe.util;

/**
 * One subscribed account in the subscription list: name, id, app type ("1" apk, "2" html5,
 * "3" service account), logo and address.
 */
public class Item {

    public final String appName;
    public final String appId;
    public final String type;
    public final String appLogo;
    public final String appSrc;

    public Item(String appName, String appId, String type, String appLogo, String appSrc) {
        this.appName = appName;
        this.appId = appId;
        this.type = type;
        this.appLogo = appLogo;
        this.appSrc = appSrc;
    }

    /** Upper-case first letter of the name, or "#" when it does not start with a Latin letter. */
    public String getSortLetter() {
        if (appName == null || appName.length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(appName.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
