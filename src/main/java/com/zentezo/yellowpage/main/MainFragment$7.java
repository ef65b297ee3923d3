package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;

/**
 * Registers the device once, in the background; the flag is set only when the server confirms,
 * so a failure is retried on the next start.
 */
class MainFragment$7 implements Runnable {
    final MainFragment fragment;

    MainFragment$7(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (new YellowPageApi().registerDevice(this.fragment.context)) {
            this.fragment.prefs.setHasRegisterDevice2YP(true);
        }
    }
}
