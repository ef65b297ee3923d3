/*
 * Lets the signed-in user set or change a password that must be typed twice and confirmed with a
 * verification code. onCreate reads the countdown length, then initData binds the two password
 * fields and the cache before initView attaches watchers and listeners, so those two calls must
 * keep that order. Tapping the get-code text validates the form and starts GetCodeTask with the
 * shared handler, which either starts the TimeCount countdown or re-enables the button, depending
 * on the reply. Tapping submit validates again, checks that a code was typed, and runs
 * RevisePwTask. That task posts the request off the main thread and, on a success code, updates
 * the cache and closes the screen.
 */
package com.bramero.vwechat.ui.theother;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.password.GetCodeTask;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PwdCheckUtil;
import com.rennodor.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 15-character limit is enforced while typing by the two text watchers, while the 8-character
 * minimum, the no-space rule and the letter-plus-digit rule are checked only on a tap, by
 * validatePasswordForm.
 */
@NBSInstrumented// 修改密码要求：1、密码最长15位；2、密码必须是包含字母+数字的，最短8位；3、确认密码长度不能大于15位
public class RevisePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleTv;
	private EditText newPwdEt;// 新密码输入框
	private EditText confirmPwdEt;// 确认新密码输入框
	private TextView submitTv;
	/**
	 * Cached string stored under the login name plus "_PwdIsNull". Only the exact value "true"
	 * switches the title to the initial-setting text, and a successful change writes "false".
	 */
	private String pwdIsNull;
	private ACache cache;
	private EditText codeEt;
	private TextView getCodeTv;
	private TimeCount timer;// 计时器
	/**
	 * Countdown length in seconds, parsed from a string resource in onCreate. TimeCount is built
	 * with activeCount * 1000 milliseconds.
	 */
	private int activeCount;
	private String lengthTip = "密码不能大于15位";
	/**
	 * One Toast shared by both length watchers. It is created on the first overflow and afterwards
	 * only given new text, so repeated overflows reuse it instead of queuing a new toast each
	 * time.
	 */
	private Toast toast;
	private LoadingDialog mLoadingDialog;

	/**
	 * Created while the activity is constructed, so it runs messages on the UI thread and may
	 * touch views; it is handed to GetCodeTask. msg.obj is cast to String, so any message sent
	 * here must carry a String or null.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String ret = (String) msg.obj;
			switch (msg.what) {
			// When the reply is "0", the button is left disabled here and TimeCount turns it back
			// on when the countdown ends.
			case 1:
				if ("0".equals(ret)) {// 验证码已发送，开始倒计时
					timer = new TimeCount(activeCount * 1000, 1000);// 构造CountDownTimer对象
					timer.start();
				}
				break;
			// Shows the reply text itself as the message and lets the user request a code again.
			case 2:
				buiderShow(ret);
				getCodeTv.setEnabled(true);
				break;
			default:
				buiderShow("获取验证码失败");
				getCodeTv.setEnabled(true);
				break;
			}
		};
	};

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// countDownTimer的参数是总的时长，以及计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button so a new code can be requested.
			getCodeTv.setEnabled(true);
			getCodeTv.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 42500 ms left shows "(42s)". Disabling the button on
			// every tick keeps it off for the whole countdown.
			getCodeTv.setText("(" + millisUntilFinished / 1000 + "s)");
			getCodeTv.setEnabled(false);
		}
	}

	/**
	 * Must run before initView. It assigns the password fields that initView attaches watchers to,
	 * and it loads pwdIsNull, which initView reads to pick the title.
	 */
	private void initData() {
		newPwdEt = (EditText) findViewById(R.id.new_pw_et);
		confirmPwdEt = (EditText) findViewById(R.id.confirm_pw_et);
		cache = ACache.get(this);
		mLoadingDialog = new LoadingDialog(RevisePasswordActivity.this,
				R.style.dialogNeed, "正在努力加载.....");// 加载圈
		// The key is per user: the login name followed by "_PwdIsNull". This is the same key
		// RevisePwTask sets to "false" after a successful change.
		pwdIsNull = cache.getAsString(LoginUtil
				.getLN(RevisePasswordActivity.this) + "_PwdIsNull");
	}

	private void initView() {
		submitTv = (TextView) findViewById(R.id.submit_tv);
		getCodeTv = (TextView) findViewById(R.id.getcode_tv);
		codeEt = (EditText) findViewById(R.id.getcode_et);
		submitTv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		findViewById(R.id.back_btn).setOnClickListener(this);
		newPwdEt.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private int maxLength = 15;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removes one character just before the cursor when the text exceeds 15. Typing a
				// 16th character at the end puts the cursor at 16, so tempSelection is 15,
				// delete(15, 16) removes that character, and the cursor goes back to 15.
				selectionStart = newPwdEt.getSelectionStart();
				selectionEnd = newPwdEt.getSelectionEnd();
				if (s.length() > maxLength) {
					if (toast == null) {
						toast = Toast.makeText(getApplicationContext(),
								lengthTip, Toast.LENGTH_SHORT);
					} else {
						toast.setText(lengthTip);
					}
					toast.show();
					int tempSelection = selectionStart - 1;
					s.delete(tempSelection, selectionEnd);
					// setText fires this watcher again. Once the length is 15 or less, the check
					// above does nothing.
					newPwdEt.setText(s);
					newPwdEt.setSelection(tempSelection);// 设置光标在最后
				}
			}
		});
		confirmPwdEt.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private int maxLength = 15;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same trimming rule as the new-password watcher, and it shares the same toast and
				// length message.
				selectionStart = confirmPwdEt.getSelectionStart();
				selectionEnd = confirmPwdEt.getSelectionEnd();
				if (s.length() > maxLength) {
					if (toast == null) {
						toast = Toast.makeText(getApplicationContext(),
								lengthTip, Toast.LENGTH_SHORT);
					} else {
						toast.setText(lengthTip);
					}
					toast.show();
					int tempSelection = selectionStart - 1;
					s.delete(tempSelection, selectionEnd);
					confirmPwdEt.setText(s);
					confirmPwdEt.setSelection(tempSelection);// 设置光标在最后
				}
			}
		});
		if ("true".equals(pwdIsNull)) {// 初始密码
			titleTv.setText("密码设置");
		}
		getCodeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (!NetworkUtils.isConnected(RevisePasswordActivity.this)) {// 网络异常
					buiderShow("连接异常，请检查网络！");
					// Each return path pairs the tracing enter call with onClickEventExit, which
					// is why the offline branch calls it before returning.
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				if (validatePasswordForm()) { // 校验新密码信息,提交获取验证码请求
					// Disabled before the request so repeat taps cannot start a second
					// GetCodeTask. The handler or TimeCount turns it back on.
					getCodeTv.setEnabled(false);
					new GetCodeTask(RevisePasswordActivity.this, LoginUtil
							.getLN(RevisePasswordActivity.this), handler, "0")
							.execute("");
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	// 判断数据不能为空
	public boolean validateNotEmpty() {
		// Checks the new password before the confirmation, so only the first empty field gets a
		// toast. Returns true only when both fields are non-empty.
		if (newPwdEt.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (confirmPwdEt.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	// 密码校验：两次输入一致，最短8位，不含空格，必须包含字母和数字
	public boolean validatePasswordForm() {
		// Checks run in a fixed order and stop at the first failure, each with its own toast:
		// empty fields, mismatch, under 8 characters, a space, then PwdCheckUtil.isLetterDigit.
		// For example, "abcd 123" typed in both fields matches and is 8 long, so it fails at the
		// space check.
		if (!validateNotEmpty()) {
			return false;
		}
		String newPswalp = newPwdEt.getText().toString();
		String creditPswalp = confirmPwdEt.getText().toString();
		if (!creditPswalp.equals(newPswalp)) {
			Toast.makeText(this, "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
			return false;
		}
		if ((newPswalp.length() < 8)) {
			Toast.makeText(this, "密码不能小于8位", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (newPswalp.contains(" ")) {
			Toast.makeText(this, "密码不能包含空格", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!PwdCheckUtil.isLetterDigit(newPswalp)) {
			Toast.makeText(this, "密码必须包含数字和字母", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Back finishes the screen. Submit re-runs the full form check, then requires a code before
	 * showing the loading dialog and starting RevisePwTask.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.submit_tv:
			if (validatePasswordForm()) { // 校验新密码信息
				if (codeEt.getText().toString().length() != 0) {// 判断验证码
					mLoadingDialog.show();
					// The password is copied into newPwd on the UI thread because doInBackground
					// reads it from there. The form was just validated, so the field holds the
					// checked value.
					newPwd = newPwdEt.getText().toString();
					new RevisePwTask().execute();
				} else {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Set only in onClick right before RevisePwTask starts. It holds the plain new password, which
	 * doInBackground encodes.
	 */
	private String newPwd;

	/**
	 * Sends the change request off the main thread and handles the reply on it. onPostExecute
	 * dismisses the loading dialog shown in onClick before doing anything else.
	 */
	class RevisePwTask extends AsyncTask<Void, Integer, String> {
		private String token;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The token is the login name, member ID and current milliseconds joined by colons, as
			// in a:b:c. It is built on the UI thread, then passed through RSAUtil.getKeyValue in
			// doInBackground.
			this.token = LoginUtil.getLN(RevisePasswordActivity.this) + ":"
					+ LoginUtil.getMemberID(RevisePasswordActivity.this) + ":"
					+ System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Request fields are the login name as the phone number, the encoded new password, the
			// user ID, the processed token and the typed code. requestAES returns the raw response
			// text, which may be null or empty.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("telNum", LoginUtil.getLN(RevisePasswordActivity.this));
			map.put("newPwd", EyouthTools.encodePassword(newPwd));
			map.put("userId", LoginUtil.getMemberID(ctx));
			map.put("token", RSAUtil.getKeyValue(RevisePasswordActivity.this,
					token));
			map.put("code", codeEt.getText().toString());

			return HttpUtil.getInstance().requestAES(map, "6040");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// When detect returns false, the task stops after closing the dialog and shows no
			// message.
			if (!detect(RevisePasswordActivity.this)) {
				return;
			}
			// Null or empty replies count as failure. getString throws JSONException when
			// response_code is absent, so that case ends in the server-error toast.
			if (result != null && !"".equals(result)) {
				try {
					JSONObject resultobj = new JSONObject(result);
					String response_code = resultobj
							.getString("response_code");
					// Only "0000" counts as success. The cached "passWord" entry is dropped, and
					// the per-user flag becomes "false" so the next visit shows the normal title.
					// The fields are then cleared and the screen closes.
					if ("0000".equals(response_code)) {
						cache.remove("passWord");
						cache.put(
								LoginUtil.getLN(RevisePasswordActivity.this)
										+ "_PwdIsNull", "false");
						newPwdEt.setText("");
						confirmPwdEt.setText("");
						Toast.makeText(RevisePasswordActivity.this, "密码修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(RevisePasswordActivity.this, "修改密码失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RevisePasswordActivity.this, "服务器响应异常",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RevisePasswordActivity.this, "密码修改失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * activeCount is parsed before initData and initView, and a non-integer resource would throw
	 * NumberFormatException here. initData must come before initView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(RevisePasswordActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise_password);
		activeCount = Integer.parseInt(getString(R.string.activiced_count));
		initData();
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Passes every key to the default handling unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This and the following lifecycle overrides wrap the super call in tracing begin and end
	 * calls and add no other behavior.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(RevisePasswordActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(RevisePasswordActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(RevisePasswordActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(RevisePasswordActivity.class.getName());
		super.onStop();
	}
}
