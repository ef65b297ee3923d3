/*
 * Shows a group avatar full-screen from the URL passed in the "avater" extra, loaded by Glide with
 * a cross-fade. Tapping the image or pressing back finishes the activity. The back key path sets
 * push animations and records this in pushTransitionSet. onPause then clears the transition only
 * for finish paths that set none, such as the tap.
 */
package com.bramero.vwechat.chatgroup.icon.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.util.URLConnect;

@NBSInstrumented
public class GroupBigheadImgActivity extends Activity {
	private ImageView bigImageView;
	private String avatarUrl;
	SmoothImageView imageView = null;
	private GroupsModel groupsModel = new GroupsModel();
	/**
	 * Set only by onKeyDown; onPause reads it to keep the push animation when the activity
	 * finishes through the back key.
	 */
	private boolean pushTransitionSet = false;

	/**
	 * Also called by the image tap handler, so that path finishes with the no-animation transition
	 * set in onPause.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(GroupBigheadImgActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_picker);
		bigImageView = (ImageView) findViewById(R.id.head_big_iv);
		avatarUrl = getIntent().getStringExtra("avater");
		// Loading through the application context means the Glide request is not bound to this
		// activity's own lifecycle.
		Glide.with(VWeChatApplication.getApplication()).load(URLConnect.createNewFileUrl(avatarUrl)).crossFade().into(bigImageView);
		bigImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				onBackPressed();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * 按钮返回后的动画
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled and held-key repeats are ignored; the transition is set
		// right after finish so it applies to this exit.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED, new Intent());
			this.finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			pushTransitionSet = true;
			return true;
		}
		// Every key other than the first back press returns false here without reaching the
		// default key handling.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on finish paths that set no transition of their own, such as the tap handler.
		if (this.isFinishing() && !pushTransitionSet) {
			overridePendingTransition(0, 0);
		}

	}

	@Override
	public void onRestart() {
		// These lifecycle overrides only add instrumentation calls around the super call.
		NBSAppInstrumentation.activityRestartBeginIns(GroupBigheadImgActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(GroupBigheadImgActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(GroupBigheadImgActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(GroupBigheadImgActivity.class.getName());
		super.onStop();
	}
}
