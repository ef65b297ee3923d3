package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;

/** Data recharge entry job: like the search button's, it only replaces the service instance. */
class MoreActivity$3$1 implements Runnable {
    final MoreActivity$3 listener;

    MoreActivity$3$1(MoreActivity$3 listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.activity.service = new YellowPageApi();
    }
}
