/*
 * Two key constants that a remote-control input can carry.
 */
package com.chinamobile.ysx;

/**
 * 远程控制的按键。
 */
public enum YSXMobileRTCRemoteControlInputType {
    MobileRTCRemoteControl_Del, MobileRTCRemoteControl_Return
}
