/*
 * Forwards each message it receives to the onMessage of a held activity. It keeps only a weak
 * reference, so the handler does not keep the activity alive; once that activity is collected,
 * messages are dropped.
 */
package com.bramero.vwechat.mail.app;

import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.mail.BaseActivity;
import com.bramero.vwechat.mail.BaseFragmentActivity;

import java.lang.ref.WeakReference;

public class MyHandler extends Handler
{

	WeakReference<BaseFragmentActivity> fragmentActivityRef;
	WeakReference<BaseActivity> activityRef;

	public MyHandler(BaseActivity activity)
	{
		this.activityRef = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg)
	{
		// activityRef wins when set; fragmentActivityRef is tried only when activityRef is null.
		if (activityRef != null)
		{
			BaseActivity activity = activityRef.get();
			if (activity != null)
			{
				activity.onMessage(msg);
			}
		} else if (fragmentActivityRef != null) {
			BaseFragmentActivity activity = fragmentActivityRef.get();
			if (activity != null)
				activity.onMessage(msg);
		}
	}
}
