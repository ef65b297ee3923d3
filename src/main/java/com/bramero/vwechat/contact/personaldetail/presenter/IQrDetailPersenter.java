package com.bramero.vwechat.contact.personaldetail.presenter;

import android.content.Context;
import java.util.ArrayList;

/** Actions on a person opened from a scanned QR code. */
public interface IQrDetailPersenter {
    void addFriend();
    void saveToContacts();
    void shareToWeixin();
    void sendEmail();
    void sendSms();
    void startMailEdit(Context context, int type, String uid, int action, String content, ArrayList<String> arrayList);
}
