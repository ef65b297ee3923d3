/*
 * Public flags copied into the SDK join options; null options leave the SDK defaults.
 */
package com.chinamobile.ysx;

/**
 * 入会选项。
 */
public class YSXJoinMeetingOptions {
    public boolean no_video;
    public boolean no_audio;
}
