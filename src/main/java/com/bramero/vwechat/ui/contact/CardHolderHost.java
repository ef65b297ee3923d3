/*
 * Implements the card holder library's ModelInterface with the app's own services. The four card
 * calls each return the raw reply string of an AES gateway request, sent under the code the
 * library passes in. Photo capture and album picks start on the caller's activity with the
 * library's request codes. The captured file's path is left in ACache for getAcacheData to read
 * back.
 */
package com.bramero.vwechat.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.email.presenter.GroupEmailPresenter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.wechat.library_cardholder.model.ModelInterface;
import com.bramero.wechat.library_cardholder.model.to.req.DelBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.QryBusiCardListReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.UpdBusiCardReqBody;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's side of the card holder: the card codes go through the app server's gateway, photos
 * come from the camera or the album, the search is the contacts search (which reads the cards
 * the holder caches), mail goes through the app's mail screen, and the dialogs are the app's.
 */
public class CardHolderHost implements ModelInterface {

    @Override
    public String queryBusiCardList(String code, QryBusiCardListReqBody reqBody) {
        // The list query does not use reqBody; it sends a one-entry map holding only the login's
        // serviceNum.
        return HttpUtil.getInstance().requestAES(Collections.singletonMap("serviceNum", LoginUtil.getLN()), code);
    }

    @Override
    public String addBusiCard(String code, UpdBusiCardReqBody reqBody) {
        // The body goes out as given, and the reply string comes back exactly as HttpUtil returns
        // it.
        return HttpUtil.getInstance().requestAES(reqBody, code);
    }

    @Override
    public String updateBusiCard(String code, UpdBusiCardReqBody reqBody) {
        return HttpUtil.getInstance().requestAES(reqBody, code);
    }

    @Override
    public String deleteBusiCard(String code, DelBusiCardReqBody reqBody) {
        return HttpUtil.getInstance().requestAES(reqBody, code);
    }

    /** A photo goes to a file whose path the holder reads back as "theLargeThumb"; a pick returns its uri. */
    @Override
    public void scanPic(final Activity activity, final int choicePicCode, final int takePhotoCode) {
        // The camera entry comes first and the album second, so which is 0 for the camera.
        new MyAlertDialog.Builder(activity).setListMode(true).setItems("拍照;从相册选择".split(";"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The folder is created before the camera writes there; mkdirs only
                            // returns false when the folder already exists.
                            File dir = new File(Constant.filePath() + ".Camera/ORIG/");
                            dir.mkdirs();
                            // The member id plus the current millis, as in wwc_<id>_<millis>.jpg,
                            // keeps repeated shots from overwriting each other.
                            File photo = new File(dir, "wwc_" + LoginUtil.getMemberID() + "_" + System.currentTimeMillis() + ".jpg");
                            // The path is cached before the camera starts, because a capture with
                            // EXTRA_OUTPUT may return no data intent that names the file.
                            ACache.get().put("theLargeThumb", photo.getPath());
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), takePhotoCode);
                        } else {
                            // The chosen image's content uri comes back in the result delivered
                            // under choicePicCode.
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), choicePicCode);
                        }
                    }
                }).create().show();
    }

    @Override
    public void searchContact(List<CardModel> cards) {
        Context context = VWeChatApplication.getApplication();
        // The application context is not an activity, so this launch needs FLAG_ACTIVITY_NEW_TASK;
        // the cards list is not passed on.
        context.startActivity(new Intent(context, AddressSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void sendEmail(Activity activity, String address) {
        // Opens the mail editor with an empty first list and the address as the only entry of the
        // second.
        GroupEmailPresenter.startMailEdit(activity, 0, null, 0, new ArrayList<String>(),
                new ArrayList<String>(Collections.singletonList(address)));
    }

    @Override
    public void showAlertDlg(Context context, String message, String okText, final AlertDlgOkBtnOnClickListener listener) {
        // The cancel button only dismisses the dialog, so the listener runs on the positive button
        // alone.
        new MyAlertDialog.Builder(context).setMessage(message).setNegativeButton("取消", null)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick();
                    }
                }).create().show();
    }

    @Override
    public void deleteCard(Activity activity, AlertDlgOkBtnOnClickListener listener) {
        // The delete confirmation reuses showAlertDlg with fixed texts, and the listener runs only
        // when the user confirms.
        showAlertDlg(activity, "确定删除？", "确定", listener);
    }

    @Override
    public String getAcacheData(String key) {
        // Returns whatever ACache holds for the key; for theLargeThumb that is the path scanPic
        // stored.
        return ACache.get().getAsString(key);
    }
}
