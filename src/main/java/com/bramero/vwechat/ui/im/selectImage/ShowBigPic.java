/*
 * Shows the image file named by the "path" extra. The image is decoded once on the main thread in
 * onCreate, and the activity closes on the first touch-down that reaches its onTouchEvent. The
 * other overrides either pass events straight to the base class or wrap the lifecycle calls with
 * reports to the NBS monitoring agent.
 */
package com.bramero.vwechat.ui.im.selectImage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;

@NBSInstrumented
public class ShowBigPic extends BaseActivity {

	ImageView bigImageView;
	String imagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ShowBigPic.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_pic);
		bigImageView = (ImageView) findViewById(R.id.iv_show_big_pic);
		imagePath = getIntent().getStringExtra("path");

		// Decodes the whole file in one call, with no sampling options, before the activity is
		// shown.
		bigImageView.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeFile(imagePath));
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Any touch-down finishes the activity; since this is the only case, the missing break
		// changes nothing, and the event still goes to the base handler.
		case MotionEvent.ACTION_DOWN:
			finish();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ShowBigPic.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ShowBigPic.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ShowBigPic.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ShowBigPic.class.getName());
		super.onStop();
	}

}
