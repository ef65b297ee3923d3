/*
 * Two callbacks that report the user id which gained remote control privilege or started remote
 * control.
 */
package com.chinamobile.ysx;

/**
 * 远程控制事件回调。
 */
public interface YSXInMeetingRemoteControlListener {
    void onUserGetRemoteControlPrivilege(long userId);

    void remoteControlStarted(long userId);
}
