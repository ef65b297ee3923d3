package com.bramero.wechat.library_cardholder.model;

/**
 * The card owner, as the host hands it to CardHolderMainActivity.
 */
public class Common {

    public static String userPhoneNum;
    public static String userMemberId;
}
