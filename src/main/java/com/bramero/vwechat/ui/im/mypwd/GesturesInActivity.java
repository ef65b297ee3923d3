/*
 * Lock screen that asks for the user's gesture pattern before returning them to the app. onCreate
 * finishes the screen if LoginUtil reports no pattern for the current getLN value, then looks up
 * the views, attaches listeners and shows the user's head image. A correct pattern clears the
 * application's auto flag and closes the lock. Each wrong pattern counts down remainingTries and
 * shows a shaking warning; once the tries are used up, a non-cancelable dialog forces
 * resetAndLogout. The forget link offers the same reset, and switch user logs out without touching
 * the stored pattern. Back goes to the home screen instead of closing the lock.
 */
package com.bramero.vwechat.ui.im.mypwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.view.UserHeadUtil;

/**
 * 验证手势密码
 */
@NBSInstrumented
public class GesturesInActivity extends Activity {
	private LocusPassCustom locusPassView;
	private TextView tipText;
	private ImageView headImage;
	private TextView forgetText;
	private TextView switchUserText;
	ACache cache;
	private boolean verifying = true;
	/**
	 * Trace of the check below: four failures take the count 5→4→3→2→1, and each shows how many
	 * tries remain. On the fifth failure the count is 1, which fails the >= 2 test and opens the
	 * lock-out dialog, matching its "5 times" message.
	 */
	int remainingTries = 5; // 剩余尝试次数

	void resetView() {
		showHeadImage();
		tipText.setText("");
	}

	public void showHeadImage() {
		UserHeadUtil.loadUserHead(headImage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(GesturesInActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword_second);
		// 初始化cache缓存工具类
		cache = ACache.get(this);
		// finish() only schedules the close, so initView, initListeners and resetView still run
		// for the rest of this call.
		if (LoginUtil.isPasswordEmpty(LoginUtil.getLN(
				this))) {
			finish();
		}
		initView();
		initListeners();
		resetView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means holding Back launches the home screen only once. Sending
		// the user home with NEW_TASK puts the app in the background and leaves this lock screen
		// in place instead of finishing it. Other keys return false, so they are not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		// On every pause the application's needBack flag is set, and a set goBack flag is cleared.
		VWeChatApplication.getInstance().setNeedBack(true);
		if (VWeChatApplication.getInstance().isGoBack()) {
			VWeChatApplication.getInstance().setGoBack(false);
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(GesturesInActivity.class.getName());
		// Because onPause clears goBack, this heartbeat and "24" log request run only if goBack is
		// set again somewhere between the pause and this restart.
		if (VWeChatApplication.getInstance().isGoBack()) {
			ChatUtil.getInstance(GesturesInActivity.this).sendHeartBeat(true, 0);
			CommonReq.getInstance(getApplication()).reqLogIntf("24");
		}
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	/** 是否位于前台 **/
	public static boolean isForeground = false;

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(GesturesInActivity.class.getName());
		super.onResume();
		// isForeground is true from onResume until onStop, so it stays true while the screen is
		// paused but still visible.
		isForeground = true;
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(GesturesInActivity.class.getName());
		super.onStop();
		isForeground = false;
	}

	void initListeners() {
		locusPassView.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {

			@Override
			public void onComplete(String password) {
				if (verifying) {
					if (locusPassView.checkPassword(
							LoginUtil.getLN(), password)) {
						// 校验成功
						locusPassView.clearPassword();
						verifying = false;
						// The application's auto flag is cleared before the lock closes. verifying
						// is already false, so further drawings are ignored while finish()
						// completes.
						VWeChatApplication.getInstance().setAuto(false);
						finish();

					} else {
						// The drawing is cleared after 500 ms on every failure, including the one
						// that opens the lock-out dialog.
						locusPassView.clearPasswordDelayed(500);
						// 检查次数,关闭相应的手势解锁
						if (remainingTries >= 2) {
							remainingTries--;
							tipText.setVisibility(View.VISIBLE);
							Animation shacke = AnimationUtils.loadAnimation(
									GesturesInActivity.this, R.anim.shake);
							tipText.setText("密码错误,还可以再输入"
									+ remainingTries + "次");
							tipText.startAnimation(shacke);
						} else {
							// The dialog is built through AlertDialog.Builder's chain. Because it
							// cannot be cancelled, its only button always calls resetAndLogout.
							MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
									GesturesInActivity.this);
							((AlertDialog.Builder) builder).setMessage("你已连续5次输错手势，手势解锁已关闭，请重新登录。")
									.setCancelable(false)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													resetAndLogout();
												}
											});
							builder.create().show();
						}
					}
				}
			}
		});

		forgetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click handler is wrapped in an onClickEventEnter/onClickEventExit pair so
				// the instrumentation records the whole handler.
				NBSActionInstrumentation.onClickEventEnter(v, this);
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
						GesturesInActivity.this);
				((AlertDialog.Builder) builder).setMessage("忘记手势密码，需重新登录。")
						.setCancelable(false)
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// The button labelled cancel only closes the dialog.
										// Logging out is attached to the other button, whose label
										// means log in again.
										dialog.cancel();
										dialog.dismiss();
									}
								})
						.setNegativeButton("重新登录",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										resetAndLogout();
									}
								});
				builder.create().show();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		switchUserText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Here the user is logged out and LoginActivity is opened with changeuser set to
				// true, but unlike resetAndLogout the stored pattern is left unchanged.
				sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
				LoginUtil.logout("no");
				Intent intent = new Intent(GesturesInActivity.this,
						LoginActivity.class);
				intent.putExtra("changeuser", true);
				GesturesInActivity.this.startActivity(intent);
				ActivityManager.finishAllActivities();
				GesturesInActivity.this.finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	void initView() {
		locusPassView = (LocusPassCustom) findViewById(R.id.mLocusPassWordView);
		locusPassView.setSettingMode(false);
		tipText = (TextView) findViewById(R.id.tv_desinfo);
		headImage = (ImageView) findViewById(R.id.iv_touxiang);
		forgetText = (TextView) findViewById(R.id.tv_function1);
		switchUserText = (TextView) findViewById(R.id.tv_function2);
	}

	/**
	 * Replaces the stored pattern for the current getLN value with an empty string, notifies the
	 * chat service through a broadcast and logs out. The login screen is started before every
	 * activity tracked by ActivityManager is finished and this one closes.
	 */
	void resetAndLogout() {
		LoginUtil.resetPassWord(
				LoginUtil.getLN(this), "");
		sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
		LoginUtil.logout("no");
		startActivity(new Intent(GesturesInActivity.this, LoginActivity.class));
		ActivityManager.finishAllActivities();
		finish();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(GesturesInActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
}
