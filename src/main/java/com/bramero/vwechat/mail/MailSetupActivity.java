/*
 * Lets the user enter IMAP and SMTP server settings plus a mail account and password, tests the
 * receive connection, and on success stores everything and opens the mail main screen. onCreate
 * looks up the views, then initData fills them from MailConfigModel before it attaches the account
 * listeners. Emptying the account field, or leaving it while both server names are blank, clears
 * or auto-fills the server fields through fillFields. The top-bar save button runs saveAndConnect.
 * It validates on the UI thread, tests the IMAP connection on a background thread through
 * checkConnection, then returns to the UI thread through the inherited ctx to save or to show one
 * of two failure dialogs.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.managecompany.utils.ValidateUtils;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.Toast;
import com.rennodor.utils.StringUtils;

import jodd.mail.ReceiveMailSession;

/**
 * Handles clicks for both top-bar buttons, and text and focus changes for the account field only.
 */
@NBSInstrumented
public class MailSetupActivity extends BaseActivity implements View.OnClickListener,TextWatcher,View.OnFocusChangeListener{

	private Context activityContext;

	private LinearLayout rightButton;

	private EditText imapServerName;

	private EditText imapPort;

	/**
	 * Checked maps to receivessl 1 and unchecked to 0, both when saving and when filling from a
	 * config.
	 */
	private CheckBox imapSsl;

	private EditText smtpServerName;

	private EditText smtpPort;

	private CheckBox smtpSsl;

	private EditText mailUserName;

	private EditText mailPassword;

	private TextView titleText;

	private TextView saveText;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// startTracing and activityCreateEndIns bracket the whole of onCreate, so they must stay
		// the first and last calls.
		NBSTraceEngine.startTracing(MailSetupActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_setup_activity);
		LogFileUtil.getInstance().writeOtherLog("mail", "MailSetupActivity onCreate");
		activityContext = MailSetupActivity.this;

		// initViews must run before initData, because initData writes into the views that
		// initViews looks up.
		initViews();
		initData();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initData() {
		// If loadMailConfig yields null, fillFields blanks every server field and unchecks both
		// SSL boxes.
		fillFields(MailConfigModel.loadMailConfig());
		mailUserName.setText(MailConfigModel.getUserName());
		mailPassword.setText(MailConfigModel.getPassword());
		// Listeners are added only after the stored values are set, so the initial setText never
		// reaches afterTextChanged, which would wipe the fields just filled when the stored
		// account is empty.
		mailUserName.addTextChangedListener(this);
		mailUserName.setOnFocusChangeListener(this);
	}

	private void initViews() {

		titleText = (TextView) findViewById(R.id.a_topbar_title_text);
		rightButton =  (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		saveText = (TextView) findViewById(R.id.ll_upadte_tv);
		saveText.setText("保存");
		titleText.setText("服务器设置");

		rightButton.setOnClickListener(this);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		imapServerName = (EditText) findViewById(R.id.imap_server_name);
		imapPort = (EditText) findViewById(R.id.imap_port);
		imapSsl = (CheckBox) findViewById(R.id.imap_ssl);
		smtpServerName = (EditText) findViewById(R.id.smtp_server_name);
		smtpPort = (EditText) findViewById(R.id.smtp_port);
		smtpSsl = (CheckBox) findViewById(R.id.smtp_ssl);

		mailUserName = (EditText) findViewById(R.id.mail_user_name);
		mailPassword = (EditText) findViewById(R.id.mail_password);
	}

	private void saveAndConnect() {
		// Validation below sees the raw text; only the server values are trimmed, when they are
		// copied into the config.
		final String receiveadderss = imapServerName.getText().toString();
		final String receiveport = imapPort.getText().toString();
		final String smtpaddress = smtpServerName.getText().toString();
		final String smptport = smtpPort.getText().toString();
		final String username = mailUserName.getText().toString();
		final String password = mailPassword.getText().toString();

		// A failing check throws, so only the first missing field is reported, checked in the
		// order account, password, receive address, receive port, send address, send port, and
		// nothing after it runs.
		try {
			ValidateUtils.checkNotEmpty(username, "请输入邮箱账号");
			ValidateUtils.checkNotEmpty(password, "请输入邮箱密码");
			ValidateUtils.checkNotEmpty(receiveadderss, "请输入收件服务器地址");
			ValidateUtils.checkNotEmpty(receiveport, "请输入收件服务器端口");
			ValidateUtils.checkNotEmpty(smtpaddress, "请输入发件服务器地址");
			ValidateUtils.checkNotEmpty(smptport, "请输入发件服务器端口");
		} catch (ValidateEmptyException vee) {
			Toast.makeText(this, vee.getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The cached login-success key is removed before the attempt, so it is gone whatever the
		// outcome.
		ACache.create().remove("is_email_login_success");

		final MailConfig config = new MailConfig();
		config.setReceiveadderss(receiveadderss.trim());
		config.setReceiveport(receiveport.trim());
		config.setSmtpaddress(smtpaddress.trim());
		config.setSmtpport(smptport.trim());
		config.setReceivessl(imapSsl.isChecked() ? 1 : 0);
		config.setSmtpssl(smtpSsl.isChecked() ? 1 : 0);

		// The two failure dialogs dismiss this loading dialog.
		showLoadingDialog();

		// The connection test runs off the UI thread, and every branch that touches views posts
		// back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int connectState;
				try {
					// Integer.parseInt in checkConnection throws for a non-numeric receive port
					// such as "99a", which is mapped to state 2 and so to the generic
					// connection-failure dialog.
					connectState = checkConnection(config, username, password);
				} catch (NumberFormatException e) {
					connectState = 2;
				}

//				连接邮箱服务器结果：0成功、1授权失败、2其它
				switch (connectState){
					case 0:
						((Activity) ctx).runOnUiThread(new Runnable(){
							@Override
							public void run(){
								// Only a successful test persists the config, account and
								// password; a failed attempt leaves the stored values as they
								// were.
								MailConfigModel.saveMailConfig(config);
								MailConfigModel.saveUserName(username);
								MailConfigModel.savePassword(password);
								//未绑定过邮箱时上报积分
								if(!MailConfigModel.getFirstBoundMail().equals("true")){
									MailPointsUtils mailPointsUtils = new MailPointsUtils();
									mailPointsUtils.reportPoints("01");
								}
								// The login mark and the CONNECT_FINISH broadcast come before the
								// main screen starts and this activity finishes.
								MailConfigModel.markLoggedIn();
								sendBroadcast(new Intent("com.bramero.vwechat.mail.constant.CONNECT_FINISH"));
								ctx.startActivity(new Intent(ctx, MailMainActivity.class));
								((Activity) ctx).finish();
							}
						});
						break;
					case 1:
						showAuthFailDialog();
						break;
					case 2:
						showConnectFailDialog();
						break;
					default:
						break;
				}
			}
		}).start();
	}

	/**
	 * Safe to call from the worker thread, because all its work is posted to the UI thread, where
	 * it first removes the loading dialog.
	 */
	public void showConnectFailDialog() {
		((Activity) ctx).runOnUiThread(new Runnable() {
			public void run() {
				dismissLoadingDialog();

				// A finishing activity gets no dialog, but the loading dialog is still dismissed
				// first.
				if (!((Activity) ctx).isFinishing()) {
					MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
							ctx);
					builder.setTitle("温馨提示");
					builder.setMessage("连接邮箱服务器失败。");

					// With cancel turned off, only the confirm button or the key listener below
					// can close the dialog.
					builder.setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Returning true consumes the back key, so back closes only the
							// dialog; other keys return false and pass on.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							}
							return false;
						}
					});
					MyAlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
	}


	/**
	 * Follows the same flow as showConnectFailDialog and is used for state 1, with a message
	 * asking the user to check the account and password.
	 */
	public void showAuthFailDialog() {
		((Activity) ctx).runOnUiThread(new Runnable() {
			public void run() {
				dismissLoadingDialog();

				if (!((Activity) ctx).isFinishing()) {
					MyAlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
					builder.setTitle("温馨提示");
					builder.setMessage("连接邮箱服务器失败,请检查账号密码是否正确。");

					builder.setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							}
							return false;
						}
					});
					MyAlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the account, for example by deleting its last character, blanks the password
		// and all server fields, so the next focus loss can auto-fill defaults for a new account.
		if(s.length()==0){
			mailPassword.setText(null);
			fillFields(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// The left button closes the screen without saving; the right button validates, tests and
		// saves.
		if (v.getId() == R.id.a_topbar_left_btn) {
			this.finish();
		} else if (v.getId() == R.id.a_topbar_right_btn) {
			saveAndConnect();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus loss, defaults are looked up by account only when both server-name fields are
		// empty, so typed server values are not overwritten; leaving the account field with the
		// IMAP server filled does nothing.
		if(!hasFocus&&StringUtils.isEmpty(imapServerName.getText().toString())&&
				StringUtils.isEmpty(smtpServerName.getText().toString())) {
			String account = mailUserName.getText().toString();
			MailConfig config = MailDefaultConfigModel.getInstance().getMailConfig(account);
			fillFields(config);
		}
	}

	/**
	 * With null, clears every server field and unchecks both SSL boxes. Otherwise each widget
	 * takes the matching config value, and a box is checked only for the value 1. The account and
	 * password fields are never touched here.
	 */
	private void fillFields(MailConfig config){
		if(config!=null){
			imapServerName.setText(config.getReceiveadderss());
			imapPort.setText(config.getReceiveport());
			imapSsl.setChecked(config.getReceivessl()==1);
			smtpPort.setText(config.getSmtpport());
			smtpServerName.setText(config.getSmtpaddress());
			smtpSsl.setChecked(config.getSmtpssl()==1);
		}else {
			imapServerName.setText(null);
			imapPort.setText(null);
			imapSsl.setChecked(false);
			smtpPort.setText(null);
			smtpServerName.setText(null);
			smtpSsl.setChecked(false);
		}
	}

	/**
	 * Tests only the receive side; the SMTP values are not contacted. SSL flag 1 picks createSSL
	 * and any other value a plain session, so receivessl 1 with port "993" opens an SSL session on
	 * 993. A non-numeric port throws NumberFormatException to the caller, and the state from
	 * testConnection is returned unchanged for the caller's switch.
	 */
	public int checkConnection(MailConfig config, String userName, String password) {

		LogFileUtil.getInstance().writeOtherLog("mail", "checkConnection");

		ReceiveMailSession session;
		if (config.getReceivessl() == 1) {
			session = ReceiveMailSession.createSSL(config.getReceiveadderss(),
					Integer.parseInt(config.getReceiveport()), userName, password);
		} else {
			session = ReceiveMailSession.create(config.getReceiveadderss(),
					Integer.parseInt(config.getReceiveport()), userName, password);
		}
		int state = session.testConnection();

		LogFileUtil.getInstance().writeOtherLog("mail", "checkConnection complete, state=" + state);
		return state;
	}

	/**
	 * The lifecycle overrides only report to the networkbench monitor around the super calls.
	 */
	@Override public void onStart(){
		NBSApplicationStateMonitor.getInstance().activityStarted(MailSetupActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override public void onResume(){
		NBSAppInstrumentation.activityResumeBeginIns(MailSetupActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override public void onRestart(){
		NBSAppInstrumentation.activityRestartBeginIns(MailSetupActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override public void onStop(){
		NBSApplicationStateMonitor.getInstance().activityStopped(MailSetupActivity.class.getName());
		super.onStop();
	}

}
