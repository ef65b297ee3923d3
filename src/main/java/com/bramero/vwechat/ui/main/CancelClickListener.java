/*
 * Negative-button handler for the meeting confirmation dialog. Its click method takes no action.
 */
package com.bramero.vwechat.ui.main;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CreatorDialogRunnable dialogRunnable;

    CancelClickListener(CreatorDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
