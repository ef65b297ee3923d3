/*
 * Declares remote control of a shared screen: grabbing and starting control, then sending taps,
 * moves, scrolls and long presses at x and y coordinates, along with text or key input. Commands
 * return YSXMobileRTCSDKError.
 */
package com.chinamobile.ysx;

/**
 * 远程控制。
 */
public interface YSXInMeetingRemoteController {
    void addListener(YSXInMeetingRemoteControlListener listener);
    YSXMobileRTCSDKError grabRemoteControl();
    boolean hasRemoteControlPrivilegeWithUserId(long userId);
    boolean isRemoteController();
    YSXMobileRTCSDKError remoteControlCharInput(String input);
    YSXMobileRTCSDKError remoteControlDoubleScroll(float x, float y);
    YSXMobileRTCSDKError remoteControlDoubleTap(float x, float y);
    /**
     * Key input takes a YSXMobileRTCRemoteControlInputType rather than a character; text goes
     * through remoteControlCharInput.
     */
    YSXMobileRTCSDKError remoteControlKeyInput(YSXMobileRTCRemoteControlInputType inputType);
    YSXMobileRTCSDKError remoteControlLongPress(float x, float y);
    YSXMobileRTCSDKError remoteControlSingleMove(float x, float y);
    YSXMobileRTCSDKError remoteControlSingleTap(float x, float y);
    void removeListener(YSXInMeetingRemoteControlListener listener);
    YSXMobileRTCSDKError startRemoteControl();
}
