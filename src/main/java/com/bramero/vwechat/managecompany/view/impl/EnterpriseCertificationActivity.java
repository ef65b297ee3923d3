/*
 * Drives a two-step enterprise certification screen whose state lives only in the visibility of
 * two "done" markers. Clicks on step one, step two and submit are forwarded to a presenter as
 * onPageStop, onPageResume and onPageStart respectively, and activity results are passed on to it
 * as well. The presenter reports progress by calling resetForm, which reveals the step-one marker,
 * and submitCertification, which reveals the step-two marker. isAgreementChecked and
 * isLicenseChecked read those markers back. Every UI-changing callback posts to the UI thread, so
 * the presenter may call them from another thread.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.presenter.IEnterpriseCertificationPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.EnterpriseCertificationPresenter;
import com.bramero.vwechat.managecompany.view.IEnterpriseCertificationView;
import com.bramero.vwechat.ui.BaseActivity;

@NBSInstrumented
public class EnterpriseCertificationActivity extends BaseActivity implements
		IEnterpriseCertificationView, View.OnClickListener {

	private IEnterpriseCertificationPresenter presenter;

	/**
	 * Starts the screen with no extras and expects no result.
	 */
	public static void start(Activity context) {
		Intent intent = new Intent(context, EnterpriseCertificationActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(EnterpriseCertificationActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_certification);
		((TextView) findViewById(R.id.a_topbar_title_text))
				.setText(R.string.enterprise_certification);
		findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);

		findViewById(R.id.step1).setOnClickListener(this);
		findViewById(R.id.step2).setOnClickListener(this);

		findViewById(R.id.submit).setOnClickListener(this);

		presenter = new EnterpriseCertificationPresenter(this, this);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.a_topbar_left_btn:
			onBackPressed();
			break;

		case R.id.step1:
			presenter.onPageStop();
			break;

		case R.id.step2:
			presenter.onPageResume();
			break;		

		case R.id.submit:
			presenter.onPageStart();
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void startLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showLoadingDialog();
			}
		});
	}

	@Override
	public void stopLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissLoadingDialog();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void resetForm() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.step1_done).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void Toast(final CharSequence message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(message);
			}
		});
	}

	@Override
	public void submitCertification() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.step2_done).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * isShown is true only while the marker and all its ancestors are visible and attached to a
	 * window, so this also reads false if a containing layout is hidden.
	 */
	@Override
	public boolean isAgreementChecked() {
		return findViewById(R.id.step1_done).isShown();
	}

	/**
	 * Same rule for the step-two marker, which within this class only submitCertification makes
	 * visible.
	 */
	@Override
	public boolean isLicenseChecked() {
		return findViewById(R.id.step2_done).isShown();
	}

	@Override
	public void disableClick() {
		// Only the submit button's label is replaced, with a fixed string.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((Button) findViewById(R.id.submit)).setText("已提交");
			}
		});
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(EnterpriseCertificationActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(EnterpriseCertificationActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(EnterpriseCertificationActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(EnterpriseCertificationActivity.class.getName());
		super.onStop();
	}
}
