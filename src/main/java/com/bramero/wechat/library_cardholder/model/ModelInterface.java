package com.bramero.wechat.library_cardholder.model;

import android.app.Activity;
import android.content.Context;

import com.bramero.wechat.library_cardholder.model.to.req.DelBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.QryBusiCardListReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.UpdBusiCardReqBody;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import java.util.List;

/**
 * What the card holder needs from the app that hosts it. The request methods run off the main
 * thread and return the service's reply as JSON text (null or "" when it fails).
 */
public interface ModelInterface {

    interface AlertDlgOkBtnOnClickListener {
        void onClick();
    }

    String queryBusiCardList(String code, QryBusiCardListReqBody reqBody);

    String addBusiCard(String code, UpdBusiCardReqBody reqBody);

    String updateBusiCard(String code, UpdBusiCardReqBody reqBody);

    String deleteBusiCard(String code, DelBusiCardReqBody reqBody);

    /** Lets the user take a photo or pick one; the result comes back with the given codes. */
    void scanPic(Activity activity, int choicePicCode, int takePhotoCode);

    void searchContact(List<CardModel> cards);

    void sendEmail(Activity activity, String address);

    void showAlertDlg(Context context, String message, String okText, AlertDlgOkBtnOnClickListener listener);

    void deleteCard(Activity activity, AlertDlgOkBtnOnClickListener listener);

    /** A value the host keeps in its cache, such as "theLargeThumb" (the last photo's path). */
    String getAcacheData(String key);
}
