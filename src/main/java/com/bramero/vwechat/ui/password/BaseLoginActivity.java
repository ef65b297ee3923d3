/*
 * Common base for the login and registration screens. onCreate sets up the title bar and registers
 * the activity with ActivityManager, and onDestroy removes it again, so subclasses must call
 * through to both. It also keeps one loading dialog and one reusable Toast, and offers alert,
 * toast and network-check helpers that subclasses call from their own flows.
 */
package com.bramero.vwechat.ui.password;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.rennodor.utils.NetworkUtils;

/**
 * 登录、注册页面的基类
 */
public class BaseLoginActivity extends Activity {
	/**
	 * Holds only the latest loading dialog, because showLoadingDialog replaces it on every call,
	 * so dismissLoadingDialog can close only the most recent one.
	 */
	private LoadingDialog loadingDialog;
	
	public void dismissLoadingDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
	public void showLoadingDialog(){
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed,"请稍后...");
		loadingDialog.show();
	}
	// 尝试根据给定的消息串，创建一个消息对话框
	protected void showAlertDialog(String msg) {
		MyAlertDialog.Builder myAlertDialog = new MyAlertDialog.Builder(this);
		myAlertDialog.setTitle("温馨提示");
		myAlertDialog.setMessage(msg);
		myAlertDialog.setPositiveButton("关闭",null);
		
		// The alert is skipped once the activity is finishing, so a late message never tries to
		// attach a dialog to a closing window.
		if (!this.isFinishing()) {
			myAlertDialog.show();
		}
	}
	
	/** 记录最新的Toast引用 */
	private Toast toast = null;
	
	/** 显示一个消息提示框 */
	public void showToast(String message) {
		// Reusing one Toast makes quick repeated calls replace the visible text instead of
		// queueing one toast per call.
		if (toast == null)
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		else
			toast.setText(message);
		toast.show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar titleBar = new TitleBar();
		titleBar.init(this);
		ActivityManager.addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
	}
	
	/** True while the activity can still show a result: not finishing and not destroyed. */
	public boolean isActivityAvailable(Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	/**
	 * 验证网络可用性,防止网络条件不好的时候
	 */
	public boolean checkNetworkAvailable(BaseLoginActivity context) {
        // On no network the user sees a short toast and the caller gets false, so callers stop
        // their request on false.
        if (!NetworkUtils.isAvailable(context)) {
        	Toast.makeText(context, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
    }

}
