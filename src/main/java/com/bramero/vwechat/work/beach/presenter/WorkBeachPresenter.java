package com.bramero.vwechat.work.beach.presenter;

import android.content.Intent;

import com.bramero.vwechat.work.common.presenter.WorkOperatPresenter;

/**
 * Presenter of the work bench: loads the app lists and banners, opens apps and the app store, and
 * passes reminder changes on.
 */
public interface WorkBeachPresenter extends WorkOperatPresenter {

    /** Requests both app lists and the banners from the server. */
    void requestData();

    void initBanner();

    void openAppStore(Boolean isOrder);

    void sendRemindBroadcasts(Intent intent);
}
