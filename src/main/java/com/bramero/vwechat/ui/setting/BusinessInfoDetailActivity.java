/*
 * Shows one BusinessInfo record on its own screen: title, content, time and an optional image.
 * onCreate copies the record from the intent's businessInfo extra into fields, finds the views,
 * wires the title-bar back button and then fills the views, in that order. The back key and every
 * resume send a refresh broadcast, while the title-bar button only finishes.
 */
package com.bramero.vwechat.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.BusinessInfo;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.ImageLoaderUtil;
import com.rennodor.utils.StringUtils;

@NBSInstrumented
public class BusinessInfoDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout backButton;
	LinearLayout rightButton;

	public TextView titleText;

	public TextView titleTextView;
	public TextView contentTextView;
	public TextView timeTextView;
	public ImageView imageView;

	/**
	 * 标题
	 */
	public String title;
	/**
	 * 图片地址
	 */
	public String imageUrl;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * 时间
	 */
	public String time;

	int screenWidth = 480;
	Bitmap bitmap = null;

	/**
	 * Needs readIntentExtras and initView to have run first. With an image URL the placeholder
	 * drawable is shown, then the image loader fills the view from the URL built by URLConnect;
	 * without one the image view is hidden.
	 */
	private void populateViews() {
		titleTextView.setText(title);
		contentTextView.setText(content);
		timeTextView.setText(time);
		if (!"".equals(StringUtils.defaultIfEmpty(imageUrl))) {
			imageView.setImageResource(R.drawable.picture_of_a_landscape);
			ImageLoaderUtil.displayImage(URLConnect.createNewFileUrl(imageUrl),
					imageView);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	private void readIntentExtras() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// A missing extra or a missing record leaves all four fields null.
			BusinessInfo businessInfo = (BusinessInfo) intent
					.getSerializableExtra("businessInfo");
			if (businessInfo != null) {
				content = businessInfo.getContent();
				// The image URL comes from the record's reserve2 field.
				imageUrl = businessInfo.getReserve2();
				time = businessInfo.getTime();
				title = businessInfo.getTitle();
			}

		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	private void initView() {
		// id的获取
		backButton = (LinearLayout) this.findViewById(R.id.a_topbar_left_btn);
		// The right title-bar button is hidden on this screen.
		rightButton = (LinearLayout) this
				.findViewById(R.id.a_topbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		titleText = (TextView) this.findViewById(R.id.a_topbar_title_text);
		titleText.setText("业务信息详情");
		titleTextView = (TextView) this.findViewById(R.id.titleTextView);
		contentTextView = (TextView) this.findViewById(R.id.contentTextView);
		timeTextView = (TextView) this.findViewById(R.id.timeTextView);
		imageView = (ImageView) this.findViewById(R.id.imageImageView);
	}

	/**
	 * Sends the same V2 broadcast with type 13 as the list screen, without its read-marking or its
	 * other two broadcasts.
	 */
	void sendRefreshBroadcast() {
		Intent cat2Intent = new Intent("com.bramero.vwechat.V2");
		cat2Intent.putExtra("type", 13);
		sendBroadcast(cat2Intent);

	}

	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			// Unlike the back key, the title-bar button finishes without broadcasting.
			finish();
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(BusinessInfoDetailActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessinfo_image_detail);
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; // 屏幕宽度（像素）
		// Order matters: the fields must be read and the views found before populateViews uses
		// them.
		this.readIntentExtras();
		this.initView();
		this.bindListeners();
		this.populateViews();

		NBSAppInstrumentation.activityCreateEndIns();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key broadcasts before finishing; every other key returns false unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendRefreshBroadcast();
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(BusinessInfoDetailActivity.class.getName());
		// Broadcasts on every resume, including the first one after onCreate.
		sendRefreshBroadcast();
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation
				.activityRestartBeginIns(BusinessInfoDetailActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				BusinessInfoDetailActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation
				.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				BusinessInfoDetailActivity.class.getName());
		super.onStop();
	}

}
