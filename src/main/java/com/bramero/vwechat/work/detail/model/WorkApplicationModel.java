package com.bramero.vwechat.work.detail.model;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

/**
 * The app detail screen's app: its detail, attend state (message 1902) and package download.
 */
public interface WorkApplicationModel {

    void startDownload();

    /** Adds the app to the bench, or removes it. */
    void toggleAttend();

    void setCollectionApp(CollectionAppDTO app);

    /** Loads the app's detail and download data. */
    void loadFtpInfo(String appId);

    void cancelDownload();
}
