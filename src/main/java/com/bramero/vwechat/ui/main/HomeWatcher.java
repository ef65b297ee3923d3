/*
 * Detects the Home key by listening for the close-system-dialogs broadcast and checking its reason
 * extra. setOnHomePressedListener must be called before startWatch, because only it creates the
 * receiver. Without it, startWatch registers nothing.
 */
package com.bramero.vwechat.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** 类说明：监听Home键
 * 
 */
public class HomeWatcher {
	private Context context;
	private IntentFilter intentFilter;
	private InnerRecevier innerReceiver;
	private OnHomePressedListener onHomePressedListener;

	public HomeWatcher(Context context) {
		this.context = context;
		intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.onHomePressedListener = listener;
		innerReceiver = new InnerRecevier();
	}

	public void startWatch() {
		if (innerReceiver != null) {
			context.registerReceiver(innerReceiver, intentFilter);
		}
	}

	class InnerRecevier extends BroadcastReceiver {

		final String reasonKey = "reason";
		final String globalActionsReason = "globalactions";
		final String recentAppsReason = "recentapps";
		final String homeKeyReason = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The same broadcast also carries other reasons, such as recentapps or globalactions.
			// Those are ignored; only homekey reaches the listener.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (reason != null && onHomePressedListener != null) {
					if (reason.equals(homeKeyReason)) {
						onHomePressedListener.onHomePressed();
					}
				}
			}
		}
	}

	public interface OnHomePressedListener {
		public void onHomePressed();
	}
}
