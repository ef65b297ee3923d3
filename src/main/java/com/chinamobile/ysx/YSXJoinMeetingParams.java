/*
 * Plain fields copied into the SDK join parameters; an empty meetingNo fails the join.
 */
package com.chinamobile.ysx;

/**
 * 入会参数。
 */
public class YSXJoinMeetingParams {
    public String meetingNo;
    public String displayName;
    public String password;
}
