/*
 * Screen that shows one of two outcomes for a phone number and offers the next step. The isRegist
 * extra, read in onCreate before initViews, sets both the screen text and what the button does.
 * When false, the button opens VerifyCodeActivity with type "1". When true, it logs in directly
 * through AutoLoginPresenter, using the app's session id as the password. The presenter reports
 * back through this activity's RequestView, ILoginResult and OnShowValidateDlg callbacks, which
 * show the loading dialog, alerts, or a new-device prompt that leads into CodeLoginActivity's
 * direct SMS path.
 */
package com.bramero.vwechat.ui.password;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.model.impl.ILoginResult;
import com.bramero.vwechat.createcompany.presenter.AutoLoginPresenter;
import com.bramero.vwechat.createcompany.presenter.IAutoLoginPresenter;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

/**
 * 判断登录或注册
 */
@NBSInstrumented
public class JudgeIsLoginOrRegist extends BaseLoginActivity implements
		RequestView, View.OnClickListener,ILoginResult,OnShowValidateDlg{
	private ImageView judgeImageView;
	private Button judgeButton;
	private TextView judgeTextView;
	/**
	 * Read once from the intent in onCreate, and false when the extra is absent.
	 */
	private boolean isRegist;
	/**
	 * Built in onCreate with this activity for all three arguments. onClick casts it back to
	 * AutoLoginPresenter to set the login fields.
	 */
	private IAutoLoginPresenter loginPresenter;

	private void initViews() {
		judgeImageView = (ImageView) findViewById(R.id.judge_iv);
		judgeButton = (Button) findViewById(R.id.judge_btn);
		judgeTextView = (TextView) findViewById(R.id.judge_tv);
		judgeButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		// Only the register case changes the image, button text and message. Otherwise the
		// layout's defaults stay.
		if (isRegist) {
			judgeImageView
					.setBackgroundResource(R.drawable.pic_enter);
			judgeButton.setText("直接进入");
			judgeTextView.setText(getResources().getString(
					R.string.judge_login));
		}
		
	}

	@Override
	public void Toast(CharSequence info) {
		try {
			showAlertDialog(info.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void showValidateDialog() {
		MyAlertDialog.Builder myAlertDialog = new MyAlertDialog.Builder(this);
		myAlertDialog.setTitle("新设备验证");
		myAlertDialog.setMessage("由于您在新设备上登录，为了保障您的账户安全，需要验证身份");
		myAlertDialog.setPositiveButton("好",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The phone number comes from this screen's telNum extra, so CodeLoginActivity
				// opens SMS verification for the same number right away.
				CodeLoginActivity.startLoginFromYiji(JudgeIsLoginOrRegist.this, getIntent().getStringExtra("telNum"));
			}
		});
		
		if (!this.isFinishing()) {
			myAlertDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v,this);
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.judge_btn) {
			if(!isRegist){
				VerifyCodeActivity.launch(JudgeIsLoginOrRegist.this, getIntent().getStringExtra("telNum"),
						"1");
			}else{
				// The cast holds because onCreate always assigns an AutoLoginPresenter. Password
				// and number are set before startLogin so that login uses them.
				AutoLoginPresenter autoLoginPresenter = (AutoLoginPresenter)loginPresenter;
				String password = VWeChatApplication.getInstance().getSessionId();
				autoLoginPresenter.setPassword(password);
				autoLoginPresenter.setTelNum(getIntent().getStringExtra("telNum"));
				autoLoginPresenter.startLogin(2);
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(JudgeIsLoginOrRegist.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_judge_login_or_regist);
		// This must come before initViews, which reads isRegist to choose the text.
		isRegist = getIntent().getBooleanExtra("isRegist", false);
		loginPresenter = new AutoLoginPresenter(this, this,this);
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void startLoading() {
		showLoadingDialog();
	}

	@Override
	public void stopLoading() {
		dismissLoadingDialog();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onRestart() {
	NBSAppInstrumentation.activityRestartBeginIns(JudgeIsLoginOrRegist.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
    }
	@Override
	public void onResume() {
	NBSAppInstrumentation.activityResumeBeginIns(JudgeIsLoginOrRegist.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
    }
	@Override 
	public void onStart() { 
	    NBSApplicationStateMonitor.getInstance().activityStarted(JudgeIsLoginOrRegist.class.getName()); 
	    super.onStart(); 
	    NBSAppInstrumentation.activityStartEndIns(); 
	  }
	@Override 
	public void onStop() { 
	    NBSApplicationStateMonitor.getInstance().activityStopped(JudgeIsLoginOrRegist.class.getName()); 
	    super.onStop(); 
	  }
}
