/*
 * Keeps the mail account settings for the current login in a private SharedPreferences file and
 * turns them into JavaMail session properties. A static block seeds the process-wide System
 * properties with IMAP/SMTP defaults, and buildSessionProperties later lays the saved hosts, ports
 * and SSL switches over that same object, so every caller shares one Properties instance. Login
 * runs in two steps: verifyLogin clears the login flag and checks that both stores can be
 * obtained, then markLoggedIn sets the flag, starts polling and the initial mail service, and
 * pushes the config to MailDefaultConfigModel and the server. The password is held both in memory
 * and in preferences, and getPassword settles which one is returned.
 */
package com.bramero.vwechat.mail.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.EmailConfig;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.migushanpao.service.MailInitService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.bramero.vwechat.ui.common.CommonReq;
import com.rennodor.utils.StringUtils;
import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;

/**
 * 邮件配置相关model
 *
 */
public class MailConfigModel {
    /**
     * 首次绑定邮箱
     */
    private static final String FIRST_BOUND_MAIL = "first.bound_mail";
    /**
     * 登录状态，退出后重新登录
     */
    private final static String KEY_STATE = "key.state.login";
    /**
     * 接收协议SSL
     */
    public final static String PROP_RECEIVE_SSL = "mail.imap.socketFactory.class";
    /**
     * 发送协议SSL
     */
    public final static String PROP_SMTP_SSL = "mail.smtp.socketFactory.class";
    /**
     * These keys serve both as preference keys and, in buildSessionProperties, as JavaMail
     * property names, so a saved host or port goes into the session under the same key.
     */
    public final static String PROP_RECEIVE_HOST = "mail.imap.host";
    public final static String PROP_RECEIVE_PORT = "mail.imap.port";
    public final static String PROP_SEND_HOST = "mail.smtp.host";
    public final static String PROP_SEND_PORT = "mail.smtp.port";
    /**
     * 发件人邮箱
     */
    private final static String PROP_USERNAME = "mail.user.name";
    /**
     * 密码
     */
    private final static String PROP_PASSWORD = "mail.password";
    /**
     * 邮箱session
     */
    private static Properties sd_Properties;

    /**
     * In-memory copy of the last password given to savePassword; clearLoginData sets it back to
     * null, and getPassword compares it with the stored value.
     */
    private static String password = null;

    static {
        // System.getProperties() returns the JVM-wide properties object, so every value put here
        // and in buildSessionProperties can be seen by any code that reads system properties.
        sd_Properties = System.getProperties();
        sd_Properties.put("mail.transport.protocol", "smtp");
        sd_Properties.put("mail.store.protocol", "imap");
        //设置imap客户端，读取的数据大小
        sd_Properties.put("mail.imap.fetchsize", 1024 * 1000);
        //分段获取邮件内容
        sd_Properties.put("mail.imap.partialfetch", true);
        //设置连接超时时间
        sd_Properties.put("mail.imap.connectiontimeout", 60000);
        //设置读取超时
        sd_Properties.put("mail.imap.timeout", 60000);
        // IMAP defaults to SSL here; buildSessionProperties removes this factory class again when
        // the saved receive setting is off.
        sd_Properties.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        sd_Properties.put("mail.imap.ssl.checkserveridentity", true);
        sd_Properties.put("mail.smtp.auth", true);
        sd_Properties.put("mail.smtp.ssl.checkserveridentity", true);
        // SMTP connect and read timeouts match the IMAP ones: 60000 ms, i.e. 60 seconds.
        sd_Properties.put("mail.smtp.connectiontimeout", 60000);
        sd_Properties.put("mail.smtp.timeout", 60000);

        // If MailSSLSocketFactory cannot be created, the exception is only printed, and neither
        // the SSL socket factories nor the ssl.enable flags are set here. The IMAP
        // socketFactory.class default above stays in place.
        MailSSLSocketFactory sf = null;
        try {
            sf = new MailSSLSocketFactory();
            sd_Properties.put("mail.smtp.ssl.socketFactory", sf);
            sd_Properties.put("mail.imap.ssl.socketFactory", sf);
            sd_Properties.put("mail.smtp.ssl.enable", true);
            sd_Properties.put("mail.imap.ssl.enable", true);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储 MailConfig
     *
     * @param mailConfig MailConfig
     */
    public static void saveMailConfig(MailConfig mailConfig) {
        // Null input leaves the stored config untouched.
        if (null == mailConfig) {
            return;
        }
        // 用户编辑邮箱信息，配置信息记录
        CommonReq.getInstance(null).reqLogIntf("29");
        // MailConfig holds SSL as an int but it is stored as a boolean: 1 becomes true and any
        // other value becomes false. User name and password are not written here; they go through
        // saveUserName and savePassword.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(PROP_RECEIVE_SSL, mailConfig.getReceivessl() == 1)
                .putBoolean(PROP_SMTP_SSL, mailConfig.getSmtpssl() == 1)
                .putString(PROP_RECEIVE_HOST, mailConfig.getReceiveadderss())
                .putString(PROP_RECEIVE_PORT, mailConfig.getReceiveport())
                .putString(PROP_SEND_HOST, mailConfig.getSmtpaddress())
                .putString(PROP_SEND_PORT, mailConfig.getSmtpport());
        // commit writes synchronously and reports failure; only when it fails is apply used as an
        // asynchronous second try on the same editor.
        if (!editor.commit()) {
            editor.apply();
        }
    }

    /**
     * 读取 MailConfig
     *
     * @return MailConfig
     */
    public static MailConfig loadMailConfig() {
        // Reverses saveMailConfig: stored booleans map back to 1 or 0. Missing entries give SSL 0
        // and empty host and port strings, so the result is never null, and the mail name and
        // domain stay unset.
        SharedPreferences preferences = getPreferences();
        MailConfig mailConfig = new MailConfig();
        mailConfig.setReceivessl(preferences.getBoolean(PROP_RECEIVE_SSL, false) ? 1 : 0);
        mailConfig.setReceiveport(preferences.getString(PROP_RECEIVE_PORT, ""));
        mailConfig.setReceiveadderss(preferences.getString(PROP_RECEIVE_HOST, ""));

        mailConfig.setSmtpssl(preferences.getBoolean(PROP_SMTP_SSL, false) ? 1 : 0);
        mailConfig.setSmtpaddress(preferences.getString(PROP_SEND_HOST, ""));
        mailConfig.setSmtpport(preferences.getString(PROP_SEND_PORT, ""));
        return mailConfig;
    }

    /**
     * 构建 Properties
     *
     * @return Properties
     */
    static Properties buildSessionProperties() {
        // Each call overwrites the host and port entries in the shared Properties, so the latest
        // saved config wins; missing values become empty strings.
        SharedPreferences preferences = getPreferences();
        sd_Properties.put(PROP_RECEIVE_HOST, preferences.getString(PROP_RECEIVE_HOST, ""));
        sd_Properties.put(PROP_RECEIVE_PORT, preferences.getString(PROP_RECEIVE_PORT, ""));

        // The socket factory port follows the receive port: a saved port 993 sets both
        // mail.imap.port and mail.imap.socketFactory.port to 993.
        sd_Properties.put("mail.imap.socketFactory.port", preferences.getString(PROP_RECEIVE_PORT, ""));
        // 开启SSL加密，否则会失败
        boolean sslOnReceive = preferences.getBoolean(PROP_RECEIVE_SSL, false);
        if (sslOnReceive) {
            sd_Properties.put("mail.imap.ssl.enable", true);
            sd_Properties.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        } else {
            // Removing the factory class set by the static block stops IMAP from being forced onto
            // SSL sockets when the saved setting is off.
            sd_Properties.put("mail.imap.ssl.enable", false);
            sd_Properties.remove("mail.imap.socketFactory.class");
        }

        sd_Properties.put(PROP_SEND_HOST, preferences.getString(PROP_SEND_HOST, ""));
        sd_Properties.put(PROP_SEND_PORT, preferences.getString(PROP_SEND_PORT, ""));
        sd_Properties.put("mail.smtp.socketFactory.port", preferences.getString(PROP_SEND_PORT, ""));

        // 开启SSL加密，否则会失败
        boolean sslOnSend = preferences.getBoolean(PROP_SMTP_SSL, false);
        // Unlike IMAP, SMTP only toggles ssl.enable; no socket factory class is set or removed.
        if (sslOnSend) {
            sd_Properties.put("mail.smtp.ssl.enable", true);
        } else {
            sd_Properties.put("mail.smtp.ssl.enable", false);
        }
        // The same object is returned on every call, so a later call also changes the properties
        // earlier callers are holding.
        return sd_Properties;
    }

    public static String getFirstBoundMail() {
        // When nothing has been stored, this returns the string "false", not null.
        return getPreferences().getString(FIRST_BOUND_MAIL,"false");
    }

    public static void setFirstBoundMail(String string) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Uses the same commit-then-apply fallback as saveMailConfig.
        if (!editor.putString(FIRST_BOUND_MAIL,string).commit()) {
            editor.putString(FIRST_BOUND_MAIL,string).apply();
        }
    }

    /**
     * 读取邮箱密码
     *
     * @return 密码
     */
    public static String getPassword() {
        // The stored value is the default result. The in-memory password wins only when both are
        // non-empty and differ: memory "abc" with stored "xyz" logs the mismatch and returns
        // "abc", while memory "abc" with stored "" returns "".
        String passwordSp = getPreferences().getString(PROP_PASSWORD, "");
        try {
            if (StringUtils.isNotEmpty(password) && !password.equals(passwordSp)) {
                LogFileUtil.getInstance().writeLog("SharedPreferences密码读取错乱", "EmailLogin");
                if (StringUtils.isNotEmpty(passwordSp)) {
                    passwordSp = password;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passwordSp;
    }

    /**
     * 获取发件人账号
     *
     * @return 账号
     */
    public static String getUserName() {
        return getPreferences().getString(PROP_USERNAME, "");
    }

    /**
     * 判断是否是登录状态
     *
     * @return true，不需要重新登录
     */
    public static boolean isLoggedIn() {
        // Defaults to false, so a fresh or cleared preferences file counts as logged out.
        return getPreferences().getBoolean(KEY_STATE, false);
    }

    /**
     * 判断是否是SSL协议
     *
     * @return true, SSL加密
     */
    public static boolean isReceiveSsl() {
        boolean isSsl = false;
        if (getPreferences().getBoolean(PROP_RECEIVE_SSL, false)) {
            isSsl = true;
        }
        return isSsl;
    }

    /**
     * 登录成功，第一次绑定邮箱成功
     */
    public static void markLoggedIn() {
        // apply is asynchronous, but reads through the same preferences object see true at once.
        // The checkpoint reset, the polling start, the first download and the config sync all
        // follow the state change.
        getPreferences().edit().putBoolean(KEY_STATE, true).apply();
        EmailNotifyUtilModel.getInstance().resetCheckpoint();
        RegularlyLoopService.start();
        // Started through the application context, so no activity of the caller is involved.
        VWeChatApplication.getApplication().startService(new Intent(VWeChatApplication.getApplication(), MailInitService.class));
        // Runs last, after the flag is set, and reads the config and user name already held in
        // preferences.
        syncMailConfigWithDefaults();
    }

    /**
     * 登录，重启后重新登录
     *
     * @return true, 登录成功
     */
    public static boolean verifyLogin() throws AuthenticationFailedException {
        // The flag is cleared before the check, so a failed or throwing check leaves the user
        // logged out; this method never sets it back to true.
        getPreferences().edit().putBoolean(KEY_STATE, false).apply();
        EmailStoreModel.getInstance().reset();
        // && short-circuits: if no receive store is obtained, the send store is never requested.
        // An AuthenticationFailedException from either lookup reaches the caller.
        return hasReceiveStore() && hasSendStore();
    }

    /**
     * 获取SP
     */
    private static SharedPreferences getPreferences() {
        Log.e("mailbound",MailConfigModel.class.getName().toString());
        // The file name joins checkToOle of this class name with LoginUtil.getLN(), so each
        // distinct getLN value gets its own settings file.
        return VWeChatApplication.getApplication()
                .getSharedPreferences(VWeChatApplication.getInstance()
                        .checkToOle(MailConfigModel.class.getName()) + LoginUtil.getLN(), Context.MODE_PRIVATE);
    }

    /**
     * 缓存用户输入的默认配置，并添加host
     */
    private static void syncMailConfigWithDefaults() {
        // cacheConfig keys the stored JSON by mail name, so this first copy needs its name set
        // before caching.
        MailConfig config = loadMailConfig();
        String mailName = getUserName();
        config.setMailname(mailName);
         /*修改缓存的配置，都修改为用户的编辑邮件服务信息后的缓存配置*/
        MailDefaultConfigModel.getInstance().cacheConfig(config);
         /*缓存登录用户的邮箱，便于登录界面查询*/
        MailDefaultConfigModel.getInstance().addHost(mailName);
        MailConfig mailConfig = loadMailConfig();
        mailConfig.setMailname(getUserName());
        mailConfig.setMaildomain(MailDefaultConfigModel.getInstance().extractDomain(mailConfig.getMailname()));
        // Both callbacks are empty, so the result of the upload has no effect on login.
        RequestFactor.request(new IRequestListener() {
            @Override
            public void onSuccess(Object oj) {

            }

            @Override
            public void onFailed(Object object) {

            }
        }, new EmailConfig(mailConfig), "2103");
    }

    /**
     * 判断是否有接收邮件的流
     */
    private static boolean hasReceiveStore() throws AuthenticationFailedException {
        return EmailStoreModel.getInstance().getReceiveStore() != null;
    }

    /**
     * 判断是否有发送邮件的流
     */
    private static boolean hasSendStore() throws AuthenticationFailedException {
        return EmailStoreModel.getInstance().getSendStore() != null;
    }

    /**
     * 缓存密码
     * @param str 密码
     */
    public static void savePassword(String str) {
        try {
            // The memory copy is set first. If the write below fails and an older non-empty
            // password is still stored, getPassword returns this new value instead.
            password = str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        if (!editor.putString(PROP_PASSWORD, str).commit()) {
            editor.putString(PROP_PASSWORD, str).apply();
        }
    }

    /**
     * 缓存发件人账号
     */
    public static void saveUserName(String str) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (!editor.putString(PROP_USERNAME, str).commit()) {
            editor.putString(PROP_USERNAME, str).apply();
        }
    }

    public static void clearLoginData() {
        // Clears every key in this preferences file (login flag, server config, user name,
        // password and first-bound marker) along with the in-memory password.
        // MailDefaultConfigModel keeps its data in its own file, which is not touched.
        password = null;
        getPreferences().edit().clear().apply();
    }
}
