package com.bramero.vwechat.util.newVersion.upnewversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.util.newVersion.VersionInfoUtils;

/**
 * The reminder TimerTaskService schedules after an update is downloaded: when the download is
 * still waiting to be installed, the install prompt (GlobalDialogActivity) is shown again.
 */
public class TimerTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		VersionInfoUtils info = VersionInfoUtils.getInstance();
		if (!"downloaded".equals(info.getState())) {
			return;
		}
		Intent prompt = new Intent(context, GlobalDialogActivity.class);
		prompt.putExtra("versionName", info.getVersion());
		prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(prompt);
	}
}
