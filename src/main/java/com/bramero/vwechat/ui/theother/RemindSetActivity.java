/*
 * Shows message reminder settings: a master switch with voice, shake and pop-screen switches under
 * it, plus a row showing the current notification sound. Each switch is persisted as "true" or
 * "false" in the ACache under keys prefixed with LoginUtil.getLN(). onCreate runs initData, then
 * initView, then assigns the cache and calls initRemindState. initView needs the bean and DAO from
 * initData, and initRemindState needs the cache. The sound row opens ChooseSoundActivity with
 * request code 3, and onActivityResult re-reads the application-wide bean to refresh the label.
 * Another row opens NoTroubleActivity. EmailRefreshTask is a runnable that re-runs the mail
 * refresh chain unless email reminders are stored as off.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWTUtils;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.model.EmailStoreModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.setting.IMDao;

@NBSInstrumented
@SuppressWarnings("deprecation")
public class RemindSetActivity extends BaseActivity implements View.OnClickListener {

	private TextView soundNameText;
	private IMDao imDao;
	/**
	 * The application-wide reminder bean that holds the ring value. It is fetched again in
	 * onActivityResult because the sound chooser may have changed it.
	 */
	NewsInRemindBean newsInRemindBean;
	private WeixinService weixinService;
	private LinearLayout voiceLayout;
	private LinearLayout shakeLayout;
	private LinearLayout popscreenLayout;
	private LinearLayout soundLayout;
	public ACache cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(RemindSetActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_remind);
		// This order matters: initView dereferences newsInRemindBean and imDao from initData, and
		// initRemindState reads cache.
		initData();
		initView();
		cache = ACache.get(this);
		initRemindState();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	/**
	 * Defaults differ by switch when nothing is stored. The master switch is on when its key is
	 * null, voice and shake are on when their key is empty, and pop-screen is off when empty. Each
	 * listener is attached only after the stored state is applied, so restoring the state never
	 * writes back to the cache.
	 */
	private void initRemindState() {
		CheckBox remindAllCheck = (CheckBox) findViewById(R.id.checkBox1);
		CheckBox voiceCheck = (CheckBox) findViewById(R.id.checkBox2);
		CheckBox shakeCheck = (CheckBox) findViewById(R.id.checkBox3);
		CheckBox popscreenCheck = (CheckBox) findViewById(R.id.checkBox5);
		// Deletes the fixed key "userName_REMIND_ALL" before the per-login key is read. This call
		// does not use the getLN() prefix.
		cache.remove("userName_REMIND_ALL");
		String remindAll = cache.getAsString(LoginUtil.getLN() + "_REMIND_ALL");
		// Only null is checked here, so a stored empty string reaches equals("true"), fails, and
		// leaves the master switch off with the sub-rows hidden.
		if(remindAll!=null) {
			if (remindAll.equals("true")) {
				remindAllCheck.setChecked(true);
				voiceLayout.setVisibility(View.VISIBLE);
				shakeLayout.setVisibility(View.VISIBLE);
				popscreenLayout.setVisibility(View.VISIBLE);
			} else {
				remindAllCheck.setChecked(false);
				voiceLayout.setVisibility(View.GONE);
				shakeLayout.setVisibility(View.GONE);
				popscreenLayout.setVisibility(View.GONE);
			}
		}else{
			remindAllCheck.setChecked(true);
			voiceLayout.setVisibility(View.VISIBLE);
			shakeLayout.setVisibility(View.VISIBLE);
			popscreenLayout.setVisibility(View.VISIBLE);
		}
		remindAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the master switch off hides the three sub-rows with GONE but leaves
				// their stored values untouched, so they reappear unchanged when it is turned back
				// on.
				if (isChecked) {
					cache.put(LoginUtil.getLN() + "_REMIND_ALL","true");
					voiceLayout.setVisibility(View.VISIBLE);
					shakeLayout.setVisibility(View.VISIBLE);
					popscreenLayout.setVisibility(View.VISIBLE);
				} else {
					cache.put(LoginUtil.getLN() + "_REMIND_ALL","false");
					voiceLayout.setVisibility(View.GONE);
					shakeLayout.setVisibility(View.GONE);
					popscreenLayout.setVisibility(View.GONE);
				}
			}
		});
		String popscreenRemind = cache.getAsString(LoginUtil.getLN() + "_POPSCREEN_REMIND");
		if (!TextUtils.isEmpty(popscreenRemind)) {
			if (popscreenRemind.equals("true")) {
				popscreenCheck.setChecked(true);
			} else {
				popscreenCheck.setChecked(false);
			}
		} else {
			popscreenCheck.setChecked(false);
		}
		popscreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cache.put(LoginUtil.getLN() + "_POPSCREEN_REMIND", "true");
				} else {
					cache.put(LoginUtil.getLN() + "_POPSCREEN_REMIND", "false");
				}
			}
		});
		String voiceRemind = cache.getAsString(LoginUtil.getLN() + "_VOICE_REMIND");
		if (!TextUtils.isEmpty(voiceRemind)) {
			if (voiceRemind.equals("true")) {
				voiceCheck.setChecked(true);
			} else {
				voiceCheck.setChecked(false);
			}
		} else {
			voiceCheck.setChecked(true);
		}
		voiceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cache.put(LoginUtil.getLN() + "_VOICE_REMIND", "true");
				} else {
					cache.put(LoginUtil.getLN() + "_VOICE_REMIND", "false");
				}
			}
		});
		String shakeRemind = cache.getAsString(LoginUtil.getLN() + "_SHAKE_REMIND");
		if (!TextUtils.isEmpty(shakeRemind)) {
			if (shakeRemind.equals("true")) {
				shakeCheck.setChecked(true);
			} else {
				shakeCheck.setChecked(false);
			}
		} else {
			shakeCheck.setChecked(true);
		}
		shakeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cache.put(LoginUtil.getLN() + "_SHAKE_REMIND", "true");
				} else {
					cache.put(LoginUtil.getLN() + "_SHAKE_REMIND", "false");
				}
			}
		});
	}
	/**
	 * When the bean exists but its ring is empty, it is set to Constant.SOUND_DEFAULT and saved
	 * through IMDao before the view shows it.
	 */
	private void initData() {
		imDao = IMDao.getInstance();
		newsInRemindBean = VWeChatApplication.getInstance().getNewsInRemindBean();
		weixinService = new WeixinService();
		if (newsInRemindBean != null && VWTUtils.isEmpty(newsInRemindBean.getRing())) {
			newsInRemindBean.setRing(Constant.SOUND_DEFAULT);
			imDao.saveNewsInRemind(newsInRemindBean);
		}
	}

	private void initView() {
		soundNameText = (TextView) findViewById(R.id.tv_sound_name);
		voiceLayout = (LinearLayout) findViewById(R.id.more_set_voice_remind);
		shakeLayout = (LinearLayout) findViewById(R.id.more_set_shake_remind);
		popscreenLayout = (LinearLayout) findViewById(R.id.more_set_popscreen_remind);
		soundLayout = (LinearLayout) findViewById(R.id.ll_sound);
		soundLayout.setOnClickListener(this);
		findViewById(R.id.more_back_btn).setOnClickListener(this);
		findViewById(R.id.more_set_msg_disturb).setOnClickListener(this);
		// The same default is applied again here before the label is filled. The label shows the
		// name that VWTUtils.getSoundName derives from the ring value.
		if (VWTUtils.isEmpty(newsInRemindBean.getRing())) {
			newsInRemindBean.setRing(Constant.SOUND_DEFAULT);
			imDao.saveNewsInRemind(newsInRemindBean);

		}
		soundNameText.setText(VWTUtils.getSoundName(newsInRemindBean.getRing()));
	}

	/**
	 * Request code 3 pairs with the sound row's startActivityForResult in onClick. The result code
	 * and intent data are not inspected. Instead, the updated ring is read from the shared bean.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		newsInRemindBean = VWeChatApplication.getInstance().getNewsInRemindBean();
		if (requestCode == 3) {
			if (VWTUtils.isEmpty(newsInRemindBean.getRing())) {
				newsInRemindBean.setRing(Constant.SOUND_DEFAULT);
				imDao.saveNewsInRemind(newsInRemindBean);
			}
			soundNameText.setText(VWTUtils.getSoundName(newsInRemindBean.getRing()));
		}

	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		int id = view.getId();
		// This intent is used only by the sound case. The do-not-disturb case builds its own
		// intent.
		Intent intent = new Intent();
		switch (id) {
			case R.id.ll_sound:
				intent.setClass(RemindSetActivity.this, ChooseSoundActivity.class);
				startActivityForResult(intent, 3);
				break;
			case R.id.more_set_msg_disturb:
				startActivity(new Intent(RemindSetActivity.this, NoTroubleActivity.class));
				break;
			case R.id.more_back_btn:
				finish();
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * A first back press (repeat count 0) finishes the activity. It returns false for every key,
	 * so the event is reported as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * These lifecycle overrides only wrap the super call with the instrumentation begin and end
	 * hooks.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(RemindSetActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(RemindSetActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(RemindSetActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(RemindSetActivity.class.getName());
		super.onStop();
	}

	/**
	 * Reads the activity's cache through the activity field, so that field must point at a created
	 * activity before run is called. Only the exact string "false" stops the refresh, while a
	 * missing key or any other value lets it go ahead. It then refreshes the email store and its
	 * notifications. For a logged-in mail account it also queries the email list, starts receiving
	 * mail and starts the regular loop service.
	 */
	static class EmailRefreshTask implements Runnable {
		RemindSetActivity activity;
		@Override
		public void run() {
			String emailRemind = activity.cache.getAsString(LoginUtil.getLN()+"_EMAIL_REMIND");
			activity.cache.getAsString(LoginUtil.getLN()+"_EMAIL_REMIND_TIME");
			if("false".equals(emailRemind))
				return;
			EmailStoreModel.getInstance().refresh();
			EmailNotifyUtilModel.getInstance().refreshNotify();
			// The list query, mail receiving and the loop service all run only after a mail login.
			// The store and notify refreshes above run regardless.
			if (MailConfigModel.isLoggedIn()) {
				DatabaseService.getInstance().queryEmailList(MailConfigModel.getUserName(), null);
				MailReceiverService.getInstance().receive();
				RegularlyLoopService.start();
			}
		}
	}
}
