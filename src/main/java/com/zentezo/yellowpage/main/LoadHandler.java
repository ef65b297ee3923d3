/*
 * Receives completion messages from the activity's background load and handles them on this
 * handler's thread. Code 1016 dismisses the progress dialog and shows a failure toast; code 1020
 * dismisses it and builds the tabs and then the pager, in that order.
 */
package com.zentezo.yellowpage.main;

import android.os.Handler;
import android.os.Message;

import com.zentezo.yellowpage.view.CenterToast;

class LoadHandler extends Handler {

	final NumSvcPageActivity activity;

	LoadHandler(NumSvcPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 1016: loading local data failed
		if (msg.what == 1016) {
			activity.progressDialog.dismiss();
			CenterToast.getInstance(activity).showCustomToast("数据加载失败...");
		}

		// 1020: local data loaded
		if (msg.what == 1020) {
			activity.progressDialog.dismiss();
			activity.setupTabs();
			activity.setupPager();
		}

	};

}
