/*
 * Callback for a participant's meeting initialisation. Success opens VideoRingActivity from the
 * listener's context, and failure posts the error toast to the activity's UI thread.
 */
package com.bramero.vwechat.ui.main;

import android.content.Intent;

import com.bramero.vwechat.videomeeting.activity.VideoRingActivity;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;

class JoinInitListener implements VideoMeetingUtil.initListener {
    final TokenReadyRunnable readyRunnable;

    JoinInitListener(TokenReadyRunnable readyRunnable) {
        this.readyRunnable = readyRunnable;
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent(this.readyRunnable.httpListener.context, VideoRingActivity.class);
        // The extra is the same content string whose isSendForCreator value of "0" chose this join
        // path.
        intent.putExtra("content", this.readyRunnable.httpListener.content);
        // A new task is required when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.readyRunnable.httpListener.context.startActivity(intent);
    }

    @Override
    public void onFailed(String errcode) {
        this.readyRunnable.httpListener.broad.activity.runOnUiThread(new JoinErrorRunnable(this, errcode));
    }
}
