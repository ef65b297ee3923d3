/*
 * Callbacks a presenter uses to drive an app detail screen: loaded details, download dialog and
 * progress, follow icon, button label, toasts, loading and closing the page.
 */
package com.bramero.vwechat.work.detail.view;

import android.content.Context;

import com.bramero.vwechat.ui.im.workplatform.model.AppDetailInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public interface WorkApplicationView {
    void dismissDownloadDialog();

    void showDownloadDialog();




    void closePage();



    void updateDownloadProgress(int headerLength, double downloadPersent, double progressTotal);

    void onDetailLoaded(AppDetailInfoDTO appDetailInfoDTO, CollectionAppDTO collectionAppDTO);

    Context getContext();

    void showRightIcon();

    void showToast(String msg);

    void setButtonText(String text);

    void hideRightIcon();

    void dismissLoading();
}
