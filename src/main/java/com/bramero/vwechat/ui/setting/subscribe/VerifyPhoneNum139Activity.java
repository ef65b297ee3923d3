/*
 * Collects and validates a phone number, then hands it to VerifyCode139Activity along with the
 * operIsAdd flag that both screens pass back and forth. When opened for an edit (operIsAdd false)
 * without the reOperate extra, onCreate forwards the bindingNum extra to AlreadyBinding139Activity
 * instead of using this screen. The submit path checks for an empty number, then format via
 * UIHelper, then connectivity. The activity finishes itself after each hand-off.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.NetworkUtils;

@NBSInstrumented
public class VerifyPhoneNum139Activity extends BaseActivity{
    private Button submitButton;
    private TextView tipText;
    private LinearLayout topLayout;
    private RelativeLayout logoLayout;
	private EditText phoneNumEdit;
	/**
	 * Defaults to true when the extra is absent. It is read in onCreate and forwarded unchanged to
	 * the code screen.
	 */
	boolean operIsAdd = true;
	
	
	private void setListeners() {
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Each failed check shows its own message through buiderShow and keeps the user
				// here. The number is forwarded exactly as typed, with no trimming.
				if(phoneNumEdit.getText().toString().equals(""))
					{buiderShow("请输入手机号码");}
				else if(!UIHelper.isValidPhoneNumber(phoneNumEdit.getText().toString()))
					{buiderShow("手机号码格式不正确，请重新输入");}
				else if(!NetworkUtils.isConnected(VerifyPhoneNum139Activity.this)){
					buiderShow("连接异常，请检查网络！");
				}else{
					// The code screen receives the number as "phoneNum" and keeps it in a hidden
					// view for its requests.
					Intent intent = new Intent(VerifyPhoneNum139Activity.this, VerifyCode139Activity.class);
					intent.putExtra("phoneNum", phoneNumEdit.getText().toString());
					intent.putExtra("operIsAdd",operIsAdd);
					startActivity(intent);
					finish();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	private void initView() {
        topLayout = (LinearLayout) findViewById(R.id.top);
		tipText = (TextView) findViewById(R.id.verify_fotgetpsw_tis_tv);
        logoLayout = (RelativeLayout) findViewById(R.id.verify_activitv_logo_rl);
		submitButton = (Button) findViewById(R.id.to_verifycode_btn);
		phoneNumEdit = (EditText) findViewById(R.id.verify_phonenum_et);
		// This flow shows the layout's header and tip text and hides its logo block.
		topLayout.setVisibility(View.VISIBLE);
		logoLayout.setVisibility(View.GONE);
		tipText.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(VerifyPhoneNum139Activity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifynum_by_139);
		operIsAdd = getIntent().getBooleanExtra("operIsAdd", true);
		boolean reOP = getIntent().getBooleanExtra("reOperate",false); //再操作
		// VerifyCode139Activity's cancel dialog sends operIsAdd without reOperate, so cancelling
		// an edit arrives here and is forwarded straight to the already-bound screen. finish()
		// does not end onCreate, so initView and setListeners below still run.
		if (!operIsAdd && !reOP){//修改绑定关系，不是再操作时 简化流程 直接跳转到已绑定页面
			Intent it = new Intent();
			it.setClass(this,AlreadyBinding139Activity.class);
			it.putExtra("bindingNum",getIntent().getStringExtra("bindingNum"));
			startActivity(it);
			finish();
		}
		initView();
		setListeners();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes on its first press. The method returns false for every key and never calls
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			finish();
		}

		return false;
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(VerifyPhoneNum139Activity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(VerifyPhoneNum139Activity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(VerifyPhoneNum139Activity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(VerifyPhoneNum139Activity.class.getName());
		super.onStop();
	}
}
