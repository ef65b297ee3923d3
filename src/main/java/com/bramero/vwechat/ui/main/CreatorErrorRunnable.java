/*
 * Shows a long toast asking the user to contact the company administrator, but only for error
 * codes -1026 and -1005. Any other code shows nothing.
 */
package com.bramero.vwechat.ui.main;

import android.widget.Toast;

class CreatorErrorRunnable implements Runnable {
    final CreatorInitListener creatorListener;
    final String errcode;

    CreatorErrorRunnable(CreatorInitListener creatorListener, String errcode) {
        this.creatorListener = creatorListener;
        this.errcode = errcode;
    }

    @Override
    public void run() {
        if ("-1026".equals(this.errcode) || "-1005".equals(this.errcode)) {
            Toast.makeText(this.creatorListener.readyRunnable.httpListener.broad.activity, "请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
        }
    }
}
