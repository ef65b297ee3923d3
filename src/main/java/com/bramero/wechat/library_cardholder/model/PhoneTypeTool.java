package com.bramero.wechat.library_cardholder.model;

import com.bramero.wechat.library_cardholder.model.vo.CardInfo;

/**
 * Phone types as the card service numbers them, from 1 in the order of the phone_type array:
 * 1 mobile, 2 work, 3 home, 4 fax, 5 other.
 */
public class PhoneTypeTool {

    private static final String[] NAMES = {"手机", "工作", "家庭", "传真", "其他"};

    public static String getTypeName(int type) {
        return type >= 1 && type <= NAMES.length ? NAMES[type - 1] : "电话";
    }

    /** Only a mobile number can take a text message. */
    public static CardInfo.InfoType getInfoType(int type) {
        return type == 1 ? CardInfo.InfoType.MOBILE : CardInfo.InfoType.TELEPHONE;
    }
}
