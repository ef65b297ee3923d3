/*
 * Holds one contact of the meeting member list: MobileNo is matched against in-meeting users, Id
 * against the compere id, realUserId drives avatar, name and the self check, and UserInfo links
 * the contact to its SDK user once matched.
 */
package com.bramero.vwechat.videomeeting.activity.bean;

import com.chinamobile.ysx.YSXInMeetingUserInfo;

public class DetailContactsBean {
    /*
       mobileNo：手机号码
       id:标识
       name:用户名称
       */
   private String  Id;
   private String  MobileNo;
   private String  Name;

    public String getRealUserId() {
        return realUserId;
    }

    public void setRealUserId(String realUserId) {
        this.realUserId = realUserId;
    }

    private String  realUserId;
    /**
     * Null until a match is made; the member adapter treats a non-null value as present in the
     * meeting.
     */
    private YSXInMeetingUserInfo UserInfo;


    public String getId() {
        return Id;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public String getName() {
        return Name;
    }


    public YSXInMeetingUserInfo getUserInfo() {
        return UserInfo;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public void setName(String name) {
        Name = name;
    }


    public void setUserInfo(YSXInMeetingUserInfo userInfo) {
        UserInfo = userInfo;
    }
}
