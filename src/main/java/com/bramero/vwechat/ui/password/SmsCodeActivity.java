/*
 * Runs the screen where the user enters a verification code sent to a phone number. On creation it
 * starts a GetCodeTask whose result reaches messageHandler; a "0" result registers an SMS content
 * observer and starts a resend countdown. While the observer is registered, each change under the
 * SMS provider runs fillCodeFromSms, which copies a 4–6 digit code from the newest unread message
 * of one sender into the input. Submitting either hands the phone and code back to the caller or
 * verifies them through VerifyCodeTask, whose response code picks the next screen.
 */
package com.bramero.vwechat.ui.password;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.RecommendActivity;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.UIHelper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@NBSInstrumented
public class SmsCodeActivity extends BaseLoginActivity implements
		RequestView, View.OnClickListener {
	private EditText codeInput;
	private TextView receiveCodeText, codeTimeText;
	private TextView reGetCodeText,reGetVoiceCodeText;
	private LinearLayout codeTimeLayout, reGetCodeLayout;
	/**
	 * Reloaded from the activiced_count string resource in initData, before each countdown and
	 * when one finishes, so 60 holds only until onCreate runs; that resource must parse as an
	 * integer or parseInt throws.
	 */
	private int countdownSeconds = 60;
	private Button submitButton;
	private String phoneNumber;
	/**
	 * The "type" extra. Only "1" makes submit return the code to the caller; null or any other
	 * value verifies it on the server.
	 */
	private String codeType;
	private TimeCount timeCount;
	private ACache cache;
	private Uri smsUri = Uri.parse("content://sms/");
	/**
	 * Created in initData before any request; shown before each GetCodeTask and dismissed by
	 * messageHandler whatever message arrives.
	 */
	private LoadingDialog loadingDialog7;

	SmsObserver smsObserver;

	/**
	 * Handles GetCodeTask outcomes on the main thread and casts msg.obj to String. A what of 1
	 * with "0" starts the observer and a countdown, while other text only shows a toast; what 2
	 * shows the text in an alert; any other what shows a fixed failure alert.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(loadingDialog7.isShowing()){
				loadingDialog7.dismiss();
			}
			String result = (String) msg.obj;
			switch (msg.what) {
			case 1:
			if ("0".equals(result)) {
				registerSmsObserver();
				countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
				// CountDownTimer takes milliseconds, so a resource value of 60 gives
				// TimeCount(60000, 1000), ticking about once a second.
				timeCount = new TimeCount(countdownSeconds * 1000, 1000);
				timeCount.start();
			} else {
				showToast("语音验证码稍后电话通知,请保持电话畅通");
			}
			break;
			case 2:
				String resultString = (String) msg.obj;
				showAlertDialog(resultString);
				break;

			default:
				showAlertDialog("获取验证码失败");
				break;
			}
		}
	};
	/**
	 * Picks the action by view id; the instrumentation enter and exit calls bracket every branch,
	 * and exit still runs after finish().
	 */
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);//统计点击事件
		
		if (R.id.back_btn == v.getId()) {
			finish();
		}else if (R.id.re_get_code_tv == v.getId()) {
			loadingDialog7.show();
			// This link passes "0" and the re_get_yy_code_tv link passes "1"; both report to
			// messageHandler, so they share result handling.
			new GetCodeTask(SmsCodeActivity.this, phoneNumber,
					messageHandler, "0").execute();
		}else if (R.id.re_get_yy_code_tv == v.getId()) {
			loadingDialog7.show();
			new GetCodeTask(SmsCodeActivity.this, phoneNumber,
					messageHandler, "1").execute();
		}

		else if (R.id.submit_btn == v.getId()) {
           // For type "1" nothing goes to the network: the typed code returns as "phone_pwd" with
           // result code 1001 and the screen closes.
           if(!"1".equals(codeType)){
        	   showLoadingDialog();
        	   new VerifyCodeTask().execute();
           }else{
        	   Intent intent = new Intent();
        	   intent.putExtra("phone_num", phoneNumber);
        	   intent.putExtra("phone_pwd", codeInput.getText().toString());
        	   setResult(1001, intent);
        	   finish();
           }
		}
		
		NBSActionInstrumentation.onClickEventExit();//结束统计点击事件
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(SmsCodeActivity.class.getName());//开始追踪
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_code_layout);
		// initData must set phoneNumber before initViews writes it into receiveCodeText; the code
		// request is already running by then, but its handler callback only runs after onCreate
		// returns.
		initData();
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();//结束追踪
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SMS callbacks into a destroyed activity, and cancelling the timer
		// keeps onTick and onFinish from touching its views.
		if(smsObserver!=null){
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		if(timeCount!=null){
			timeCount.cancel();
			timeCount = null;
		}
		
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
		codeType  = getIntent().getStringExtra("type");
		cache = ACache.get(this);
		phoneNumber = getIntent().getStringExtra("telNum");
		loadingDialog7=new LoadingDialog(SmsCodeActivity.this,R.style.dialogNeed ,"正在获取验证码...");
		loadingDialog7.show();
		new GetCodeTask(SmsCodeActivity.this, phoneNumber,
				messageHandler, "0").execute();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		receiveCodeText = (TextView) findViewById(R.id.recive_code_tv);
		codeTimeText = (TextView) findViewById(R.id.code_time_tv);
		codeInput = (EditText) findViewById(R.id.code_et);
		reGetCodeText = (TextView) findViewById(R.id.re_get_code_tv);
		reGetVoiceCodeText = (TextView) findViewById(R.id.re_get_yy_code_tv);
		codeTimeLayout = (LinearLayout) findViewById(R.id.code_time_ll);
		reGetCodeLayout = (LinearLayout) findViewById(R.id.re_get_code_ll);
		submitButton = (Button) findViewById(R.id.submit_btn);
		receiveCodeText.setText(phoneNumber);
		reGetCodeText.setOnClickListener(this);
		reGetVoiceCodeText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Created on the main thread, so observer callbacks, and with them the query and setText in
	 * fillCodeFromSms, run there.
	 */
	Handler observerHandler = new Handler();
	/**
	 * 注册短信数据库观察者
	 */
	private void registerSmsObserver(){
		// A resend calls this again, so the previous observer is dropped first to keep one
		// callback per change.
		if(smsObserver!=null){
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		smsObserver = new SmsObserver(this, observerHandler);
		// Passing true also reports changes to descendant URIs such as single message rows.
		getContentResolver().registerContentObserver(smsUri, true, smsObserver);

	}
	//更新提交按钮状态
	public void updateSubmitState(){
		// Trimmed length 1–6 enables submit: "12345" enables it, while empty or seven characters
		// disable it. Text filled from an SMS also passes through here via the watcher.
		int codeCount  = codeInput.getText().toString().trim().length();
		if(codeCount>=1&&codeCount<=6){
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(R.drawable.button_bg);
		}else{
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(R.drawable.btn_unable_bg);

		}
	}

	//从短信中填充验证码
	public void fillCodeFromSms(){
		// Without SMS read permission the code is left for the user to type.
		if(!PhoneRightsUtils.canReadSms(this)){
			return;
		}
		String address = "106500000";
		// Only unread rows from this one sender, newest first; just the first row is read.
		Cursor cursor = getContentResolver().query(smsUri, new String[]{"_id","address","body","read"}, "address=? and read=?", new String[]{address,"0"}, "date desc");
		if(cursor==null){
			return;
		}
		if(cursor.moveToNext()){//找到了
			String body = cursor.getString(cursor.getColumnIndex("body"));
			// Only the first digit run is tried: in "code 482913" it yields "482913" and fills it,
			// but if the first run is two digits nothing fills, even when a later run is the code.
			Pattern pattern = Pattern.compile("\\d+");
			Matcher matcher = pattern.matcher(body);
			if(matcher.find()){
				String verifyCode = matcher.group();
				if(verifyCode.length()>=4&&verifyCode.length()<=6){
					codeInput.setText(verifyCode);
				}
			}
		}
		// The cursor is closed whether or not a row matched.
		if(cursor!=null){
			cursor.close();
		}
	}



	@Override
	public void Toast(CharSequence text) {

	}

	// 短信验证
	public class VerifyCodeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(java.lang.String... params) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("telNum", phoneNumber);
			param.put("verifyCode", codeInput.getText().toString());
			param.put("imei", DeviceUtil.readImei(SmsCodeActivity.this));

			return HttpUtil.getInstance().requestRSA(param, "6032");
		}

		@Override
		protected void onPostExecute(String result) {
			SmsCodeActivity.this.dismissLoadingDialog();
			try {
				// Both an empty and a null reply show the network error toast.
				if (("").equals(result) || result == null) {
					UIHelper.toast(SmsCodeActivity.this, "连接异常，请检查网络！");
					return;
				}
				JSONObject json = new JSONObject(result);
				// Code -2701 either opens RecommendActivity titled "未注册" or, when oleFilter is
				// false, stores the sessionId, caches regionInfo as "cities" and opens
				// VerifyCodeActivity with "1". Codes -2702 and -2703 store the sessionId and open
				// JudgeIsLoginOrRegist as a registration. A missing response_code throws into the
				// outer catch and its generic toast.
				if (json.getString("response_code").equals("-2701")) {
					if(VWeChatApplication.getApp().oleFilter()){
						Intent intent = new Intent(
								SmsCodeActivity.this,
								RecommendActivity.class);
						intent.putExtra("showTitle", "未注册");
						startActivity(intent);
					}else{
						com.alibaba.fastjson.JSONObject body = com.alibaba.fastjson.JSON
								.parseObject(json.getString("response_body"));
						VWeChatApplication.getInstance().setSessionId(
								body.getString("sessionId"));

						JSON city = body.getJSONArray("regionInfo");
						if (city != null) {
							cache.put("cities", city.toString());
						}
						VerifyCodeActivity.launch(SmsCodeActivity.this, phoneNumber,
								"1");
					}

				} else if (json.getString("response_code").equals("-2702")
						|| json.getString("response_code").equals("-2703")) {
					com.alibaba.fastjson.JSONObject body = com.alibaba.fastjson.JSON
							.parseObject(json.getString("response_body"));
					VWeChatApplication.getInstance().setSessionId(
							body.getString("sessionId"));
					Intent intent = new Intent(SmsCodeActivity.this, JudgeIsLoginOrRegist.class);
					intent.putExtra("isRegist", true);
					intent.putExtra("telNum", phoneNumber);
					startActivity(intent);
				} else {
					com.alibaba.fastjson.JSONObject body = com.alibaba.fastjson.JSON
							.parseObject(json.getString("response_body"));
					String info;
					// If reading tipInfo throws, for instance on a null body, the fixed failure
					// text is shown instead.
					try {
						info = body.getString("tipInfo");
					} catch (Exception e) {
						e.printStackTrace();
						info = "获取验证码失败!";
					}
					UIHelper.toast(SmsCodeActivity.this, info);
				}
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.toast(SmsCodeActivity.this, "获取验证码失败!");
			}
		}

	}

	/**
	 * 短信数据库观察者
	 */
	class SmsObserver extends ContentObserver{

		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change under the observed URI, such as a sent message or a read flag update,
			// reruns the query, so the input may be overwritten again.
			fillCodeFromSms();
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Shows the resend links in place of the timer and reloads countdownSeconds for the
			// next request.
			reGetCodeLayout.setVisibility(View.VISIBLE);
			codeTimeLayout.setVisibility(View.GONE);
			countdownSeconds=Integer.parseInt(getString(R.string.activiced_count));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division shows whole seconds: 59500 ms left displays "59".
			codeTimeText.setText(millisUntilFinished / 1000 + "");
			reGetCodeLayout.setVisibility(View.GONE);
			codeTimeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so the back key behaves as in the base class.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		// Each lifecycle override wraps the super call in tracing calls so the monitor records the
		// transition under this class name.
		NBSAppInstrumentation.activityRestartBeginIns(SmsCodeActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(SmsCodeActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(SmsCodeActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(SmsCodeActivity.class.getName());
		super.onStop();
	}

	/**
	 * These RequestView callbacks do nothing; loading is shown through loadingDialog7 and
	 * showLoadingDialog instead.
	 */
	@Override
	public void startLoading() {

	}

	@Override
	public void stopLoading() {

	}
}
