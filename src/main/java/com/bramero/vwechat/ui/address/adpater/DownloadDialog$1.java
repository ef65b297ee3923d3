package com.bramero.vwechat.ui.address.adpater;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class DownloadDialog$1 implements View.OnClickListener {
    DownloadDialog dialog;

    @Override
    public void onClick(View view) {
        // The task's onCancelled only stops the loop here, so the listener closes the dialog
        // itself.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        dialog.downloadTask.onCancelled();
        dialog.cancel();
        dialog.dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }
}
