package com.bramero.emotionpage.emdata;

/**
 * Who asks for emoji data: filled in by the chat screen before the emoji requests run.
 */
public class UserInfo {
    public static String UserCropId;
    public static String UserTel;
    public static String UserMemberId;
    public static String platform;
    public static String client_version;
    public static String mobileNetwork;
}
