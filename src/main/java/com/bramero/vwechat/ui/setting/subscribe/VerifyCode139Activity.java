/*
 * Drives the second step of a phone-number binding flow: on creation it requests a verification
 * code for the number passed in the intent, then lets the user submit that code to bind or edit,
 * as chosen by the operIsAdd extra. Network calls run in two AsyncTask subclasses that share one
 * loadingDialog field and post to a base URL read from ACache under "VFCURL". A content observer
 * on the SMS provider fills the code field from incoming messages. A Handler-driven countdown
 * controls when the resend link is enabled. countdownSeconds also decides whether leaving asks for
 * confirmation, and onDestroy removes both the observer and the pending countdown.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.NetworkUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@NBSInstrumented
public class VerifyCode139Activity extends BaseActivity{
	private Button submitButton;
	private TextView phoneNumText;
	private TextView getCodeText;
	private EditText codeEdit;

	private SmsObserver smsObserver;
	
	/**
	 * Starts at -2, meaning no code request has succeeded yet. The countdown only ever lowers it
	 * to -1, so any value of -1 or more shows a code was sent, and back navigation then asks
	 * before leaving.
	 */
	private int countdownSeconds = -2;
	LoadingDialog loadingDialog;
	ACache mCache;
	/**
	 * Read from the intent in onCreate. True selects the bind endpoint and false the edit
	 * endpoint, and it is passed back to the phone-number screen when the user cancels.
	 */
	boolean operIsAdd = true;
	
	private String phoneNum;
	
	Handler handler = new Handler();
	/**
	 * Ticks once a second on the main thread: with N set it shows "(Ns)" and reschedules itself
	 * until the value drops below zero. For example, 2 shows (2s), (1s), (0s), then the resend
	 * label, leaving countdownSeconds at -1 and the link enabled again.
	 */
	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			if (countdownSeconds >= 0) {
				String countdownStr = "(" + countdownSeconds + "s)";
				getCodeText.setText(countdownStr);
				countdownSeconds--;
				handler.postDelayed(countdownRunnable, 1000);				
			} else {
				getCodeText.setText("重发");
				getCodeText.setEnabled(true);
				handler.removeCallbacks(countdownRunnable);
			}
		}
	};
	
	/**
	 * Queried by fillVerifyCode and watched by the observer. The observer is registered with
	 * descendants included, so changes to individual messages also trigger it.
	 */
	private Uri smsUri = Uri.parse("content://sms/");

    //短信内容观察者
    class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        /**
         * Delivered through smsHandler, which was created on the main thread, so fillVerifyCode
         * can set codeEdit directly.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            fillVerifyCode();
        }
    }

    //从短信中提取动态码
    public void fillVerifyCode() {
    	// Does nothing without read-SMS permission. Otherwise it queries unread messages from one
    	// fixed sender address, newest first, and looks only at the first row.
    	if(!PhoneRightsUtils.hasReadSmsPermission(VerifyCode139Activity.this))
    	return;
        Cursor cursor = getContentResolver().query(smsUri, new String[] { 
                "_id", "address", "body", "read" }, 
                    "address=? and read=?", new String[] { "106571871", "0" }, 
                    "date desc");
        if (cursor == null) {
            return;
        }

        //从最新一条受到的验证码信息中提取验证码
        if (cursor.moveToNext()) {
            String body = cursor.getString(cursor.getColumnIndex("body"));
            // Only the first run of digits in the body is used: "code 12345678" yields 123456,
            // while "ref 42, code 654321" finds 42 first and fills nothing because it is shorter
            // than six.
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(body);
            if (matcher.find()) {
                String number = matcher.group();
                if (number.length() >= 6) {
                    String verifyCode = number.substring(0, 6);
                    codeEdit.setText(verifyCode);
                }
            }
        }
        cursor.close();
    }

	/**
	 * Empty Handler whose only role is to make the SMS observer dispatch onChange on the main
	 * looper.
	 */
	public Handler smsHandler = new Handler() {
	};

    /**
     * Confirming restarts the phone-number step with the same operIsAdd and closes this screen.
     * The negative button only dismisses the dialog.
     */
    private void showCancelDialog(){
    	
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		TextView tv_content = new TextView(this);
		tv_content.setText("  确定取消本次验证吗？");
		tv_content.setTextColor(Color.BLACK);
		tv_content.setTextSize(18);
		builder.setView(tv_content);
		builder.setPositiveButton("确定",
			 new DialogInterface.OnClickListener() {
					
				public void onClick(DialogInterface dialog, int which) {
					try {
						Intent intent = new Intent(VerifyCode139Activity.this, VerifyPhoneNum139Activity.class);
						intent.putExtra("operIsAdd", operIsAdd);
						startActivity(intent);
						VerifyCode139Activity.this.finish();
					} catch (Exception e2) {
						e2.printStackTrace();
					}

				 }
		 });
		 builder.setNegativeButton("取消",null);
		 builder.show();
    	
    }
	
	/**
	 * Requests a code for the hidden phone number. The constructor runs on the calling thread and
	 * shows the shared loadingDialog before execute, and onPostExecute dismisses it in finally
	 * whatever the outcome.
	 */
	class GetCodeTask extends AsyncTask<String,Integer,String>{
		
		public GetCodeTask(Context context){
			loadingDialog = new LoadingDialog(VerifyCode139Activity.this, R.style.dialogNeed, "请稍候...");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// With no cached base URL, postForm receives an empty string rather than a URL
			// starting with "null".
			String url = mCache.getAsString("VFCURL");
			hashMap.put("vwtTel", LoginUtil.getLN(VerifyCode139Activity.this));
			// mailTel is read back from phoneNumText, which initData filled from the intent and
			// then hid.
			hashMap.put("mailTel",phoneNumText.getText().toString());
			String result = URLClientUtil.postForm(hashMap, 
					(url == null ? "" : url + "/VFC/mail/getVerifyCodeMsg"));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// UI work happens only when detect returns true. The reply is parsed as a JSON
				// object whose result field "200" means success; any other value shows resultMsg.
				if(detect(VerifyCode139Activity.this)){
					if(result == null || "".equals(result)){
						UIHelper.showMessage(VerifyCode139Activity.this, "连接异常，请检查网络！");
					}else{
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getString("result").equals("200")){
							//获取验证码成功，开始重发倒计时
							countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
							getCodeText.setEnabled(false);
							handler.post(countdownRunnable);	
						}else{
							String message = jsonObject.getString("resultMsg");
							UIHelper.showMessage(VerifyCode139Activity.this, message);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				loadingDialog.dismiss();
			}

		}
		
	}
	
	/**
	 * Submits the typed code together with both numbers. Like GetCodeTask, it holds loadingDialog
	 * from construction until the finally block in onPostExecute.
	 */
	class VerifyCodeTask extends AsyncTask<String,Integer,String>{
		
		public VerifyCodeTask(Context context){
			loadingDialog = new LoadingDialog(VerifyCode139Activity.this, R.style.dialogNeed, "请稍候...");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			String url = mCache.getAsString("VFCURL");
			hashMap.put("vwtTel", LoginUtil.getLN(VerifyCode139Activity.this));
			hashMap.put("mailTel", phoneNumText.getText().toString());
			hashMap.put("code", codeEdit.getText().toString());
			
			// Both endpoints receive the same three form fields; only the path differs.
			String result = operIsAdd ? 
					URLClientUtil.postForm(hashMap, 
					(url != null ? url + "/VFC/mail/bindMailAccount" : "")):
					URLClientUtil.postForm(hashMap, 
									(url != null ? url + "/VFC/mail/editMailTel" : ""));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if(detect(VerifyCode139Activity.this)){
					if(result == null || "".equals(result)){
						UIHelper.showMessage(VerifyCode139Activity.this, "连接异常，请检查网络！");
					}else{
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getString("result").equals("200")){
							// The dialog cannot be cancelled, so the user must press confirm.
							// Confirm broadcasts an intent whose action is
							// ServiceBrowserActivity's class name, with isQuite set to true, and
							// then finishes this activity.
							MyAlertDialog.Builder builder = new MyAlertDialog.Builder(VerifyCode139Activity.this);
							builder.setMessage("您已绑定成功，请点击确认重新进入139邮箱")
									.setCancelable(false)
									.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											Intent intent = new Intent(ServiceBrowserActivity.class.getName());
											intent.putExtra("isQuite", true);
											sendBroadcast(intent);
											finish();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}else{
							String message = jsonObject.getString("resultMsg");
							UIHelper.showMessage(VerifyCode139Activity.this, message);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				loadingDialog.dismiss();
			}
		}
		
	}
	
	private void setListeners() {
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Checks run in order: empty code, then connectivity, then the task. Length is
				// limited only by the six-character input filter.
				if(codeEdit.getText().toString().equals(""))
					buiderShow("请输入验证码");
				else if(!NetworkUtils.isConnected(VerifyCode139Activity.this)){
					buiderShow("连接异常，请检查网络！");
				}else{
					new VerifyCodeTask(VerifyCode139Activity.this).execute();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Same rule as the back key in onKeyDown.
				if(countdownSeconds >= -1)
					showCancelDialog();
				else
					finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		getCodeText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if(!NetworkUtils.isConnected(VerifyCode139Activity.this)){
					buiderShow("连接异常，请检查网络！");
				}else{
					// The link is disabled only after a successful reply, and stays disabled until
					// the countdown ends.
					new GetCodeTask(VerifyCode139Activity.this).execute("");
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	private void initData() {
		phoneNum = getIntent().getStringExtra("phoneNum");
		phoneNumText.setText(phoneNum);
		
		// Hidden, but it still holds the number both tasks send as mailTel.
		phoneNumText.setVisibility(View.GONE);
	}

	private void initView() {
		submitButton = (Button) findViewById(R.id.submit_btn);
		phoneNumText = (TextView) findViewById(R.id.for_phonenum_tv);
		getCodeText = (TextView) findViewById(R.id.getcode_tv);
		codeEdit = (EditText) findViewById(R.id.getcode_et);
		// Caps input at six characters, the same length fillVerifyCode copies from an SMS.
		codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(VerifyCode139Activity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifycode_by139);
		// Must be set before any task runs, because both doInBackground methods read VFCURL from
		// it.
		mCache = ACache.get(this);
		operIsAdd = getIntent().getBooleanExtra("operIsAdd", true);
		initView();
		initData();
		setListeners();
		// The observer is registered before the first code request, so a quick reply SMS still
		// triggers it.
		smsObserver = new SmsObserver(this, smsHandler);
		getContentResolver().registerContentObserver(smsUri, true, smsObserver);
		
		if(!NetworkUtils.isConnected(this)){
			showToast("连接异常，请检查网络！");
		}else{
			new GetCodeTask(VerifyCode139Activity.this).execute("");
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes only the first back event of a key-repeat sequence; all other keys go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(countdownSeconds >= -1)
				showCancelDialog();
			else
				finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(VerifyCode139Activity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(VerifyCode139Activity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(VerifyCode139Activity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(VerifyCode139Activity.class.getName());
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Removing the pending tick keeps countdownRunnable from updating views after destruction.
		// Unregistering drops the provider's reference to the observer.
		handler.removeCallbacks(countdownRunnable);
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
	
}
