package com.bramero.vwechat.work.appstore.model;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;

/**
 * One app store tab's list (message 1901, paged), attend changes (1902) and package downloads.
 */
public interface WorkAppStoreModel {

    void startDownload(SquareInfoDTO app);

    /** The next load starts from the first page. */
    void resetPage();

    void loadNextPage();

    void cancelDownload();

    /** Adds the app to the bench, or removes it when it is there. */
    void toggleAttend(CollectionAppDTO app);
}
