/*
 * Base activity for the task screens that registers each instance with ActivityManager and a
 * system-dialog receiver in onCreate and undoes both in onDestroy. The receiver flags the app as
 * sent to the background. onResume reads that flag, the application's auto flag and a cached leave
 * time to decide whether to start the gesture-password check, then clears the flag. onPause and
 * onResume record a "start" value in the cache, and subclasses share the network and offline
 * toasts.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

public class BaseTaskActivity extends Activity {
	public Dialog dialog;
	protected Context context = BaseTaskActivity.this;
	private  ACache cache;
	private final String tag="BaseActivity";

	public void dismissDialog(){
		if(dialog!=null)
		{
			dialog.dismiss();
		}
	}
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cache=ACache.get(context);
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		ActivityManager.addActivity(this);
	}

	/**
	 * 监听按下实体Home键
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

		// The ACTION_CLOSE_SYSTEM_DIALOGS broadcast carries its cause in the "reason" extra; only
		// the Home key and recent-apps values change anything.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					//表示按了home键,程序到了后台
					VWeChatApplication.getInstance().setGoBack(true);
				} else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
					//表示长按home键,显示最近使用的程序列表
					if(!VWeChatApplication.getInstance().isGoBack())
					{
						VWeChatApplication.getInstance().setGoBack(true);
					}
				}
			}
		}
	};



	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
		unregisterReceiver(homeKeyReceiver);
	}

	@Override
	protected void onPause() {
		dismissDialog();
		cache.put("start","false");
		super.onPause();
	}

	@Override
	protected void onResume() {
		cache.put("start","true");

		//设置了手势密码时，按情况启动手势验证
		if(!LoginUtil.isPasswordEmpty(LoginUtil.getLN(this)))
		{

			if(VWeChatApplication.getInstance().isAuto)
			{
				LoginUtil.startGestures(this);
			}
			else
			{
				if(VWeChatApplication.getInstance().isGoBack())
				{
					String time=cache.getAsString("GO_BACK_TIME");

					// The leave time is a millisecond string, and gestures start after more than
					// 5*1000*60 = 300,000 ms; e.g. left at 1,000,000 and back at 1,400,000 gives
					// 400,000, so the check runs.
					if(!StringUtils.isEmpty(time))
					{
						long now=System.currentTimeMillis();
						long go_back_time=new Long(time);

						if(now-go_back_time>5*1000*60)
						{
							LoginUtil.startGestures(this);
						}
					}
				}
			}
		}
		else
		{
			VWeChatApplication.getInstance().setAuto(false);
		}
		// Cleared only after the checks above have read it, so the next resume counts as a plain
		// return unless the receiver sets it again.
		VWeChatApplication.getInstance().setGoBack(false);
		super.onResume();
	}

	/**
	 * 处理离线模式没有权限的行为
	 */
	public void showOfflineToast(Context context) {
		Toast.makeText(context, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();
	}

	public boolean checkNetwork(BaseTaskActivity context) {
		boolean available = NetworkUtils.isAvailable(context);

		if (!available) {
			Toast.makeText(context, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
}
