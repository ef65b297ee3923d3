package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.utils.TelephonyUtils;

/** Province-code job: the home location ("province-city") of this phone's number, kept in result. */
class MoreActivity$15$1 implements Runnable {
    final MoreActivity$15 listener;

    MoreActivity$15$1(MoreActivity$15 listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.activity.result = Jni.findLoc(TelephonyUtils.getPhoneNumber());
    }
}
