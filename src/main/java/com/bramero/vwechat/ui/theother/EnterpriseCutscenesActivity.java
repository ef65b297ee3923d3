/*
 * Shows a short cutscene when entering the enterprise space. A timer thread looks up which
 * enterprise to show, then posts two messages to a main-thread Handler. Message 0 fades out the
 * enterprise short name. Message 1, sent about half a second later, either opens the home tabs or
 * clears the login and returns to the login screen. The shortName field is the only state shared
 * by the timer thread and the Handler, and it is written before message 0 is sent.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.rennodor.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class EnterpriseCutscenesActivity extends BaseActivity{
	
	/**
	 * Set by the timer thread. It stays null when neither the last nor the earliest-activated
	 * enterprise is found, and then message 0 shows nothing.
	 */
	private String shortName;
	private LinearLayout shortNameLayout;
	private TextView shortNameMain;
	private TextView shortNameSub;
	
	
	// 0: show the enterprise short name fading out, 1: go on to the home tabs or back to login
	private Handler mainHandler = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With no short name, the layout is left as it is and no animation runs.
				if(StringUtils.isNotEmpty(shortName)){
					shortNameMain.setText(shortName);
					shortNameSub.setText(shortName);
					shortNameLayout.setVisibility(View.VISIBLE);
					AnimationSet set = new AnimationSet(true);
					// Fades from fully opaque to transparent over 1000 ms. Message 1 follows
					// roughly 500 ms after message 0, so navigation can start while the fade is
					// only about halfway done.
					AlphaAnimation aAnimation = new AlphaAnimation(1, 0); 
					aAnimation.setDuration(1000); 
					set.addAnimation(aAnimation);
					shortNameLayout.startAnimation(set);    
				}
				break;
			case 1:
				// A worked user goes to the home tabs with isLogin false. Otherwise the stored
				// login info is cleared, every tracked activity is finished and the login screen
				// opens.
				if(LoginUtil.isWorkedUser(EnterpriseCutscenesActivity.this)){
					Intent intent = new Intent(EnterpriseCutscenesActivity.this,HomeTabHostAcitivity.class);
					intent.putExtra("isHasNew",LoginUtil.getParam1());
					intent.putExtra("isLogin", false);
					// The path extra is forwarded only when it is exactly "address"; any other or
					// blank value is dropped.
					if(StringUtils.isNotBlank(getIntent().getStringExtra("path")) && getIntent().getStringExtra("path").equals("address")){
						intent.putExtra("path","address");
					}
					startActivity(intent);
					finish();
					LogFileUtil.getInstance().writeOnCreateMessageLog("EnterpriseCutscenesActivity CLOSE  TO   HOMETAB");
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
					// Returning here skips the super.handleMessage call at the end of the method.
					return;
				}else{
					LoginUtil.removeLoginInfo();
					
					startActivity(new Intent(EnterpriseCutscenesActivity.this, LoginActivity.class));
					ActivityManager.finishAll();
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
					finish();
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and ends after initView, so the measured span
		// covers layout inflation and the timer scheduling.
		NBSTraceEngine.startTracing(EnterpriseCutscenesActivity.class.getName());
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_cutscenes);
		LogFileUtil.getInstance().writeOnCreateMessageLog("EnterpriseCutscenesActivity" + " ONCREATE");
		new TitleBar().setColor(this,android.R.color.white);
		initView();
		LogFileUtil.getInstance().writeOnCreateMessageLog("EnterpriseCutscenesActivity" + " END");
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initView() {
		shortNameLayout = (LinearLayout) findViewById(R.id.shortName_layout);
		shortNameMain = (TextView) findViewById(R.id.shortName_main);
		shortNameSub = (TextView) findViewById(R.id.shortName_sub);
		// Runs once on a Timer background thread after a 10 ms delay, which keeps the enterprise
		// lookup off the main thread. UI work is handed back through mainHandler because views may
		// only be touched on the main thread.
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					// Falls back to the earliest-activated enterprise only when there is no last
					// one.
					EnterpriseInfo info = LoginUtil.getLastEnterprise();
					if(info == null){
						info = LoginUtil.getEarliestActivationEnterprise();
						if(info != null){
							shortName = info.getShortName();
						}
					}else{
						shortName = info.getShortName();
					}
					LogFileUtil.getInstance().writeOnCreateMessageLog("EnterpriseCutscenesActivity" + " mainHandler 0 shortName "+shortName);
					mainHandler.sendEmptyMessage(0);
					try {
						// This pause sets how long the short name stays on screen before
						// navigation; an interrupt just cuts it short.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					LogFileUtil.getInstance().writeOnCreateMessageLog("EnterpriseCutscenesActivity" + " mainHandler 1");
					mainHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 10);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed without reaching the superclass, so the superclass's back
		// handling does not run during the cutscene.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		// Each lifecycle override wraps the superclass call in the tracing agent's begin and end
		// hooks; onStop only reports the stop.
		NBSApplicationStateMonitor.getInstance().activityStarted(EnterpriseCutscenesActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();

	}
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(EnterpriseCutscenesActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();

	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(EnterpriseCutscenesActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();

	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(EnterpriseCutscenesActivity.class.getName());
		super.onStop();
	}
	
	
}
