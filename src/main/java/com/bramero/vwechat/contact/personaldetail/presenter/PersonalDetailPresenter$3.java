package com.bramero.vwechat.contact.personaldetail.presenter;

import android.content.Context;
import android.os.Message;

import com.bramero.vwechat.util.VoipUseUtil;

/**
 * Waits off the calling thread for VoIP to become ready, then reports through the presenter's
 * handler.
 */
class PersonalDetailPresenter$3 implements Runnable {
    PersonalDetailPresenter presenter;
    Context context;

    public void run() {
        long start = System.currentTimeMillis();
        // Polls every 500 ms for at most 8 s, which is about 16 checks.
        while ((System.currentTimeMillis() - start < 8000L) && !VoipUseUtil.isReady())
            try {
                Thread.sleep(500L);
            } catch (InterruptedException localInterruptedException) {
                localInterruptedException.printStackTrace();
            }
        // The dialog is dismissed before the result is posted.
        if ((this.presenter.loadingDialog != null) && (this.presenter.loadingDialog.isShowing()))
            this.presenter.loadingDialog.dismiss();
        Message msg;
        if (VoipUseUtil.isReady()) {
            msg = new Message();
            msg.what = 1;
            msg.obj = this.context;
            this.presenter.handler.sendMessage(msg);
        } else {
            msg = new Message();
            msg.what = 2;
            msg.obj = this.context;
            this.presenter.handler.sendMessage(msg);
        }
    }
}
