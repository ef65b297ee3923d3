package com.bramero.vwechat.ui.im.operate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.rennodor.utils.ImageUtils;

@NBSInstrumented
public class ShowImageActivity extends Activity {

	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ShowImageActivity.class.getName()); super.onCreate(savedInstanceState);
		// 重新设置显示界面的View
		setContentView(R.layout.show_image);
		imageView = (ImageView) findViewById(R.id.iv_image);

		// 接收上一个Activity传递的图片地址
		String imgUrl = getIntent().getStringExtra("img_src").replaceFirst("file://", "");

		// 512 * 3 * 1024L equals 1572864, passed as the third argument to getBitmap alongside the
		// default image settings.
		Bitmap bitmap = ImageUtils.getBitmap(imgUrl, Constant.ImageValue.defaultValue(), 512 * 3 * 1024L);

		// 显示Bitmap图片
		imageView.setImageBitmap(bitmap);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Defers entirely to Activity, so back uses the default finish without the push animation that
	 * the tap handler applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

    @Override public void onRestart() {  NBSAppInstrumentation.activityRestartBeginIns(ShowImageActivity.class.getName());  super.onRestart();  NBSAppInstrumentation.activityRestartEndIns(); }

    @Override public void onResume() {  NBSAppInstrumentation.activityResumeBeginIns(ShowImageActivity.class.getName());  super.onResume();  NBSAppInstrumentation.activityResumeEndIns(); }

    @Override public void onStart() {  NBSApplicationStateMonitor.getInstance().activityStarted(ShowImageActivity.class.getName());   super.onStart();  NBSAppInstrumentation.activityStartEndIns(); }

    @Override public void onStop() {  NBSApplicationStateMonitor.getInstance().activityStopped(ShowImageActivity.class.getName());   super.onStop(); }
	
}
