/*
 * Shows the list of notification sounds through ChooseSoundAdapter, which previews and saves a
 * sound when its row is tapped. The back button finishes the screen, and onDestroy releases the
 * adapter's preview player. While this screen is in front, the volume keys adjust the music
 * stream, which is the stream a MediaPlayer uses unless told otherwise.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;

@NBSInstrumented
public class ChooseSoundActivity extends BaseActivity implements View.OnClickListener {
	private ChooseSoundAdapter soundAdapter;

	/**
	 * Must run after setContentView, since it looks up the back button and list in that layout.
	 * The adapter loads the saved ring when it is constructed.
	 */
	private void initData() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		ListView lv_sound = (ListView) findViewById(R.id.lv_sound);
		soundAdapter = new ChooseSoundAdapter(this);
		lv_sound.setAdapter(soundAdapter);
	}
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Clicks from any other view close nothing, and only the instrumentation hooks run.
		if (v.getId()==R.id.btn_back) {
			this.finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    NBSTraceEngine.startTracing(ChooseSoundActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_choose_sound);
		initData();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		// Releasing before super stops any preview still playing, so the player does not outlive
		// the activity.
		soundAdapter.releasePlayer();
		super.onDestroy();
	}

	/**
	 * 获取按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change STREAM_MUSIC by one step from its current level and show the system
		// volume UI, and the key is consumed here. Other keys are passed on to super.
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// setStreamVolume takes an absolute level, so the current level is read first and then
		// stepped. At level 7, volume up asks for 8 and volume down for 6.
		int orginVolumce = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.setStreamVolume(AudioManager.STREAM_MUSIC, ++orginVolumce,
					AudioManager.FLAG_SHOW_UI);
			return true;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.setStreamVolume(AudioManager.STREAM_MUSIC, --orginVolumce,
					AudioManager.FLAG_SHOW_UI);
			return true;
			
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ChooseSoundActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ChooseSoundActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ChooseSoundActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ChooseSoundActivity.class.getName());
		super.onStop();
	}
}
