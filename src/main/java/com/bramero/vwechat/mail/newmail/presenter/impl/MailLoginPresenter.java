/*
 * Runs the mail-account login screen. login checks the address and password from the view, then a
 * worker thread asks the backend for the server settings of the address's domain. If that reply
 * has no usable ports, default settings are used instead, and a receive connection is tested. On
 * success the UI thread stores the settings and credentials and opens the main mail screen. On bad
 * credentials or a failed connection a modal dialog appears. The context must be an Activity,
 * because it is cast for runOnUiThread, isFinishing and finish.
 */
package com.bramero.vwechat.mail.newmail.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.mail.MailBoundOtherActivity;
import com.bramero.vwechat.mail.MailPointsUtils;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.newmail.presenter.IMailLoginPresenter;
import com.bramero.vwechat.mail.newmail.view.IMailLoginView;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

import jodd.mail.ReceiveMailSession;

public class MailLoginPresenter implements IMailLoginPresenter {
    private IMailLoginView view;
    private Context context;
    private static String emailPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)*[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$";

    public MailLoginPresenter(Context context, IMailLoginView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Safe to call from the worker thread because all UI work is posted to the UI thread. It hides
     * the loading dialog first and skips the alert if the activity is already finishing.
     * Confirming opens MailBoundOtherActivity but leaves this screen open.
     */
    public void showConnectFailedDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                view.dismissLoadingDialog();
                if (!((Activity) context).isFinishing()) {
                    MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(context);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("连接邮箱服务器失败。");
                    dialog.setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, MailBoundOtherActivity.class));
                        }
                    });
                    // setCancelable(false) stops Back from cancelling the dialog, so this listener
                    // dismisses it by hand and consumes the key, with no navigation.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    dialog.create().show();
                }
            }
        });
    }

    /**
     * Same as the connection-failure dialog, but confirming also finishes this activity after
     * opening MailBoundOtherActivity.
     */
    public void showCredentialErrorDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                view.dismissLoadingDialog();
                if (!((Activity) context).isFinishing()) {
                    MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(context);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("连接邮箱服务器失败,请检查账号密码是否正确。");
                    dialog.setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, MailBoundOtherActivity.class));
                            ((Activity) context).finish();
                        }
                    });
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    dialog.create().show();
                }
            }
        });
    }

    @Override
    public void login() {
        String password = view.getPassword();
        String email = view.getEmail();
        // The view must return non-null strings here, since length() is called on both values
        // directly.
        if (email.length() == 0 || password.length() == 0) {
            Toast.makeText(context, "请填写正确的邮箱账号及密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!email.matches(emailPattern)) {
            Toast.makeText(context, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
        } else if (!email.contains("@")) {
            Toast.makeText(context, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog shown here is closed by the failure dialogs, or left behind when
            // the success path finishes the activity.
            view.showLoadingDialog();
            new GetMailSettingInfo(email, password).start();
        }
    }

    @Override
    public void openHelp() {
        Intent intent = new Intent();
        intent.setClass(context, ServiceBrowserActivity.class);
        intent.putExtra("app_name", "帮助");
        intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/mailhelp/index.html"));
        intent.putExtra("hideRight", true);
        intent.putExtra("isUpload", true);
        context.startActivity(intent);
    }

    /**
     * Each accepted login starts a new thread holding its own copy of the credentials, so the
     * network calls and the connection test stay off the UI thread.
     */
    private class GetMailSettingInfo extends Thread {

        private String email;
        private String password;
        
		@Override
		public void run() {
			fetchMailSettings();
		}

        private GetMailSettingInfo(String email, String password) {
            this.email = email;
            this.password = password;
        }

        /**
         * Removes every backslash, then at most one leading and one trailing double quote. For
         * example, the raw body "{\"port\":\"993\"}" (quotes included) becomes {"port":"993"}.
         * Backslashes inside values are dropped as well.
         */
        private String stripQuotes(String raw) {
            String cleaned = raw;
            cleaned = cleaned.replace("\\", "");

            if (cleaned.startsWith("\"")) {
                cleaned = cleaned.substring(1);
            }
            if (cleaned.endsWith("\"")) {
                cleaned = cleaned.substring(0, cleaned.length() - 1);
            }
            return cleaned;
        }

        protected void fetchMailSettings() {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            String email = this.email;
            String domain = email.split("@")[1];
            hashMap.put("domain", domain);
            hashMap.put("corpid", LoginUtil.getCorpID());
            // Sends the domain and company id as backend request "2102" and gets the reply as a
            // JSON string.
            String jsonStr = HttpUtil.getInstance().requestAES(hashMap, "2102");
            HttpResponse datas = JSON.parseObject(jsonStr, HttpResponse.class);
            // An unparseable reply (null) or any response code other than "0000" goes to the
            // connection-failure dialog, not the credential dialog.
            if (datas != null && "0000".equals(datas.getResponseCode())) {
                String result = stripQuotes(datas.getResponseBody());
                MailConfig config = null;
                try {
                    config = JSON.parseObject(result, MailConfig.class);
                } catch (Exception e) {
                    LogFileUtil.getInstance().onException(e);
                } finally {
                    // This runs in finally, so even after a parse exception the login goes on with
                    // the default settings for the address. The fallback is used whenever either
                    // port string is empty.
                    if (config == null || StringUtils.isEmpty(config.getReceiveport()) || StringUtils.isEmpty(config.getSmtpport())) {
                        config = MailDefaultConfigModel.getInstance().getMailConfig(email);
                    }
                    //检查登录是否成功
                    int result1 = checkConnection(config, email, password);
                    // The cases follow the results of checkConnection: 0 connected, 1 rejected
                    // credentials, 2 could not connect. Any other value matches no case.
                    switch (result1) {
                        case 0://连接成功
                            // config is reassigned above, so it is copied to a final local before
                            // the anonymous Runnable captures it.
                            final MailConfig resolvedConfig = config;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The settings, user name and password are saved before
                                    // markLoggedIn and before the main screen starts, so that
                                    // screen can read them.
                                    MailConfigModel.saveMailConfig(resolvedConfig);
                                    MailConfigModel.saveUserName(email);
                                    MailConfigModel.savePassword(password);
                                    // Points are reported with "01" unless the stored first-bound
                                    // flag is exactly "true".
                                    if (!MailConfigModel.getFirstBoundMail().equals("true")) {
                                        MailPointsUtils mailPointsUtils = new MailPointsUtils();
                                        mailPointsUtils.reportPoints("01");
                                    }
                                    MailConfigModel.markLoggedIn();
                                    MailDefaultConfigModel.getInstance().addMailHistory(email);
                                    context.startActivity(new Intent(context, MailMainActivity.class));
                                    ((Activity) context).finish();
                                }
                            });
                            break;
                        case 1://用户名或密码错误
                            showCredentialErrorDialog();
                            break;
                        case 2://连接失败
                            showConnectFailedDialog();
                            break;
                    }
                }
            } else {
                showConnectFailedDialog();
            }
        }

    }

    /**
     * 测试与邮箱服务器的连接
     */
    public int checkConnection(MailConfig config, String email, String password) {
        ReceiveMailSession mailSession;
        int receivessl = config.getReceivessl();
        if (receivessl == 1) {
            mailSession = ReceiveMailSession.createSSL(config.getReceiveadderss(), Integer.parseInt(config.getReceiveport()), email, password);
        } else {
            mailSession = ReceiveMailSession.create(config.getReceiveadderss(), Integer.parseInt(config.getReceiveport()), email, password);
        }
        return mailSession.testConnection();
    }

    /**
     * The success and failed hooks through which the receive and send listeners in this package
     * report session outcomes.
     */
    interface Callback {
        void success();
        void failed();
    }
}
