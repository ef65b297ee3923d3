/*
 * Screen for renaming a group chat: it shows the current name from the intent, keeps confirm
 * disabled until the text has at least two characters, and sends the trimmed name through GroupOp.
 * The rename callback reports through mHandler, so closing the loading dialog and showing toasts
 * run on the thread that created the handler. On success the name is saved through MessageManager,
 * returned as the activity result and passed to ChatManager.sendGroupEvent. The back button and
 * the back key finish with RESULT_CANCELED.
 */
package com.bramero.vwechat.ui.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

@NBSInstrumented
public class ChangeGroupNameActivity extends BaseActivity {
	private EditText nameEditText;
	private TextView confirmText;
	/**
	 * Group id string from the intent; it is parsed to a long for the rename and used as a string
	 * for the local update and the group event.
	 */
	private String taskId;
	MessageManager messageManager;
	/**
	 * The activity itself, kept as a context for the callbacks and the handler.
	 */
	Context ctx = this;

	/**
	 * Enables confirm only when the field has two or more characters: "a" disables it, "ab"
	 * enables it. The length here counts spaces, while submit trims them.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (nameEditText.getText().toString().length() < 2) {
				disableConfirm();
			} else {
				enableConfirm();
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};
	LoadingDialog loadingDialog;
	/**
	 * what 1 closes the loading dialog if it is showing; what 2 shows msg.obj as a short toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
					loadingDialog.dismiss();
				}
				break;
			case 2:
				String str = "" + msg.obj;
				Toast.makeText(ctx, str, //
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ChangeGroupNameActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_group_name);
		TextView title = (TextView) findViewById(R.id.a_topbar_title_text);
		title.setText("群聊名称");
		confirmText = (TextView) findViewById(R.id.ll_upadte_tv);
		Intent it = getIntent();
		taskId = it.getStringExtra("taskId");
		messageManager = MessageManager.getInstance(this);
		nameEditText = (EditText) findViewById(R.id.groupNameEditText);
		String name = getIntent().getStringExtra("groupName");
		// The watcher is added before setText, and the initial name is checked again once the
		// click listener is attached, so it decides whether confirm is enabled.
		nameEditText.addTextChangedListener(textWatcher);
		nameEditText.setText(name);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Hides the soft keyboard, then returns RESULT_CANCELED with an empty intent and
				// plays the same exit animation as a successful save.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0); // 隐藏键盘
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0); // 隐藏键盘
				submitGroupName();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// setOnClickListener marks the view clickable again, which would undo a disable done by
		// the watcher during setText.
		if (nameEditText.getText().toString().length() < 2) {
			disableConfirm();
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Rejects a blank trimmed name with a toast; otherwise it shows a non-cancelable loading
	 * dialog and calls renameGroup with the group id, the member id and the trimmed name.
	 */
	private void submitGroupName() {
		// 提交修改群聊名称
		final String groupName = nameEditText.getText().toString().trim();
		if (groupName == null || "".equals(groupName.trim())) {
			Toast.makeText(ChangeGroupNameActivity.this, "群聊名称不能为空", //
					Toast.LENGTH_SHORT).show();
			return;
		}
		loadingDialog = new LoadingDialog(ChangeGroupNameActivity.this, R.style.dialogNeed, "正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		// new Long parses the string; a missing or non-numeric taskId throws NumberFormatException
		// here, after the dialog is already shown.
		long currentGroupId = new Long(taskId);
		GroupOp.getInstance(ctx).renameGroup(currentGroupId, LoginUtil.getMemberID(ctx), groupName,
				new GroupOp.ResultCallback() {
			@Override
			public void onSuccess(String msg, long l) {
				mHandler.sendEmptyMessage(1);
				saveAndFinish();
				ChatManager chatManager = new ChatManager(ctx);
				chatManager.sendGroupEvent(2, 0, "" + taskId, LoginUtil.getMemberID(ctx), "" + l,
						LoginUtil.getMemberID(ctx), groupName);
			}

			@Override
			public void onError(int status, String message) {
				mHandler.sendEmptyMessage(1);
				Message msg = new Message();
				msg.what = 2;
				if (status == 1) {
					msg.obj = "网络连接错误！";
				} else if (status == 2) {
					msg.obj = "请求超时！";
				} else {
					msg.obj = "修改群聊名称失败";
				}
				mHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * Makes confirm unclickable and changes the label colour to show it is unavailable.
	 */
	private void disableConfirm() {
		findViewById(R.id.ok).setClickable(false);
		confirmText.setTextColor(getResources().getColor(R.color.color_bad6ef));
	}

	private void enableConfirm() {
		findViewById(R.id.ok).setClickable(true);
		confirmText.setTextColor(getResources().getColor(R.color.color_white));
	}

	/**
	 * Re-reads and trims the field, updates the stored group name for this group and member, and
	 * returns the name under the groupName extra with RESULT_OK.
	 */
	private void saveAndFinish() {
		String newgroupName = nameEditText.getText().toString().trim();
		messageManager.updateGroupName(newgroupName, taskId, LoginUtil.getMemberID(ChangeGroupNameActivity.this));
		Intent data = new Intent();
		data.putExtra("groupName", newgroupName);
		setResult(Activity.RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}

		return false;
	}

	@Override
	public void onStart() {
		// These lifecycle overrides only wrap the superclass calls with instrumentation-agent
		// calls.
		NBSApplicationStateMonitor.getInstance().activityStarted(ChangeGroupNameActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ChangeGroupNameActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ChangeGroupNameActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ChangeGroupNameActivity.class.getName());
		super.onStop();
	}

}
