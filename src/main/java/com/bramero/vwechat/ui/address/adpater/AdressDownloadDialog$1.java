package com.bramero.vwechat.ui.address.adpater;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class AdressDownloadDialog$1 implements View.OnClickListener {
    AdressDownloadDialog dialog;

    @Override
    public void onClick(View view) {
        // Calls the task's onCancelled directly, which also closes the dialog and notifies the
        // listener.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        dialog.downloadTask.onCancelled();
        NBSActionInstrumentation.onClickEventExit();
    }
}
