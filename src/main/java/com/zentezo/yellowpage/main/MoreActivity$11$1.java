package com.zentezo.yellowpage.main;

import android.content.DialogInterface;

import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;

/** Confirmed SMS balance query: sends the operator SMS for this phone's number and IMSI. */
class MoreActivity$11$1 implements DialogInterface.OnClickListener {
    final MoreActivity$11 listener;

    MoreActivity$11$1(MoreActivity$11 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TelephonyUtils.getInstance(this.listener.activity).queryBalance(TelephonyUtils.getPhoneNumber(),
                ApplicationUtils.getSubscriberId2(this.listener.activity));
    }
}
