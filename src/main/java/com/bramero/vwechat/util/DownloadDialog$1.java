package com.bramero.vwechat.util;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class DownloadDialog$1 implements View.OnClickListener
{
	DownloadDialog dialog;
	
	@Override
	public void onClick(View v){
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Sets the task's cancelled flag so the download loop stops, then closes the dialog.
		this.dialog.downloadTask.onCancelled();
		this.dialog.cancel();
		this.dialog.dismiss();
		NBSActionInstrumentation.onClickEventExit();
	}
}
