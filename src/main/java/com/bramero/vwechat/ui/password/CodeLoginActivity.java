/*
 * Code-login screen that fills in the phone number passed by the caller and hands off to
 * SmsCodeActivity for the SMS step. Callers start it for a result with request 1002. It then
 * starts SmsCodeActivity with request 1000, and when that returns result 1001 with data, it passes
 * the same data back as result 1003 and finishes. When the isfromyijiyihao extra is true, onCreate
 * goes straight to SmsCodeActivity. Otherwise the button checks the number and the network first.
 */
package com.bramero.vwechat.ui.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.NetworkUtils;

/**
 * 校验过用户号码的格式和网络状况以后
 * 输入验证码
 */
@NBSInstrumented
public class CodeLoginActivity extends VerifyPhoneNumActivity {
	
	/**
	 * Intent extra key shared by both launchers and by onCreate for the phone number.
	 */
	public  static String telNumKey = "tel_num";
	
	/**
	 * 启动本页面进行验证码登录
	 */
	public static void startLogin(Context from, String telNum) {
		// The cast means from must be an Activity, because any other Context throws
		// ClassCastException.
		Intent inetnt = new Intent(from, CodeLoginActivity.class);
		inetnt.putExtra("flag", "login");
		inetnt.putExtra(telNumKey, telNum);
		((Activity) from).startActivityForResult(inetnt, 1002);
	}
	
	
	/**
	 * 从一计一号过来时启动本页面，直接进入短信验证码页面
	 */
	public static void startLoginFromYiji(Context from, String telNum) {
		Intent inetnt = new Intent(from, CodeLoginActivity.class);
		inetnt.putExtra("flag", "login");
		inetnt.putExtra(telNumKey, telNum);
		// This extra makes onCreate skip the form and open SmsCodeActivity at once.
		inetnt.putExtra("isfromyijiyihao",true);
		((Activity) from).startActivityForResult(inetnt, 1002);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With null data nothing is passed on and this screen stays open, whatever the request or
		// result code.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 1000:
			if (resultCode == 1001) { // 接受成功的返回值
				// SmsCodeActivity's data is passed on unchanged, so the caller of startLogin
				// receives it under result 1003.
				setResult(1003, data);
				finish();
			}
			break;
			
		default:
			break;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(CodeLoginActivity.class.getName());
		super.onCreate(savedInstanceState);
		String telNum = getIntent().getStringExtra(telNumKey);
		// The field is filled before either branch, so both the direct jump and the click handler
		// read the number from it.
		phoneNumEdit.setText(telNum);
		if(getIntent().getBooleanExtra("isfromyijiyihao", false)){
			Intent intent = new Intent(CodeLoginActivity.this, SmsCodeActivity.class);
			intent.putExtra("telNum", phoneNumEdit.getText().toString());
			intent.putExtra("type", "1");
			startActivityForResult(intent, 1000);
		}else{
			// Checks run in order: empty field, format, then connectivity. Each failure shows an
			// alert and returns before the SMS screen opens, and every return first exits the
			// click instrumentation so enter and exit stay paired.
			verifyCodeButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v,this);
					//判断是否输如给手机号
					if (phoneNumEdit.getText().toString().equals("")) {
						showAlertDialog("请输入手机号码");
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					//判断手机号格式是否正确
					if (!UIHelper.isMobileNumber(phoneNumEdit.getText().toString())) {
						showAlertDialog("手机号码格式不正确，请重新输入");
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					//检查网络状况，没网时候停止请求
					if (!NetworkUtils.isConnected(CodeLoginActivity.this)) {
						showAlertDialog("连接异常，请检查网络！");
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					Intent intent = new Intent(CodeLoginActivity.this, SmsCodeActivity.class);
					intent.putExtra("telNum", phoneNumEdit.getText().toString());
					intent.putExtra("type", "1");
					startActivityForResult(intent, 1000);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			// The protocol row is hidden only on the form path, and the direct-jump path leaves it
			// as laid out.
			findViewById(R.id.vwt_protocol_ll)
			.setVisibility(View.GONE);
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onRestart() {
	NBSAppInstrumentation.activityRestartBeginIns(CodeLoginActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
    }
	@Override
	public void onResume() {
	NBSAppInstrumentation.activityResumeBeginIns(CodeLoginActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
    }
	@Override 
	public void onStart() { 
	    NBSApplicationStateMonitor.getInstance().activityStarted(CodeLoginActivity.class.getName()); 
	    super.onStart(); 
	    NBSAppInstrumentation.activityStartEndIns(); 
	  }
	@Override 
	public void onStop() { 
	    NBSApplicationStateMonitor.getInstance().activityStopped(CodeLoginActivity.class.getName()); 
	    super.onStop(); 
	  }

}
