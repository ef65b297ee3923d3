package com.bramero.vwechat.netty.model;

/**
 * Content of a meeting push of type 8, parsed from JSON.
 */
public class MeetingMsgAction {
}
