/*
 * Message dispatcher for the fragment's load cycle. 1014 starts IndexLoadJob. 1015 finishes the
 * refresh as a success, renders, then starts the ad download and the weekly check. 1022 finishes
 * the refresh with status 1. 1013 rebinds ads from the cached file.
 */
package com.zentezo.yellowpage.main;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

class MainFragmentHandler extends Handler {
    final MainFragment fragment;

    MainFragmentHandler(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1022) {
            if (this.fragment.refreshLayout != null) {
                // Status 1 is the failure status, which the refresh listener also uses when
                // permissions are missing.
                this.fragment.refreshLayout.refreshFinish(1);
            }
        } else if (msg.what == 1015) {
            if (this.fragment.refreshLayout != null) {
                this.fragment.refreshLayout.refreshFinish(0);
            }
            // needRebind is set only by a first load that had no local data; that case needs the
            // full render and then starts location, which loadLocalData skipped.
            if (this.fragment.needRebind) {
                this.fragment.renderContent(this.fragment.rootView);
                this.fragment.needRebind = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.fragment.checkLocationPermission();
                } else {
                    this.fragment.startLocation();
                }
            } else {
                this.fragment.refreshContent(this.fragment.rootView);
            }
            // The ad download and the weekly check run after every successful index load.
            this.fragment.loadData();
            this.fragment.checkWeeklyUpdate();
        } else if (msg.what == 1014) {
            // The handler itself is passed to the job, which reaches the fragment through it and
            // posts the result back here.
            App.executor.execute(new IndexLoadJob(this));
        } else if (msg.what == 1013) {
            // AdsDownloadJob has just written ads.txt, so it is reread before the carousel is
            // updated.
            this.fragment.loadAds();
            if (null != this.fragment.adsList && this.fragment.adsList.size() > 0) {
                this.fragment.adsCycleView.setImageResources(this.fragment.adsList);
            }
        }
        super.handleMessage(msg);
    }
}
