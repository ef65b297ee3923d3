package com.bramero.vwechat.work.detail.presenter;

import android.content.Context;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

/**
 * Presenter of the app detail screen.
 */
public interface WorkApplicationPresenter {

    void cancelDownload();

    /** Loads the app's detail from the server. */
    void loadAppDetail(String appId);

    void downloadApp();

    /** Adds the app to the bench, or removes it. */
    void changeAttention();

    void openApp(CollectionAppDTO app, Context context);
}
