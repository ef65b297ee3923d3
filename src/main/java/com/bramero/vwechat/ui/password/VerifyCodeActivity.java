package com.bramero.vwechat.ui.password;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.presenter.AutoLoginPresenter;
import com.bramero.vwechat.createcompany.presenter.IAutoLoginPresenter;
import com.bramero.vwechat.createcompany.view.CreateCompanyActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.PwdCheckUtil;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 设置密码界面
 */
@NBSInstrumented
public class VerifyCodeActivity extends BaseLoginActivity implements RequestView, TextWatcher, OnShowValidateDlg{
    private Context context;
    private IAutoLoginPresenter autoLoginPresenter;

	private Button submitBtn;
	private EditText phoneEt, getCodeEt, pwdEt;
	private TextView getCodeTv; // 获取验证码button

    private TextView titleTv, rightBtn;
	private String phoneNum; // 手机号
	LoadingDialog loadingDialog8;
	private ImageView eyeIv;
	private boolean pwdVisible;
    private SharedPreferences prefs;

	private int countdownSeconds; // 验证码倒计时秒数
	private TimeCount timeCount;
	private String type; // 0: 重置密码，1：设置密码
    private SmsObserver smsObserver;
    private TextView tipTelTv;
    ACache aCache;
    Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(VerifyCodeActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifycode);
		aCache= ACache.get(this);
		this.context = this;
		// Throws NumberFormatException if the string resource is not a plain integer.
		countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
		prefs = getSharedPreferences("first", Context.MODE_PRIVATE);
		readIntentExtras();
		initViews(); 
		bindListeners();

        // The handler makes onChange run on smsHandler's thread, the main looper, because
        // readSmsCode writes into getCodeEt.
        smsObserver = new SmsObserver(this, smsHandler);
        getContentResolver().registerContentObserver(smsUri, true, smsObserver);

        // When offline, the method returns before the presenter is built, so autoLoginPresenter
        // stays null.
        if (!NetworkUtils.isConnected(this)) {
            showAlertDialog("连接异常，请检查网络！");
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

		autoLoginPresenter = new AutoLoginPresenter(this, this, this);
        
        NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press finishes the screen. Repeats from a held key fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
            finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void startLoading() {
		if (loadingDialog8 == null) {
			loadingDialog8 = new LoadingDialog(this,
					R.style.dialogNeed, "请稍候...");
		}
		loadingDialog8.show();
	}

	@Override
	public void stopLoading() {
		// Needs startLoading or a VerifyCodeTask to have created loadingDialog8 first.
		loadingDialog8.dismiss();
	}
	
	@Override
	public void Toast(CharSequence text) {
        // Presenter messages are shown as an alert dialog rather than a toast.
        showAlertDialog(text.toString());
	}
	
	private boolean isPasswordValid() {
		String strNew = pwdEt.getText().toString();
		// Minimum of 8 here. The maximum of 15 is enforced while typing by the pwdEt watcher.
		if (strNew.length() < 8) {
			Toast.makeText(this, "密码不能小于8位", Toast.LENGTH_LONG).show();
			return false;
		}
		if (strNew.contains(" ")) {
			Toast.makeText(this, "密码不能包含空格", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!PwdCheckUtil.isLetterDigit(strNew)) {
			Toast.makeText(this, "密码必须包含数字和字母", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phone_num");
        type = intent.getStringExtra("type");
	}
	
	private void bindListeners() {
		phoneEt.addTextChangedListener(this);
		getCodeEt.addTextChangedListener(this);
		pwdEt.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
			private int selectionEnd;
            private Toast toast;
            private int maxLength = 15;
			String maxLengthMsg = "密码不能大于15位";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = pwdEt.getSelectionStart();
				selectionEnd = pwdEt.getSelectionEnd();
				if (s.length() > maxLength) {
                    // One Toast is reused, so typing past the limit repeatedly updates a single
                    // message instead of queuing many.
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), maxLengthMsg,
								Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(maxLengthMsg);
                    }
                    toast.show();
					// Removes the character just before the cursor, which is the one that pushed
					// the length past maxLength, then restores the text and cursor position.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					pwdEt.setText(s);
					pwdEt.setSelection(tempSelection);
				}
			}

		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
                // The cached city list is forwarded to company creation along with the current
                // session.
                String string = aCache.getAsString("cities");
                List<String> list = JSON.parseArray(string, String.class);
                CreateCompanyActivity.start(VerifyCodeActivity.this,phoneEt.getText().toString(),VWeChatApplication
                        .getInstance().getSessionId(),(ArrayList<String>) list);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		findViewById(R.id.reset_pwd_eye_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						if (pwdVisible) {
							eyeIv.setBackgroundResource(R.drawable.pwd_invisible_img);
                            pwdVisible = false;
							pwdEt.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						} else {
							eyeIv.setBackgroundResource(R.drawable.pwd_visible_img);
                            pwdVisible = true;
							pwdEt.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						}
						// Changing the transformation moves the cursor, so it is put back at the
						// end of the text.
						pwdEt.setSelection(pwdEt.getText().toString().length());
						NBSActionInstrumentation.onClickEventExit();
					}
				});

        submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (isPasswordValid() ){
					new VerifyCodeTask(VerifyCodeActivity.this).execute();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        getCodeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (!NetworkUtils.isConnected(VerifyCodeActivity.this)) {
                    showAlertDialog("连接异常，请检查网络！");
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				// Disabled so the code can't be requested twice. It is re-enabled by smsHandler on
				// failure or by TimeCount.onFinish.
				getCodeTv.setEnabled(false);
				new GetCodeTask(VerifyCodeActivity.this, phoneEt.getText().toString().trim(),
						smsHandler, "2").execute("");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	
	private void initViews() {
		// 获取验证码
        getCodeTv = (TextView) findViewById(R.id.getcode_tv);
		getCodeEt = (EditText) findViewById(R.id.getcode_et);
		tipTelTv = (TextView) findViewById(R.id.tip_tel_tv);
        eyeIv = (ImageView) findViewById(R.id.reset_pwd_eye_iv);
		titleTv = (TextView) findViewById(R.id.title);
		rightBtn = (TextView) findViewById(R.id.txt_right_btn);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		pwdEt = (EditText) findViewById(R.id.querypsw_et);
		phoneEt = (EditText) findViewById(R.id.newpsw_et);
        phoneEt.setText(getIntent().getStringExtra("phone_num"));
        tipTelTv.setText(getIntent().getStringExtra("phone_num"));
		// Any type other than "1", including null, gets the reset-password layout. Type "1" locks
		// the phone field to the passed number.
		if(!"1".equals(type)){
			titleTv.setText("忘记密码");
			rightBtn.setVisibility(View.GONE);
			findViewById(R.id.get_code_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.get_code_line).setVisibility(View.VISIBLE);
			submitBtn.setText("确认重置");
			findViewById(R.id.tip_content_ll).setVisibility(View.GONE);
			findViewById(R.id.divider_ll).setVisibility(View.VISIBLE);
		}else{
			phoneEt.setEnabled(false);
		}
	}

	/**
	 * 接收获取验证码结果的handler，成功时启动TimeCount计时器
	 */
	 public Handler smsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
                String type = (String) msg.obj;
                if (msg.what == 1) {
                    // "2" is the type this screen passes to GetCodeTask. The countdown starts only
                    // when a send succeeds for that type.
                    if ("2".equals(type)) {
                        // Milliseconds with a one-second tick. If the resource holds 60, the timer
                        // runs 60000 ms and ticks 60 times.
                        timeCount = new TimeCount(countdownSeconds * 1000, 1000);
                        timeCount.start();
                    }
                } else {
                    // what == 2 carries server text in obj. Any other failure shows a generic
                    // message. Both re-enable the button, which the click handler disabled.
                    String contents = (String) msg.obj;
					
					if (msg.what == 2) {
                        showAlertDialog(contents);
                    } else {
                        showAlertDialog("获取验证码失败");
					}
                    getCodeTv.setEnabled(true);
				}
			}
	        };
	        
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			readSmsCode();
		}
	}
	       
   private Uri smsUri = Uri.parse("content://sms/");
	
	public void readSmsCode() {
		// Reads nothing unless the permission check returns true.
		if (PhoneRightsUtils.requestSmsReadPermissions(this)) {
			ContentResolver cr = getContentResolver();
			Cursor cursor = null;
			try {
				// Reads only unread messages from one fixed sender, newest first. Only the first
				// row is used.
				cursor = cr.query(smsUri, new String[] { "_id", "address",
						"body", "read" }, "address=? and read=?", new String[] {
						"106571871", "0" }, "date desc");
			} catch (Exception e) {
				LogFileUtil.getInstance().onException(e);
			}
			if (cursor == null) {
				return;
			}
			if (cursor.moveToNext()) {
	        	String body = cursor.getString(cursor.getColumnIndex("body"));

				// Only the first run of digits is checked. "Code 4821" fills 4821, but if the body
				// starts with a 3-digit number, nothing is filled.
				Pattern continuousNumberPattern = Pattern.compile("\\d+");
				Matcher m = continuousNumberPattern.matcher(body);

				// 只取第一段连续数字，长度为4到6位时视为验证码
				if (m.find()) {
					String s = m.group();
					if (s.length() >= 4 && s.length() <= 6) {
						getCodeEt.setText(s);
					}
				}
			}
			cursor.close();
		}
	}

	/**
	 * A type of "1" opens the set-password flow. Any other value opens reset-password.
	 */
	public static final void launch(Context context, String telNum, String type) {
		Intent intent = new Intent(context, VerifyCodeActivity.class);
		intent.putExtra("phone_num", telNum);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCodeTv.setEnabled(true);
			getCodeTv.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division floors, so 59400 ms remaining shows as 59s.
			getCodeTv.setText("获取中("
                    + millisUntilFinished / 1000 + "s)");
			// Kept disabled on every tick so the button can't be pressed during the countdown.
			getCodeTv.setEnabled(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * 验证码校验及设置密码的任务
	 */
	class VerifyCodeTask extends AsyncTask<String, Integer, String> {
		String verifyCode;
        String encryptedPwd;

		/**
		 * Runs on the UI thread, so the code and the encrypted password are captured before the
		 * background work starts. This also replaces any earlier loadingDialog8.
		 */
		public VerifyCodeTask(Context context) {
            verifyCode = getCodeEt.getText().toString();
            encryptedPwd = EyouthTools.encrypt(pwdEt.getText().toString().trim());

            loadingDialog8 = new LoadingDialog(
                    VerifyCodeActivity.this, R.style.dialogNeed, "请稍候...");
			loadingDialog8.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

            Map<String, String> map = new HashMap<>();
            map.put("telNum", phoneEt.getText().toString().trim());
			map.put("verifyCode", verifyCode);
			map.put("password", encryptedPwd);

            // Type "1" sends imei and sessionId with 6033. Type "0" switches to 6036. Any other
            // type sends 6033 without the extra fields.
            String cmdid = "6033";
            if (TextUtils.equals("1", type)) {
                map.put("imei", DeviceUtil.getImei(VerifyCodeActivity.this));
                map.put("sessionId", VWeChatApplication.getInstance().getSessionId());
            } else if (TextUtils.equals("0", type)) {
                cmdid = "6036";
            }
            return HttpUtil.getInstance().requestRSA(map, cmdid);
        }

		@Override
		protected void onPostExecute(String xml) {

			try {
                // Returning here still runs the finally block, so the loading dialog is dismissed.
                if (!checkNetworkAvailable(VerifyCodeActivity.this)) { return; }
                // A null or empty response is treated as a connection failure.
                if (!"".equals(xml) && xml != null) {
					JSONObject jb = new JSONObject(xml);
                    // "0000" means success. Any other code shows tipInfo from response_body.
                    if (jb.getString("response_code").equals("0000")) {
                        // 创建企业
                        if ("1".equals(type)) {
                            com.alibaba.fastjson.JSONObject parseObject = JSON.parseObject(jb.getString("response_body"));
                            String regionInfo = parseObject.getString("regionInfo");
                            List<String> list = JSON.parseArray(regionInfo, String.class);
                            CreateCompanyActivity.start(context, phoneNum, pwdEt.getText().toString().trim(), (ArrayList<String>) list);

                        } else {
                            // 找回密码
                            Intent intent = new Intent();
                            intent.putExtra("phone_num", phoneEt.getText().toString().trim());
                            intent.putExtra("phone_pwd", pwdEt.getText().toString().trim());
                            // Result code 1002 returns the phone number and plain password to the
                            // calling screen.
                            setResult(1002, intent);
                            finish();
                        }
                    } else {
                        com.alibaba.fastjson.JSONObject parseObject = JSON.parseObject(jb.getString("response_body"));
                        String tipInfo = parseObject.getString("tipInfo");
                        UIHelper.showTip(VerifyCodeActivity.this, tipInfo);
                    }
                } else {
					UIHelper.showTip(VerifyCodeActivity.this,
							"连接异常，请检查网络！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Skipped once finish() has run on the reset path.
				if (!isFinishing()) {
					loadingDialog8.dismiss();
				}
			}
		}
	}
	
	@Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VerifyCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VerifyCodeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VerifyCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VerifyCodeActivity.class.getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (timeCount != null) {
            timeCount.cancel();
        }
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    @Override
    public void showValidateDialog() {

        MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(this);

        dialog.setTitle("新设备验证");
        dialog.setMessage("由于您在新设备上登录，为了保障您的账户安全，需要验证身份");
        dialog.setPositiveButton("好", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CodeLoginActivity.startLoginFromYiji(VerifyCodeActivity.this,phoneNum);
            }
        });

        // A dialog is not shown on an activity that is already finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
