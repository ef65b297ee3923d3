/*
 * Previews one picked image before sending it and returns it to the caller. initView reads the
 * image path from the "theThumbnail" extra, shows the image sized from the screen dimensions, and
 * writes a compressed copy whose bytes are also read into memory. Send returns the original path,
 * the compressed path and those bytes with RESULT_OK. The edit button and the back key instead
 * delete both files and close without setting a result. onCreate must fill screenWidth and
 * screenHeight before calling initView, because the view size is computed from them.
 */
package com.bramero.vwechat.ui.im.operate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;

import java.io.File;

/**
 * 查看图片和发送图片
 */
@SuppressLint("NewApi")
@NBSInstrumented
public class IMShowImageSendActivity extends BaseActivity {
	
	private ImageView imageView;
	TextView sendButton;
	private LinearLayout editButton;
	
	/**
	 * Display size in pixels, set in onCreate before initView reads it. Both values stay 0 until
	 * then.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	boolean isChoice;
	
	/**
	 * Path of the picked image. The file is deleted when the user edits or backs out.
	 */
	String thumbnailPath = "";
	/**
	 * Path returned by compressThumbnail; it stays empty until initView runs.
	 */
	String compressedPath = "";
	/**
	 * Bytes of the compressed file. The array stays empty when that file does not exist.
	 */
	byte[] thumbnailBytes = new byte[0];
	Bitmap bitmap = null;
	String currentNum = "";

	private void initView() {
		Intent intent = getIntent();
		thumbnailPath = intent.getStringExtra("theThumbnail");
		currentNum = intent.getStringExtra("currentNum");
		isChoice = intent.getBooleanExtra("isChoice", false);

		imageView = (ImageView) findViewById(R.id.iv_image);
		sendButton = (TextView) findViewById(R.id.video_recorder_send);
		editButton = (LinearLayout) findViewById(R.id.btn_edit);
		
		// An empty path closes the screen before any image or file work is done.
		if (thumbnailPath.equals("")) {
			finish();
			return;
		} 
		
		bitmap = ImageUtils.getBitmap(thumbnailPath, Constant.ImageValue.defaultValue());
		imageView.setImageBitmap(bitmap);
		// Leaves a 40 pixel horizontal and an 80 pixel vertical margin. For example, a 1080 by
		// 1920 screen gives a 1040 by 1840 view.
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - 40, screenHeight - 80));
		
		// 320 and 10 * 1024L (10240) are passed to compressThumbnail, and only the path it returns
		// is used here.
		compressedPath = ThumbnailUtils.compressThumbnail(thumbnailPath, 320, 10 * 1024L);
		File file = new File(compressedPath);
		if (file.exists()) {
			thumbnailBytes = FileUtils.readFileToBytes(file);
		}
		
		// Edit discards the selection: both files are deleted before the screen closes, and no
		// result is set.
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				File deleteFile1 = new File(thumbnailPath);
				File deleteFile2 = new File(compressedPath);
				if (deleteFile1.exists()) {
					deleteFile1.delete();
				}
				if (deleteFile2.exists()) {
					deleteFile2.delete();
				} 
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The three extras carry the same image in three forms: the original path, the
				// compressed bytes and the compressed path.
				Intent intent = new Intent();
				intent.putExtra("theThumbnail", thumbnailPath);
				intent.putExtra("theTemps", thumbnailBytes);
				intent.putExtra("theTemp", compressedPath);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(IMShowImageSendActivity.class.getName()); 
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_show_image_send);
		// Above Gingerbread the thread policy is relaxed to permit all, so the compression and
		// file reads in initView can run on the main thread without StrictMode penalties.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the edit button by deleting both files and closing; other keys return
		// false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			File deleteFile1 = new File(thumbnailPath);
			File deleteFile2 = new File(compressedPath);
			if (deleteFile1.exists()) {
				deleteFile1.delete();
			}
			if (deleteFile2.exists()) {
				deleteFile2.delete();
			} 
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}

		return false;
	}

    @Override public void onRestart() {  NBSAppInstrumentation.activityRestartBeginIns(IMShowImageSendActivity.class.getName());  super.onRestart();  NBSAppInstrumentation.activityRestartEndIns(); }

    @Override public void onResume() {  NBSAppInstrumentation.activityResumeBeginIns(IMShowImageSendActivity.class.getName());  super.onResume();  NBSAppInstrumentation.activityResumeEndIns(); }

    @Override public void onStart() {  NBSApplicationStateMonitor.getInstance().activityStarted(IMShowImageSendActivity.class.getName());   super.onStart();  NBSAppInstrumentation.activityStartEndIns(); }

    @Override public void onStop() {  NBSApplicationStateMonitor.getInstance().activityStopped(IMShowImageSendActivity.class.getName());   super.onStop(); }
	
}
