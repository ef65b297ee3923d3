package com.zentezo.yellowpage.main;

import android.text.TextUtils;

import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.utils.TelephonyUtils;

/**
 * Background ad download started by loadData: stores the current ad list as ads.txt and posts
 * 1013, whose handler reads it back through loadAds.
 */
class MainFragment$6 implements Runnable {
    final MainFragment fragment;

    MainFragment$6(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!TelephonyUtils.isNetworkAvailable()) {
            return;
        }
        String activities = new YellowPageApi().getActivityList("2");
        if (!TextUtils.isEmpty(activities) && !activities.contains("error")) {
            FileStorage.getInstance(this.fragment.context).writeFile("ads.txt", activities);
            this.fragment.handler.sendEmptyMessage(1013);
        }
    }
}
