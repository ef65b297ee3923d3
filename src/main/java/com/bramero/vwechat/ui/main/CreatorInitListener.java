/*
 * Callback for the creator's meeting initialisation. Both outcomes are posted to the activity's UI
 * thread: success shows the confirmation dialog, and failure shows the permission toast for
 * matching codes.
 */
package com.bramero.vwechat.ui.main;

import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;

class CreatorInitListener implements VideoMeetingUtil.initListener {
    final TokenReadyRunnable readyRunnable;

    CreatorInitListener(TokenReadyRunnable readyRunnable) {
        this.readyRunnable = readyRunnable;
    }

    @Override
    public void onSuccess() {
        readyRunnable.httpListener.broad.activity.runOnUiThread(new CreatorDialogRunnable(this));
    }

    @Override
    public void onFailed(String errcode) {
        readyRunnable.httpListener.broad.activity.runOnUiThread(new CreatorErrorRunnable(this, errcode));
    }
}
