/*
 * Shows the raw error code from a failed join initialisation as a long toast on the chain's
 * activity. No code is filtered out.
 */
package com.bramero.vwechat.ui.main;

import android.widget.Toast;

class JoinErrorRunnable implements Runnable {
    final JoinInitListener joinListener;
    final String errcode;

    JoinErrorRunnable(JoinInitListener joinListener, String errcode) {
        this.joinListener = joinListener;
        this.errcode = errcode;
    }

    @Override
    public void run() {
        Toast.makeText(this.joinListener.readyRunnable.httpListener.broad.activity, this.errcode, Toast.LENGTH_LONG).show();
    }
}
