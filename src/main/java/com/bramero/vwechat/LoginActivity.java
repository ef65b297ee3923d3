/*
 * Runs the login screen, which signs users in by phone number, password and image captcha, or by a
 * one-tap carrier token. Typed credentials go into an AutoLoginPresenter, and the presenter
 * reports back through the RequestView and OnShowValidateDlg callbacks. In the one-tap path,
 * AuthnHelper supplies a token that loginWithToken sends to the server, and the reply is then
 * handled on the UI thread. onCreate must run in its set order: cache, layout, receivers,
 * initData, initAnimations, presenter, captcha refresh, and then the first-run agreement dialog.
 * Cross-launch state lives in ACache keys such as "sysUrl", "firstInstall", "start" and the
 * per-number agreement flags.
 */
package com.bramero.vwechat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.ScrollerCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cmic.cmccssolibrary.auth.AuthnHelper;
import com.cmic.cmccssolibrary.auth.TokenListener;
import com.leaf.imagebrowse.CommonUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.androidrn.preload.ReactNativePreLoader;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.presenter.AutoLoginPresenter;
import com.bramero.vwechat.createcompany.presenter.IAutoLoginPresenter;
import com.bramero.vwechat.netty.ui.AbsActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.announcement.util.GGUtil;
import com.bramero.vwechat.ui.im.util.TextViewFixTouchConsume;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.password.CodeLoginActivity;
import com.bramero.vwechat.ui.password.GetCodeTask;
import com.bramero.vwechat.ui.password.JudgeIsLoginOrRegist;
import com.bramero.vwechat.ui.password.VerifyCodeActivity;
import com.bramero.vwechat.ui.password.VerifyPhoneNumActivity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.newVersion.VersionCheck;
import com.bramero.vwechat.version.model.VersionModel;
import com.bramero.vwechat.view.UserHeadUtil;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements RequestView and OnShowValidateDlg so the presenter can open and close the loading
 * dialogs and raise the new-device dialog on this screen.
 */
@NBSInstrumented
public class LoginActivity extends AbsActivity implements View.OnClickListener, RequestView, OnShowValidateDlg {

	String content = "";
	/**
	 * Created in onCreate before super.onCreate, because initSysUrl and initData both read it. It
	 * has package access, so SysUrlOptionListener also writes "sysUrl" through it.
	 */
	ACache cache;
	EditText ipEdit;
	public EditText userNameEdit;
	public EditText passwordEdit;
	public TextView forgetPwdText;
	public TextView problemText;
	public TextView getCodeText;
	public ImageView pwdVisibleImage;
	private LinearLayout deleteUserNameLayout;
	private LinearLayout userNameRow;
	private LinearLayout problemLayout;
	private CheckBox serviceCheckBox;// 服务协议用户是否勾选
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	private Button forgetPwdButton;
	private Button feedbackButton;
	private Button cancelButton;
	private Button submit2Button;
	private Button loginButton;
	/**
	 * Target height for the help panel. expandProblemPanel and collapseProblemPanel each recompute
	 * it, together with heightDelta, just before starting their animation.
	 */
	private int problemHeight;
	private int heightDelta;
	/**
	 * True from the start of an expand until the next collapse. While it is true, the back key
	 * collapses the panel instead of leaving the screen.
	 */
	private boolean problemExpanded = false;
	private boolean pwdVisible = false;// 密码是否可见
	MyBroadcast myBroadcast;
	private IntentFilter intentFilter;

	private EditText identifyCodeEdit;
	private ImageView identifyImage;
	private View identifyView;
	private View identifyRefreshView;

	/** 新设备登录标志 */
	public boolean needNewDeviceVerify = false;

	/**
	 * Cleared by the back key, the home key and the home-key broadcast, and set again in onResume.
	 */
	private boolean inForeground = true;

	/**
	 * Read from the activiced_count string resource in initData and used as the length of the code
	 * countdown in seconds.
	 */
	private int countdownSeconds;
	/**
	 * Receives GetCodeTask replies on the main thread and always hides the loading dialog first.
	 * For what 1, an obj of "0" starts the countdown and any other obj shows the voice-call
	 * notice. For what 2, obj is shown as the message. Any other what shows a generic failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadingDialog();
			String str = (String) msg.obj;
			switch (msg.what) {
				case 1:
					if ("0".equals(str)) {
						// For example, 60 seconds gives a 60000 ms timer that ticks every 1000 ms,
						// and each tick updates getCodeText.
						timeCount = new TimeCount(countdownSeconds * 1000, 1000);
						timeCount.start();
					} else {
						showToast("语音验证码稍后电话通知,请保持电话畅通");
					}
					break;

				case 2:
					buiderShow(str);
					break;

				default:
					buiderShow("获取验证码失败");
					break;
			}
		}
	};

	/**
	 * Passing 1 to dismissDialogs skips its no-argument branch, so the password field is not
	 * cleared. The push animation pair then replaces the default close transition.
	 */
	private void closeLogin() {
		dismissDialogs(1);
		finish();
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	/**
	 * Built in initAnimations. The slide-in set moves 100 px from the right while fading in, and
	 * the slide-out set moves 130 px right while fading out.
	 */
	private TranslateAnimation slideInAnimation;
	private TranslateAnimation slideOutAnimation;
	private AnimationSet slideInSet;
	private AnimationSet slideOutSet;

	private ScrollerCompat scroller;
	/** 倒计时 */
	private TimeCount timeCount;

	/**
	 * 服务协议
	 */
	private TextView createAgreementText() {
		// Builds the body of the first-run agreement dialog from the text of the layout's
		// service_text. The dialog and the on-screen agreement line therefore share wording and
		// link offsets.
		TextView textView = new TextView(this);
		textView.setPadding(30, 10, 30, 10);

		// Opens the service protocol page in ServiceBrowserActivity. When oleFilter is true it
		// loads the "ole" variant of the page, otherwise the default one.
		ClickableSpan spansetting = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				NBSActionInstrumentation.onClickEventEnter(widget, this);
				Intent intent = new Intent(LoginActivity.this, ServiceBrowserActivity.class);
				intent.putExtra("app_name", getResources().getString(R.string.vwt_services_protocols));
				String serviceUrl;
				if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
					serviceUrl = URLConnect.createHtmlUrl("/h5/html/agreeMent/indexole.html");
				} else {
					serviceUrl = URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html");
				}
				intent.putExtra("url", serviceUrl);
				intent.putExtra("hideRight", true);
				startActivity(intent);
				NBSActionInstrumentation.onClickEventExit();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false); // 去掉下划线
			}
		};
		// Same as the span above, but it opens the privacy policy page.
		ClickableSpan spansetting2 = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				NBSActionInstrumentation.onClickEventEnter(widget, this);
				Intent intent = new Intent(LoginActivity.this, ServiceBrowserActivity.class);
				intent.putExtra("app_name", getResources().getString(R.string.vwt_services_privacy));
				String privacyUrl;
				if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
					privacyUrl = URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacyole.html");
				} else {
					privacyUrl = URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacy.html");
				}
				intent.putExtra("url", privacyUrl);
				intent.putExtra("hideRight", true);
				startActivity(intent);
				NBSActionInstrumentation.onClickEventExit();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false); // 去掉下划线
			}
		};
		// The span offsets depend on the channel's service_text wording: protocol at 7..15 and
		// privacy from 16 to the end for OLE, otherwise 7..16 and from 17. Exclusive ends mean
		// 7..15 covers indices 7 through 14, eight characters. Changing that string means changing
		// these numbers.
		SpannableStringBuilder style = new SpannableStringBuilder(((TextView) findViewById(R.id.service_text)).getText());
		if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 7, 15,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(spansetting, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 16, style.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(spansetting2, 16, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.append("\u200B");
		} else {
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 7, 16,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(spansetting, 7, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 17, style.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(spansetting2, 17, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The trailing zero-width space keeps the last clickable span from reaching the end of the
		// text. A tap in the blank area after the line then lands on a non-link character. Under
		// SPAN_EXCLUSIVE_EXCLUSIVE the appended character stays outside the span.
		style.append("\u200B");

		// ClickableSpan onClick only fires when a link movement method is installed on the
		// TextView.
		textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		textView.setText(style);
		return textView;
	}

	/**
	 * Times of the last six avatar taps, oldest first. The avatar click listener shifts the array
	 * and checks it.
	 */
	long[] mHits = new long[6];

	private void initAnimations() {
		// Starts 100 px right of the final position and ends in place. setFillAfter keeps the end
		// position once the animation stops.
		slideInAnimation = new TranslateAnimation(100, 0, 0, 0);
		slideInAnimation.setDuration(100L);
		slideInAnimation.setFillAfter(true);
		slideOutAnimation = new TranslateAnimation(0, 130, 0, 0);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// When the slide-out ends, the password-entry controls come back and the phone-code
			// row is hidden.
			@Override
			public void onAnimationEnd(Animation animation) {
				getCodeText.setVisibility(View.GONE);
				pwdVisibleImage.setVisibility(View.VISIBLE);
				findViewById(R.id.phone_code_ll).setVisibility(View.GONE);
				findViewById(R.id.divider_ll).setVisibility(View.VISIBLE);
			}
		});
		slideOutAnimation.setDuration(100L);
		slideOutAnimation.setFillAfter(true);
		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(100L);
		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(100L);
		slideInSet = new AnimationSet(true);
		slideInSet.addAnimation(slideInAnimation);
		slideInSet.addAnimation(fadeInAnimation);
		slideOutSet = new AnimationSet(true);
		slideOutSet.addAnimation(slideOutAnimation);
		slideOutSet.addAnimation(fadeOutAnimation);
	}

	/**
	 * Shows the stored avatar through UserHeadUtil. It is used when the typed number matches the
	 * saved login name.
	 */
	private void loadAvatar() {
		UserHeadUtil.loadHead(avatarImage);
	}

	/**
	 * On a first run, or whenever "sysUrl" is empty, writes the default server base and records
	 * the installed version name. A value saved through the network settings dialog survives later
	 * launches.
	 */
	private void initSysUrl() {
		String sysUrl = cache.getAsString("sysUrl");
		if (StringUtils.isEmpty(sysUrl)) {
			cache.put("sysUrl", "https://server.example:10086/");
			String verName = AppUtils.getVersionName(LoginActivity.this);
			VersionModel.getInstance().saveInstallVersion(verName);
		}
	}

	/**
	 * Opened from the options menu or by six quick avatar taps. The field is prefilled with the
	 * current "sysUrl", or the default when none is saved. OK saves the trimmed text as entered,
	 * and an empty entry is replaced by the default on the next initSysUrl.
	 */
	protected void showNetworkSettingsDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View entryView = inflater.inflate(R.layout.login_dialog_text_entry, null);
		ipEdit = (EditText) entryView.findViewById(R.id.ip_edit);

		String sysUrl = cache.getAsString("sysUrl");
		if (!StringUtils.isEmpty(sysUrl)) {
			ipEdit.setText(sysUrl);
		} else {
			ipEdit.setText("https://server.example:10086/");
		}
		new MyAlertDialog.Builder(this).setTitle("网络设置").setView(entryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String itemString = ipEdit.getText().toString().trim();
						cache.put("sysUrl", itemString);
					}
				}).create().show();
	}

	/**
	 * Only SIM_STATE_READY counts. Absent, locked, unknown or network-locked SIMs all return
	 * false, which blocks the one-tap login.
	 */
	public boolean isSimReady() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		int state = tm.getSimState();
		if (state == TelephonyManager.SIM_STATE_READY) {
			return true;
		}
		return false;
	}

	/**
	 * On the UI thread it disables both captcha controls and clears the input and the image.
	 * Clearing the input also fires its watcher, so the login button is re-evaluated. The request
	 * then runs on a worker thread and its result comes back through runOnUiThread, which
	 * re-enables the controls on both outcomes.
	 */
	public void refreshCaptcha() {
		identifyRefreshView.setEnabled(false);
		identifyImage.setEnabled(false);
		identifyCodeEdit.setText(null);
		identifyImage.setImageDrawable(null);
		// requestRSA blocks on the network, so request "6039" with the device IMEI runs off the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> dataParams = new HashMap<String, Object>();
				dataParams.put("imei", DeviceUtil.getImei(LoginActivity.this));
				String result = HttpUtil.getInstance().requestRSA(dataParams, "6039");
				final HttpResponse response = JSON.parseObject(result, HttpResponse.class);

				// A null parse result or any code other than "0000" counts as failure and shows
				// the retry message.
				if (response == null || !"0000".equals(response.getResponseCode())) {
					LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							identifyImage.setEnabled(true);
							identifyRefreshView.setEnabled(true);
							Toast("验证码获取失败,请重试!");
						}
					});
				} else {
					LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							identifyRefreshView.setEnabled(true);
							identifyImage.setEnabled(true);

							// The response body is expected to be Base64 image data. A null bitmap
							// from decodeBase64Bitmap is reported as the same failure.
							Bitmap bitmap = decodeBase64Bitmap(response.getResponseBody());
							if (bitmap != null) {
								identifyImage.setImageBitmap(bitmap);
							} else {
								Toast("验证码获取失败,请重试!");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns null instead of throwing. Null or malformed Base64 input raises an exception that
	 * the catch turns into null. Bytes that are not a decodable image make decodeByteArray return
	 * null.
	 */
	private Bitmap decodeBase64Bitmap(String base64Data) {
		try {
			byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
			return NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * First sets the checkbox from the cached flag for the typed number: unchecked for non-phone
	 * text or a flag other than "true". setChecked fires the checkbox listener only when the state
	 * actually changes. The button is then enabled only with the box checked and both password and
	 * captcha non-blank. It is disabled when the password or user name is empty. Otherwise it is
	 * left as it was: with a number flagged "true", password "abc" and an empty captcha, neither
	 * branch runs.
	 */
	public void updateLoginButtonState() {
		if (UIHelper.isPhoneNumber(userNameEdit.getText().toString())) {
			// Agreement flags are stored per number under "LoginActivity" followed by the number,
			// so each account keeps its own consent state.
			String serviceState = cache.getAsString("LoginActivity" + userNameEdit.getText().toString());
			if (serviceState != null && serviceState.equals("true")) {
				serviceCheckBox.setChecked(true);
			} else {
				serviceCheckBox.setChecked(false);
			}
		} else {
			serviceCheckBox.setChecked(false);
		}
		// 登录按钮状态
		if (serviceCheckBox.isChecked() && passwordEdit.getText().toString().trim().length() != 0
				&& identifyCodeEdit.getText().toString().trim().length() != 0) {
			loginButton.setEnabled(true);
			loginButton.setBackgroundResource(R.drawable.button_bg);
		} else if (passwordEdit.getText().length() == 0 || userNameEdit.getText().length() == 0) {
			loginButton.setEnabled(false);
			loginButton.setBackgroundResource(R.drawable.btn_unable_bg);
		}
	}

	/**
	 * Routes toast requests from the presenter to buiderShow. Any exception, for example from null
	 * text, is printed and swallowed so the caller continues.
	 */
	@Override
	public void Toast(CharSequence text) {
		try {
			buiderShow(text.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raised through OnShowValidateDlg when the login needs new-device verification. Confirming
	 * opens CodeLoginActivity with the trimmed number. The isFinishing check avoids showing a
	 * dialog on a window that is being torn down.
	 */
	@Override
	public void showValidateDialog() {

		MyAlertDialog.Builder mBuilder = new MyAlertDialog.Builder(LoginActivity.this);
		mBuilder.setTitle("新设备验证");
		mBuilder.setMessage("由于您在新设备上登录，为了保障您的账户安全，需要验证身份");
		mBuilder.setPositiveButton("好", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CodeLoginActivity.startLoginFromYiji(LoginActivity.this, userNameEdit.getText().toString().trim());
			}
		});
		if (!isFinishing()) {
			mBuilder.show();
		}
	}

	/**
	 * Binds the views, restores the saved login name and cached "passWord", wires every listener
	 * and links the on-screen agreement text. It needs setContentView and cache to be ready, which
	 * onCreate guarantees by calling it afterwards.
	 */
	public void initData() {
		// Integer.parseInt throws NumberFormatException if this string resource is not a plain
		// integer.
		countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
		serviceCheckBox = (CheckBox) findViewById(R.id.service_checkbox);
		userNameEdit = (EditText) findViewById(R.id.user_name);
		passwordEdit = (EditText) findViewById(R.id.user_pwd);
		forgetPwdText = (TextView) findViewById(R.id.login_get_pwd);
		registerText = (TextView) findViewById(R.id.login_regedit);
		// The registration link is hidden in the OLE channel.
		if (VWeChatApplication.getApp().oleFilter()) {
			registerText.setVisibility(View.GONE);
		}
		userNameEdit.setText(LoginUtil.getLN(context));
		passwordEdit.setText(cache.getAsString("passWord"));
		avatarImage = (ImageView) findViewById(R.id.login_toxiang_iv);

		userNameRow = (LinearLayout) findViewById(R.id.user_name_row);
		problemLayout = (LinearLayout) findViewById(R.id.login_problem_ll);
		deleteUserNameLayout = (LinearLayout) findViewById(R.id.login_delusername);
		forgetPwdButton = (Button) findViewById(R.id.forget_pwd_btn);
		feedbackButton = (Button) findViewById(R.id.help_feedback_btn);
		cancelButton = (Button) findViewById(R.id.cancle_btn);
		problemText = (TextView) findViewById(R.id.login_problem_tv);
		pwdVisibleImage = (ImageView) findViewById(R.id.pwd_is_visible_iv);
		getCodeText = (TextView) findViewById(R.id.code_iv);
		phoneCodeText = (TextView) findViewById(R.id.phone_code_iv);

		findViewById(R.id.login_delpassword).setOnClickListener(this);

		identifyCodeEdit = (EditText) findViewById(R.id.identify_code);
		identifyImage = (ImageView) findViewById(R.id.identify_img);
		identifyView = findViewById(R.id.identify);
		identifyRefreshView = findViewById(R.id.identify_refresh);

		identifyImage.setOnClickListener(this);
		identifyRefreshView.setOnClickListener(this);
		phoneCodeText.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
		problemLayout.setOnClickListener(this);
		forgetPwdButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		getCodeText.setOnClickListener(this);
		findViewById(R.id.empty_view).setOnClickListener(this);

		String loginName = LoginUtil.getLN(context);
		boolean isRegedit = getIntent().getBooleanExtra("isRegedit", false);
		boolean setNewPWD = getIntent().getBooleanExtra("setNewPWD", false);
		// After a password reset, the toast wording depends on whether the "isJH" extra is also
		// true.
		if (setNewPWD) {
			if (getIntent().getBooleanExtra("isJH", false)) {
				showToast("注册成功,登录密码已以短信形式下发");
			} else {
				showToast("您登录密码已以短信形式下发");
			}
		}
		// A saved login name with no registration flag shows the stored avatar. Otherwise the
		// round default logo is shown. A registration arrival clears the number, and a
		// non-registration arrival may prefill the number from "phoneNumStr".
		if (!StringUtils.isEmpty(loginName) && !isRegedit) {
			loadAvatar();
		} else {
			BitmapDrawable drableHead = (BitmapDrawable) context.getResources().getDrawable(R.drawable.loginlogo);
			avatarImage.setImageBitmap(toRoundBitmap(drableHead.getBitmap()));
			if (!isRegedit) {
				String phoneNumStr = getIntent().getStringExtra("phoneNumStr");
				if (!StringUtils.isEmpty(phoneNumStr)) {
					userNameEdit.setText(phoneNumStr);
				}
			} else {
				userNameEdit.setText("");
			}

		}
		deleteUserNameLayout.setOnClickListener(this);

		userNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The delete button is visible only while the field has text.
				if (userNameEdit.getText().toString().isEmpty()) {
					deleteUserNameLayout.setVisibility(View.GONE);
				} else {
					deleteUserNameLayout.setVisibility(View.VISIBLE);
				}
				String loginName = LoginUtil.getLN(LoginActivity.this);
				// The stored avatar is shown only when the text equals the saved, non-empty login
				// name. Any other text, including a partial match, shows the default logo.
				if (arg0.toString().equals(loginName) && !StringUtils.isEmpty(loginName)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadAvatar();
						}
					});

				} else {
					BitmapDrawable drableHead = (BitmapDrawable) context.getResources().getDrawable(
							R.drawable.loginlogo);
					avatarImage.setImageBitmap(toRoundBitmap(drableHead.getBitmap()));
				}
				// Every edit of the number re-checks the agreement flag for the new text and
				// updates the login button.
				updateLoginButtonState();
			}
		});
		identifyCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLoginButtonState();
			}
		});
		// Shows the delete button only while the field has focus and text, and hides it whenever
		// focus leaves.
		userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!"".equals(userNameEdit.getText().toString())) {
						deleteUserNameLayout.setVisibility(View.VISIBLE);
					} else {
						deleteUserNameLayout.setVisibility(View.GONE);
					}
				} else {
					deleteUserNameLayout.setVisibility(View.GONE);
				}
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				updateLoginButtonState();
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Opens phone verification with type "1" from the registration link.
		registerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				Intent intent = new Intent(LoginActivity.this, VerifyPhoneNumActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		avatarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// 连续快速点击头像打开网络设置
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				mHits[mHits.length - 1] = SystemClock.uptimeMillis();
				if (mHits[0] > SystemClock.uptimeMillis() - 800) {
					showNetworkSettingsDialog();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// Saves the new state under the typed number's key, but only when the text is a valid
		// phone number. Enabling here requires a valid number, a non-blank password and a checked
		// box. The captcha is not considered, unlike in updateLoginButtonState.
		serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (UIHelper.isPhoneNumber(userNameEdit.getText().toString())) {
					cache.put("LoginActivity" + userNameEdit.getText().toString(), String.valueOf(isChecked));
				}

				// 登录按钮状态
				if (UIHelper.isPhoneNumber(userNameEdit.getText().toString()) && passwordEdit.getText().toString().trim().length() != 0
						&& serviceCheckBox.isChecked()) {
					loginButton.setEnabled(true);
					loginButton.setBackgroundResource(R.drawable.button_bg);
				} else {
					loginButton.setEnabled(false);
					loginButton.setBackgroundResource(R.drawable.btn_unable_bg);
				}

			}
		});
		// Links the on-screen service_text line with the same two targets and channel-dependent
		// offsets that createAgreementText uses for the dialog.
		ClickableSpan spansetting = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				NBSActionInstrumentation.onClickEventEnter(widget, this);
				Intent intent = new Intent(LoginActivity.this, ServiceBrowserActivity.class);
				intent.putExtra("app_name", getResources().getString(R.string.vwt_services_protocols));
				String serviceUrl;
				if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
					serviceUrl = URLConnect.createHtmlUrl("/h5/html/agreeMent/indexole.html");
				} else {
					serviceUrl = URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html");
				}
				intent.putExtra("url", serviceUrl);
				intent.putExtra("hideRight", true);
				startActivity(intent);
				NBSActionInstrumentation.onClickEventExit();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false); // 去掉下划线
			}
		};
		ClickableSpan spansetting2 = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				NBSActionInstrumentation.onClickEventEnter(widget, this);
				Intent intent = new Intent(LoginActivity.this, ServiceBrowserActivity.class);
				intent.putExtra("app_name", getResources().getString(R.string.vwt_services_privacy));
				String privacyUrl;
				if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
					privacyUrl = URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacyole.html");
				} else {
					privacyUrl = URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacy.html");
				}
				intent.putExtra("url", privacyUrl);
				intent.putExtra("hideRight", true);
				startActivity(intent);
				NBSActionInstrumentation.onClickEventExit();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false); // 去掉下划线
			}
		};
		SpannableStringBuilder style = new SpannableStringBuilder(((TextView) findViewById(R.id.service_text)).getText());
		if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 7, 15,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(spansetting, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 16, style.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(spansetting2, 16, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 7, 16,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(spansetting, 7, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 17, style.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(spansetting2, 17, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The zero-width space keeps the privacy span from reaching the end of the text.
		style.append("\u200B");

		((TextView) findViewById(R.id.service_text)).setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
				.getInstance());
		((TextView) findViewById(R.id.service_text)).setText(style);
	}

	/**
	 * Counts unknown-sources prompts for this activity instance. installNormal shows the prompt
	 * only while the count is 0.
	 */
	int installPromptCount = 0;

	/**
	 * Starts the system package installer for the APK at path. From API 24 it builds a
	 * FileProvider content URI with a read grant. From API 26, without install permission, it
	 * shows the prompt once, saves path in the application object and opens the settings screen
	 * with request 9876. onActivityResult then calls this again. Below API 24 it uses a plain file
	 * URI. Launch failures are printed and ignored.
	 */
	public void installNormal(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= 24) {
			// getUriForFile throws IllegalArgumentException if this authority or the file's
			// directory is not declared for the provider.
			Uri contentUri = FileProvider.getUriForFile(context, "com.bramero.ochat.fileProvider", new File(path));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			if (Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls()) {
				// 没有安装未知应用来源权限时，只提示一次
				if (installPromptCount == 0) {
					new MyAlertDialog.Builder(LoginActivity.this).setTitle("温馨提醒").setCancelable(false).setMessage("请允许未知来源安装应用，该权限仅用于应用内拉起应用安装，如拒绝将无法拉起安装！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Uri packageURI = Uri.parse("package:" + LoginActivity.this.getPackageName());
									Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
									VWeChatApplication.getInstance().setInstallPath(path);
									startActivityForResult(intent, 9876);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					installPromptCount++;
				}
				// Returns without installing whenever the permission is still missing. After the
				// first prompt, later calls return silently.
				return;
			}
		} else {
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		}
		try {
			this.context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Request 9876 retries installNormal once a saved install path exists. Every other result with
	 * data puts the returned number into the field and the returned password and number into the
	 * presenter. Only 1001/1002 (forgot password) fills the password field and logs in with mode
	 * 3. Only 1002/1003 logs in with mode 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9876 && StringUtils.isNotEmpty(VWeChatApplication.getInstance().getInstallPath())) {
			installNormal(VWeChatApplication.getInstance().getInstallPath());
		}
		// Activities closed without setResult data arrive here with null data and change nothing.
		if (null == data) {
			return;
		}
		AutoLoginPresenter presenter = (AutoLoginPresenter) this.presenter;
		userNameEdit.setText(data.getStringExtra("phone_num"));
		presenter.setPassword(data.getStringExtra("phone_pwd"));
		presenter.setTelNum(data.getStringExtra("phone_num"));
		if (requestCode == 1001 && resultCode == 1002) {
			passwordEdit.setText(data.getStringExtra("phone_pwd"));
			presenter.startLogin(3);
		} else if (requestCode == 1002 && resultCode == 1003) {
			presenter.startLogin(1);
		}

	}

	public TextView phoneCodeText;
	private ImageView avatarImage;
	TextView registerText;

	/**
	 * Created in onCreate after initData. It is cast to AutoLoginPresenter wherever setters or
	 * startLogin are needed.
	 */
	private IAutoLoginPresenter presenter;

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
			// Blank number or password stops here with a message. Otherwise the presenter receives
			// number, password and captcha text as its token. It uses mode 1 when
			// needNewDeviceVerify is set and mode 3 otherwise.
			case R.id.login_submit:
				if (userNameEdit.getText().toString().trim().length() == 0) {
					buiderShow("请输入手机号码");
				} else if (passwordEdit.getText().toString().trim().length() == 0) {
					buiderShow("请输入密码");
				} else {
					AutoLoginPresenter autoLoginPresenter = (AutoLoginPresenter) presenter;
					autoLoginPresenter.setPassword(passwordEdit.getText().toString().trim());
					autoLoginPresenter.setTelNum(userNameEdit.getText().toString().trim());
					autoLoginPresenter.setToken(identifyCodeEdit.getText().toString().trim());
					if (needNewDeviceVerify) {
						autoLoginPresenter.startLogin(1);
					} else {
						autoLoginPresenter.startLogin(3);
					}
				}
				break;
			// One-tap login checks, in order: agreement checked, call permission granted, network
			// available, SIM ready. Each failed check shows a message and leaves. A failed
			// permission check only leaves the switch.
			case R.id.login_submit2:
				if (!serviceCheckBox.isChecked()) {
					buiderShow("请查看并同意上述《服务协议》");
					// Every early return calls onClickEventExit to keep each onClickEventEnter
					// paired.
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				boolean requestCallPhonePermission = PhoneRightsUtils.requestCallPhonePermission(LoginActivity.this);
				if (requestCallPhonePermission) {
					if (!NetworkUtils.isAvailable(LoginActivity.this)) {
						Toast.makeText(LoginActivity.this, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					if (!isSimReady()) {
						Toast.makeText(context, "未检测到SIM卡", Toast.LENGTH_LONG).show();
						NBSActionInstrumentation.onClickEventExit();
						return;
					} else {
						// Below Android Q a readable SIM serial sets "sim_state" to "1". On Q and
						// later this step is skipped.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
							String simSerial = getSimSerial(context);
							if (simSerial != null && simSerial.length() > 0) {
								cache.put("sim_state", "1");
							}
						}
						AuthnHelper mAuthnHelper = AuthnHelper.getInstance(context);
						startLoading();
						mAuthnHelper.init("YOUR_APP_ID", "YOUR_APP_KEY");
						mAuthnHelper.getTokenImp("3", new TokenListener() {
							@Override
							public void onGetTokenComplete(JSONObject jsonObject) {
								// Converts the org.json result into a fastjson object by way of
								// its string form.
								com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation
										.toString(jsonObject) : jsonObject.toString());
								// Result "103000" with a token proceeds to the server login.
								// "200008" asks the user to turn on mobile data. Anything else
								// shows resultDesc or a generic message and stops loading.
								if (jsonObj.containsKey("resultCode") && jsonObj.getString("resultCode").equals("103000")
										&& jsonObj.containsKey("token")) {// 获取token
									// loginWithToken makes its network request synchronously, so
									// it runs on a new worker thread. It posts its own UI work
									// back to the main thread.
									new Thread(new Runnable() {
										@Override
										public void run() {
											loginWithToken(true, jsonObj.getString("token"));
										}
									}).start();
								} else if (jsonObj.containsKey("resultCode") && jsonObj.getString("resultCode").equals("200008")) {
									CommonUtils.showToast(context, "请打开移动数据网络再次尝试！");
									stopLoading();
								} else {
									if (jsonObj.containsKey("resultDesc")) {
										CommonUtils.showToast(context, jsonObj.getString("resultDesc"));
									} else {
										CommonUtils.showToast(context, "服务器异常，请稍候再试");
									}
									stopLoading();
								}
							}
						});
					}
				}
				break;
			case R.id.cancle_btn:
				collapseProblemPanel(problemLayout);
				break;
			// Toggles between masked and plain password and the matching icon. Changing the
			// transformation method moves the cursor, so setSelection puts it back at the end.
			case R.id.login_delpassword:
				if (pwdVisible) {
					pwdVisibleImage.setBackgroundResource(R.drawable.pwd_invisible_img);
					pwdVisible = false;
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置密码不可见
				} else {
					pwdVisibleImage.setBackgroundResource(R.drawable.pwd_visible_img);
					pwdVisible = true;
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置密码可见
				}
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
				break;
			// Clearing both fields fires their watchers, which reset the avatar and the login
			// button.
			case R.id.login_delusername:
				userNameEdit.setText("");
				passwordEdit.setText("");
				deleteUserNameLayout.setVisibility(View.GONE);
				break;
			// The password reset screen answers with request 1001. onActivityResult then logs in
			// automatically when it returns result 1002.
			case R.id.forget_pwd_btn:
				collapseProblemPanel(problemLayout);
				Intent intent = new Intent(LoginActivity.this, VerifyCodeActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("phone_num", userNameEdit.getText().toString());
				startActivityForResult(intent, 1001);
				break;
			// Both code buttons need a valid phone number and start GetCodeTask, differing only in
			// the final argument ("0" here, "1" below). Replies come back through handler, which
			// also hides the loading dialog.
			case R.id.code_iv:
				if (UIHelper.isPhoneNumber(userNameEdit.getText().toString().trim())) {
					showLoadingDialog("正在获取验证码...");
					new GetCodeTask(LoginActivity.this, userNameEdit.getText().toString().trim(), handler, "0").execute();
				} else {
					buiderShow("请输入正确手机号");
				}
				break;
			case R.id.phone_code_iv:
				if (UIHelper.isPhoneNumber(userNameEdit.getText().toString().trim())) {
					showLoadingDialog("正在获取验证码...");
					new GetCodeTask(LoginActivity.this, userNameEdit.getText().toString().trim(), handler, "1").execute();
				} else {
					buiderShow("请输入手机号码");
				}
				break;
			case R.id.help_feedback_btn:
				// 意见反馈
				collapseProblemPanel(problemLayout);
				// Opens the help and feedback page with an empty title and the right-hand button
				// hidden.
				String adressUrl = URLConnect.createHtmlUrl("/h5/html/helpBack/index.html");
				Intent in = new Intent(LoginActivity.this, ServiceBrowserActivity.class);
				in.putExtra("app_name", "");
				in.putExtra("url", adressUrl);
				in.putExtra("hideRight", true);
				startActivity(in);
				break;
			// A tap on the empty area outside the panel collapses it.
			case R.id.empty_view:
				collapseProblemPanel(problemLayout);
				break;
			case R.id.login_problem_ll:
				expandProblemPanel(v);
				break;
			// Both the captcha image and its refresh control request a new captcha.
			case R.id.identify_img:
			case R.id.identify_refresh:
				refreshCaptcha();

				break;
			// Opens code login with the trimmed number.
			case R.id.login_get_pwd:
				CodeLoginActivity.startLogin(LoginActivity.this, userNameEdit.getText().toString().trim());
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * onCreate must run in this order. cache is read by initSysUrl and initData. Both receivers
	 * registered here are unregistered in onDestroy. presenter exists only after initData. The
	 * captcha refresh and first-run dialog come last, once the views are bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(LoginActivity.class.getName());
		content = getIntent().getStringExtra("content");
		cache = ACache.get(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login2);
		TitleBar titlebar = new TitleBar();
		titlebar.setStatusBarColor(this, R.color.subscribe_item_selected_bg);
		intentFilter = new IntentFilter(Constant.LOGIN_BROAD);
		myBroadcast = new MyBroadcast();
		// 注册广播
		registerReceiver(myBroadcast, intentFilter);
		// Marks the login screen as started and records the time in milliseconds. The back key
		// later sets "start" to "false".
		cache.put("start", "true");
		cache.put("login_time", System.currentTimeMillis() + "");
		findViewById(R.id.login_submit).setOnClickListener(this);
		submit2Button = (Button) findViewById(R.id.login_submit2);
		submit2Button.setOnClickListener(this);
		// The one-tap button is shown only in the OLE channel.
		if (!VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
			submit2Button.setVisibility(View.GONE);
		}
		loginButton = (Button) findViewById(R.id.login_submit);
		scroller = ScrollerCompat.create(loginButton.getContext());
		initSysUrl();
		// The version check is skipped when the "isQuite" extra is true.
		if (!getIntent().getBooleanExtra("isQuite", false)) {
			new VersionCheck(this).checkVersion(false);// 检测最新版本，升级
		}
		initData();
		initAnimations();
		presenter = new AutoLoginPresenter(this, LoginActivity.this, this, this);

		// An "isTiShi" extra is shown once as a notice dialog.
		String string = getIntent().getStringExtra("isTiShi");
		if (!StringUtils.isEmpty(string)) {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage(string);
			builder.setPositiveButton("确定", null);
			builder.show();
		}
		// Initializes the token helper and clears its cache at startup. Exceptions are printed and
		// do not stop onCreate.
		try {
			AuthnHelper mAuthnHelper = null;
			mAuthnHelper = AuthnHelper.getInstance(context);
			mAuthnHelper.init("YOUR_APP_ID", "YOUR_APP_KEY");
			mAuthnHelper.clearChache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Listens for system-dialog close broadcasts, which carry the home and recent-apps reasons
		// that homeKeyReceiver handles.
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		ReactNativePreLoader.preLoadCrash(this, "DvaStarter");

		updateLoginButtonState();

		refreshCaptcha();
		// 显示服务协议弹框
		String serviceProtocolStr = cache.getAsString("firstInstall");
		// A missing key (first launch) or "true" shows the agreement dialog, which cannot be
		// cancelled. Agreeing stores "false", so it is not shown again.
		if (serviceProtocolStr == null || serviceProtocolStr.equals("true")) {
			MyAlertDialog.Builder mBuilder = new MyAlertDialog.Builder(LoginActivity.this);
			mBuilder.setTitle("服务协议与隐私政策");
			mBuilder.setView(createAgreementText()).setCancelable(false).setPositiveButton("同意", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					cache.put("firstInstall", "false");
					dialog.dismiss();


					if (!PhoneRightsUtils.hasPhonePermissions(LoginActivity.this)) {// 检测权限
						// Shown only when phone permissions are missing. The positive-role button
						// only dismisses. The negative-role button requests the permissions.
						MyAlertDialog.Builder builder = new MyAlertDialog.Builder(LoginActivity.this);
						builder.setTitle("权限提示");
						builder.setView(createTextView(VWeChatApplication.getApplication().getString(R.string.app_name) + "需要获取访问设备上的照片、媒体内容和文件，以及读取手机通话记录权限，以保证您正常使用聊天、工作圈发送上传图片、上传文件、来电弹屏及通讯录等功能。",
								LoginActivity.this)).setCancelable(false)
								.setPositiveButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setNegativeButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								PhoneRightsUtils.requestPhonePermissions(LoginActivity.this);
								dialog.dismiss();
							}
						});
						AlertDialog dia = builder.create();
						dia.show();
					}
				}
			}).setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Refusing the agreement ends the whole process.
					System.exit(0);

				}
			});
			AlertDialog dlg = mBuilder.create();
			dlg.show();
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Adds a single item. onMenuItemSelected opens network settings whichever item is chosen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("网络设置");
		return true;
	}

	/**
	 * Unregisters the two receivers registered once in onCreate. Unregistering a receiver that is
	 * not registered throws IllegalArgumentException.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcast);
		unregisterReceiver(homeKeyReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press dismisses the loading dialog before the key is handled.
		dismissLoadingDialog();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the help panel open, back only collapses it and the screen stays.
			if (problemExpanded) {
				collapseProblemPanel(problemLayout);
				return false;
			}
			inForeground = false;
			// Leaving by back marks "start" false, clears the share intent, finishes all tracked
			// activities, broadcasts the close, then finishes this screen.
			cache.put("start", "false");VWeChatApplication.getInstance().setShareIntent(null);
			ActivityManager.finishAll();
			LoginUtil.sendCloseLogin(context.getApplicationContext());
			finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			inForeground = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		showNetworkSettingsDialog();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (inForeground) {
		}
	}

	/**
	 * Each resume shows the sd-card dialog only while sdcardDialogShowing is false. It shows the
	 * no-network dialog only while networkDialogShowing is false and there is no connection.
	 */
	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(LoginActivity.class.getName());
		super.onResume();
		inForeground = true;

		if (!sdcardDialogShowing) {
			showSdcardMissingDialog();
		}

		if (!networkDialogShowing) {
			// 监听网络
			if (!NetworkUtils.isConnected(LoginActivity.this)) {
				showNoNetworkDialog();
			}
		}
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * Full-screen welcome image shown during login. Opened by startLoading and cancelled by
	 * dismissDialogs.
	 */
	Dialog splashDialog;
	private LoadingDialog loadingDialog2;
	/**
	 * Broadcast reason "homekey" marks the screen as in the background. "recentapps" sets the
	 * application's goBack flag if it is not already set.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// recent apps key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// has clicked HOME KEY
					inForeground = false;

				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// has clicked RECENTAPPS KEY
					if (!VWeChatApplication.getInstance().isGoBack()) {
						VWeChatApplication.getInstance().setGoBack(true);
					}
				}
			}
		}
	};

	/**
	 * Returns early while the splash is already showing, so repeated calls do not stack dialogs.
	 * Any old loading dialog is dismissed and a new bottom-aligned one is shown. The OLE channel
	 * prefixes its text.
	 */
	@Override
	public void startLoading() {
		if (splashDialog != null && splashDialog.isShowing()) {
			return;
		}
		splashDialog = new Dialog(this, R.style.dialog_theme);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.welcome);
		splashDialog.setContentView(imageView);
		splashDialog.show();
		if (loadingDialog2 != null && loadingDialog2.isShowing()) {
			loadingDialog2.dismiss();
			loadingDialog2 = null;
		}
		String string = "正在努力加载中.";
		if (VWeChatApplication.getInstance().oleFilter(context)) {
			string = "小O" + string;
		}
		loadingDialog2 = new LoadingDialog(this, R.style.dialogNeed, string, "", true);
		loadingDialog2.getWindow().setGravity(Gravity.BOTTOM);
		loadingDialog2.show();
	}

	/**
	 * Closes the base loading dialog, then the splash and bottom loading dialogs. Passing 1 to
	 * dismissDialogs leaves the password field untouched.
	 */
	@Override
	public void stopLoading() {
		dismissLoadingDialog();
		dismissDialogs(1);
	}

	private Bitmap toRoundBitmap(Bitmap bitmap) {
		return ImageUtils.toRound(bitmap);
	}

	/**
	 * A LOGIN_BROAD intent stops any loading UI. When its IS_CLOSE extra is true, the screen also
	 * closes.
	 */
	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && Constant.LOGIN_BROAD.equals(intent.getAction())) {
				stopLoading();
				if (intent.getBooleanExtra("IS_CLOSE", false)) {
					closeLogin();
				}
			}
		}
	}

	/**
	 * Animates the panel from its measured height to the login_problem dimension over 200 ms by
	 * rewriting the layout height on each frame. From 40 px to 200 px, delta is 160, so at half
	 * time the height is 40 + 80 = 120. The action buttons appear only when the animation ends.
	 */
	private void expandProblemPanel(View problemLayout) {
		problemExpanded = true;
		problemLayout.setBackgroundColor(getResources().getColor(R.color.longin_problem_color));
		final int width = problemLayout.getMeasuredHeight();
		problemHeight = (int) (getResources().getDimension(R.dimen.login_problem));
		heightDelta = problemHeight - width;
		final View view = problemLayout;

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				view.getLayoutParams().height = width + (int) (heightDelta * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				forgetPwdButton.setVisibility(View.VISIBLE);
				feedbackButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				problemText.setVisibility(View.GONE);
			}
		});

		anim.setDuration(200);
		view.startAnimation(anim);

	}

	/**
	 * Called on a worker thread. It clears the auto flag and cached member info, then sends
	 * request "9000" with device, version, channel, token and a random 256-length aesKey generated
	 * per call. The reply is handled on the UI thread. "0000" with a newFileUrl hands the data to
	 * the presenter's saveLoginInfo. "-1024" opens the register/login choice. Empty or other
	 * replies show a failure and stop loading.
	 */
	public void loginWithToken(boolean isWo, String token) {

		VWeChatApplication.getInstance().setAuto(false);
		String aesKey = GGUtil.getStringRandom(256);
		LoginUtil.clearMemberInfo();
		Map<String, Object> dataParams = new HashMap<String, Object>();
		String version = AppUtils.getVersionName(VWeChatApplication.getApplication());
		dataParams.put("clientType", "android");
		dataParams.put("imei", DeviceUtil.getImei(context));
		dataParams.put("clientVersion", version);
		dataParams.put("clientModel", HttpUtil.getInstance().getMobileInfo());
		dataParams.put("aesKey", aesKey);
		dataParams.put("token", token);
		dataParams.put("appid", "YOUR_APP_ID");
		if (VWeChatApplication.getInstance().oleFilter(context)) {
			dataParams.put("fromchannel", "OLE");// 请求的渠道来源
		} else {
			dataParams.put("fromchannel", "VWT");
		}
		String result = HttpUtil.getInstance().requestRSA(dataParams, "9000");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (StringUtils.isEmpty(result)) {
					CommonUtils.showToast(context, "数据异常，登陆失败");
					stopLoading();
					return;
				}

				HttpResponse response = JSON.parseObject(result, HttpResponse.class);
				if ("0000".equals(response.getResponseCode())) {
					if (StringUtils.isNotEmpty(response.getResponseBody())) {
						com.alibaba.fastjson.JSONObject parseObject = JSON.parseObject(response.getResponseBody());
						String newFileUrl = null;
						String telNum = null;
						if (parseObject != null) {
							newFileUrl = parseObject.getString("newFileUrl");
							telNum = (String) parseObject.get("telNum");
						}
						// A successful reply without newFileUrl only stops loading, with no
						// message.
						if (StringUtils.isEmpty(newFileUrl)) {
							stopLoading();
						} else {
							IAutoLoginPresenter iAutoLoginPresenter = presenter;
							AutoLoginPresenter autoLoginPresenter = (AutoLoginPresenter) iAutoLoginPresenter;
							try {
								autoLoginPresenter.setTelNum(telNum);
								// saveLoginInfo continues the login. If it throws, the user sees
								// "登录失败" and loading stops.
								autoLoginPresenter.saveLoginInfo(parseObject, newFileUrl);
							} catch (Exception e) {
								e.printStackTrace();
								Toast("登录失败");
								stopLoading();
							}
						}
					}

				} else if ("-1024".equals(response.getResponseCode())) {
					// In the OLE channel the unregistered number goes to RecommendActivity.
					// Otherwise the session id and region list ("cities") are stored before
					// JudgeIsLoginOrRegist opens with isRegist false.
					if (VWeChatApplication.getApp().oleFilter()) {
						Intent intent = new Intent(LoginActivity.this, RecommendActivity.class);
						intent.putExtra("showTitle", "本机一键登陆");
						startActivity(intent);
					} else {
						com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.getResponseBody());
						VWeChatApplication.getInstance().setSessionId(jsonObject.getString("sessionId"));
						JSONArray cities = jsonObject.getJSONArray("regionInfo");
						if (cities != null) {
							cache.put("cities", cities.toString());
						}

						Intent intent = new Intent(LoginActivity.this, JudgeIsLoginOrRegist.class);
						intent.putExtra("telNum", jsonObject.getString("telNum"));
						intent.putExtra("isRegist", false);
						startActivity(intent);
					}
				} else {
					CommonUtils.showToast(context, "服务器异常，登陆失败");
					stopLoading();
				}
			}
		});

	}

	/**
	 * Body for the permission explanation dialog: black 16sp text with extra line spacing and wide
	 * horizontal padding.
	 */
	private TextView createTextView(String content, Activity activity) {
		TextView text = new TextView(activity);
		text.setText(content);
		text.setTextColor(activity.getResources().getColor(R.color.black));
		text.setLineSpacing(15, 1);
		text.setTextSize(16);
		text.setPadding(130, 20, 130, 20);
		return text;
	}

	/**
	 * 获取SIM卡序列号
	 */
	@SuppressLint("HardwareIds")
	public String getSimSerial(Context context) {
		// Returns null only when READ_SMS, READ_PHONE_NUMBERS and READ_PHONE_STATE are all denied.
		// One granted permission is enough to query the serial.
		String simSerial = null;
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
				!= PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS)
				!= PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		simSerial = telephoneManager.getSimSerialNumber();
		return simSerial;
	}

	/**
	 * The arguments only act as a flag. With none, the password is cleared if the application is
	 * in auto mode, and auto mode is reset. Every call in this class passes 1, which skips that
	 * step. Both dialogs are cancelled only while the activity is not finishing.
	 */
	private void dismissDialogs(int... params) {
		if (params.length == 0) {
			if (VWeChatApplication.getInstance().isAuto) {
				passwordEdit.setText("");
			}
			VWeChatApplication.getInstance().setAuto(false);
		}
		if (null != splashDialog) {
			if (!isFinishing())
				splashDialog.cancel();
		}
		if (null != loadingDialog2 && !isFinishing()) {
			loadingDialog2.cancel();
		}
	}

	/**
	 * Shrinks the panel from its measured height to the login_problem_target dimension over 200
	 * ms. From 200 px to 40 px, delta is 160, so at a quarter of the time the height is 200 − 40 =
	 * 160. The background resets right away, and the buttons hide at the end.
	 */
	private void collapseProblemPanel(final View problemLayout) {
		problemExpanded = false;
		final int height = problemLayout.getMeasuredHeight();
		problemHeight = (int) (getResources().getDimension(R.dimen.login_problem_target));
		heightDelta = height - problemHeight;
		final View view = problemLayout;

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				view.getLayoutParams().height = height - (int) (heightDelta * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				forgetPwdButton.setVisibility(View.GONE);
				feedbackButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				problemText.setVisibility(View.VISIBLE);
			}
		});

		anim.setDuration(200);
		view.startAnimation(anim);
		problemLayout.setBackgroundColor(getResources().getColor(R.color.subscribe_item_selected_bg));
	}

	/**
	 * The restart, start and stop overrides only wrap the super calls with NBS timing hooks.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(LoginActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(LoginActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(LoginActivity.class.getName());
		super.onStop();
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * When the countdown ends, the code button is clickable again with its original label.
		 */
		@Override
		public void onFinish() {
			getCodeText.setEnabled(true);
			getCodeText.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the seconds, so 59500 ms left shows 59s. The button stays
			// disabled while ticking.
			getCodeText.setText("获取中(" + millisUntilFinished / 1000 + "s)");
			getCodeText.setEnabled(false);
		}
	}
}
