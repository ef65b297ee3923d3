package com.bramero.vwechat.work.appstore.presenter;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;

/**
 * Presenter of one app store tab: pages the list, adds apps to and removes them from the work
 * bench, downloads and opens them.
 */
public interface WorkAppStorePresenter {

    /** How a page is asked for: from the first page again, or the next one. */
    enum LoadType {
        REFRESH, LOAD_MORE
    }

    /** Opens a native app, or adds it to the bench and installs it. */
    void openSquareApp(SquareInfoDTO app);

    void loadApps(LoadType type);

    /** Adds the app to the bench, or removes it when it is there. */
    void attendApp(SquareInfoDTO app);

    void loadData();

    void downloadApp(CollectionAppDTO app);

    void cancelDownload();

    void openCollectionApp(CollectionAppDTO app);
}
