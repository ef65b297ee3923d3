package com.bramero.vwechat.work.appstore.view;

import com.bramero.vwechat.util.UIHelper;

/**
 * Shows message over activity; set both fields before running.
 */
class WorkAppStoreActivity$10 implements Runnable {
    String message;
    WorkAppStoreActivity activity;

    @Override
	public void run() {
		UIHelper.showMessage(activity, message);
	}
}
