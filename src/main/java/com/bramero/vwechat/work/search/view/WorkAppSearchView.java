/*
 * Callbacks the search screen implements: loading started, results with the FTP fields, loading
 * hidden.
 */
package com.bramero.vwechat.work.search.view;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

import java.util.List;

public interface WorkAppSearchView {
    void onLoadingStarted();

    void showApps(List<CollectionAppDTO> collectionAppDTOS, String ftpPsw, String ftpUserName, String ftp, String popPort);

    void hideLoading();
}
