/*
 * Wraps the ZoomSDK singleton in one lazily created instance that sets up logging, fetches the IM
 * server configuration, initializes the meeting SDK and runs account login. Both public init
 * methods store the contexts and log flag, initialize logging and preferences, start an
 * asynchronous config request, and then initialize ZoomSDK with this object as its listener. Both
 * login methods store a result listener and post a signed request. They then parse the returned
 * user, derive the meeting password, call sdkLogin and, when an IM config was set, start the IM
 * login. The current user, the derived password and the static DES key are shared fields, so
 * getImPwd and sdkLogin depend on a login response having been parsed first. sdkLogout undoes both
 * logins and posts an offline notice for the stored user.
 */
package com.chinamobile.ysx;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.chinamobile.ysx.auther.LoginResult;
import com.chinamobile.ysx.auther.Sign;
import com.chinamobile.ysx.auther.SipDeviceInfo;
import com.chinamobile.ysx.auther.YSXLoginResultListener;
import com.chinamobile.ysx.auther.bean.YSXUser;
import com.chinamobile.ysx.iminterface.IMSdkUtil;
import com.chinamobile.ysx.iminterface.IMServer;
import com.chinamobile.ysx.iminterface.InviteMeeting;
import com.chinamobile.ysx.okhttp.Call;
import com.chinamobile.ysx.okhttp.Callback;
import com.chinamobile.ysx.okhttp.FormBody;
import com.chinamobile.ysx.okhttp.OkHttpClient;
import com.chinamobile.ysx.okhttp.Request;
import com.chinamobile.ysx.okhttp.Response;
import com.chinamobile.ysx.utils.AppUtil;
import com.chinamobile.ysx.utils.CrashHandler;
import com.chinamobile.ysx.utils.DesUtil;
import com.chinamobile.ysx.utils.OkHttpManage;
import com.chinamobile.ysx.utils.PhoneCardUtils;
import com.chinamobile.ysx.utils.PreferenceUtil;
import com.chinamobile.ysx.utils.RSACoder;
import com.chinamobile.ysx.utils.StorageUtils;
import com.chinamobile.ysx.utils.StringUtil;
import com.chinamobile.ysx.utils.logging.Builder;
import com.chinamobile.ysx.utils.logging.Logcat;
import com.chinamobile.ysx.utils.logging.extend.JLog;
import com.zipow.videobox.ptapp.PTApp;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKAuthenticationListener;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Implements both ZoomSDK listener interfaces so it can register itself and pass initialize,
 * login, logout and expiry events on to the listeners set through its public methods.
 */
public class YSXSdk implements ZoomSDKInitializeListener, ZoomSDKAuthenticationListener {

    /**
     * Passed as the meeting domain to ZoomSDK by both the key-and-secret and the JWT
     * initialization paths.
     */
    private final String domain = "meeting.example";
    /**
     * The single shared instance, created on the first getInstance call and never reset.
     */
    static YSXSdk mYsxSDK;
    private IMServer mImserver;
    private YSXUser mYSXUser;
    /**
     * Meeting login password, set by saveIMToekn after a login response and read by sdkLogin; it
     * stays null until a response has been parsed.
     */
    private String mSDKPwd;
    /**
     * Copied from the IsLimitNumber field of a parsed user; it keeps its last value when a later
     * response omits the field.
     */
    private boolean IsLimitNumber;

    private ZoomSDK zmsdk;
    /**
     * Overwritten by both init methods and by setDebug. It is read when logging and ZoomSDK are
     * initialized, so changing it afterwards only affects later initializations.
     */
    private boolean enableLog = true;

    /**
     *  SDk初始化回调接口
     */
    YSXSdkInitializeListener mYsxSDKInitializeListener;

    /**
     *  SDk认证回调接口
     */
    YSXSdkAuthenticationListener mYsxSDKAuthenticationListener;

    /**
     * Built only on the JWT path; volatile so a value written on one thread is seen by other
     * threads.
     */
    volatile ZoomSDKInitParams initParams;

    /**
     * 登录回调接口
     */
    YSXLoginResultListener mYsxLoginResultListener;

    /**
     * Service objects created lazily by their getters and then reused for the life of the
     * instance.
     */
    YSXAccountService mAccountService = null;
    YSXMeetingService mMeetingService = null;
    YSXPreMeetingService mPreMeetingService = null;
    YSXInMeetingService mInMeetingService = null;
    YSXMeetingSettingsHelper mMeetingSettingsHelper = null;

    /**
     * Sent as the Version field of both login requests and returned by getVersion.
     */
    private static final String VERSIONNAME = "2.1.5.3.1223.580e645b";

    private YSXImConfig ysxImConfig;
    private Application appContext;
    private Context mContext;

    /**
     * DES key that parseUser replaces on every parse. getImPwd can only decrypt a password
     * encrypted under the current key, so a later parse makes older encrypted passwords unreadable
     * with it.
     */
    private static String imPwdKey = "";

    /**
     * Delegates to the platform default hostname verifier, so it accepts exactly the hostnames
     * that verifier accepts.
     */
    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Forwards each certificate check to the platform default X509 trust manager. If that manager
     * cannot be obtained, the check methods throw CertificateException.
     */
    private static class TrustAllManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        /**
         * Returns an empty array instead of throwing, because getAcceptedIssuers declares no
         * checked exception.
         */
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    }

    /**
     * Initializing the factory with a null KeyStore makes it load the platform default trust
     * store. The first X509 manager it offers is returned, and a new factory is built on every
     * call.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping the error keeps the thrown type to CertificateException, which is what the
            // trust manager methods may throw.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    /**
     * Creates a TLS context whose only trust manager is the delegating one above. If the context
     * setup throws, it returns null.
     */
    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * 获取im配置
     * @param context
     */
    private void getConfigIntIm(Context context){
        HashMap<String, Object> map = new HashMap<>();

        OkHttpManage.getInstance().baseHttpRequest("https://api.meeting.example/c20/config/getConfig", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logcat.w("response","https://api.meeting.example/c20/config/getConfig" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                String traceId = call.request().header("traceid");
                Logcat.i("response","https://api.meeting.example/c20/config/getConfig" + " " + traceId + " " + StringUtil.filerStrObject(str));
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Only the presence of Data decides the flag. An earlier parsed server stays
                    // in mImserver when a later response lacks Data.
                    if (jsonObject.has("Data")){
                        PreferenceUtil.saveBooleanValue("IS_IM_PRIVATESERVER", true);
                        JSONObject data = jsonObject.getJSONObject("Data");
                        mImserver = parseImServer(data);
                    }else{
                        PreferenceUtil.saveBooleanValue("IS_IM_PRIVATESERVER", false);
                    }

                    // The inner try stops an IM initialization error from being handled as a JSON
                    // error or from escaping the callback.
                    try {
                        if (ysxImConfig != null) {
                            // getConfig is read on the callback thread, so it returns the server
                            // parsed just above, or null if no response has carried Data.
                            IMSdkUtil.getInstance().initIM(appContext, context, ysxImConfig.getImOflineLinePushConfig(), getConfig());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化日志
     */
    private void initLog() {
        CrashHandler.getInstance().init(mContext);
        Builder builder = Logcat.newBuilder();
        builder.logSavePath(StorageUtils.getDiskCacheDir(mContext,"log"));

        // 设置输出到logcat的日志等级
        builder.logCatLogLevel(28);
        // 设置输出到文件的日志等级
        builder.fileLogLevel(28);

        // 设置日志文件保存的天数
        builder.deleteUnusedLogEntriesAfterDays(7);

        // Remote log dispatch is added only when the current process name equals the package name.
        // Other processes log only to logcat and files.
        if (appContext.getPackageName().equals(getCurrentProcessName())) {
            // 设置远程日志采集服务端
            JLog remote = new JLog("192.168.3.11",5036);
            builder.dispatchLog(remote);
        }

        builder.autoSaveLogToFile(true);
        builder.showStackTraceInfo(false);
        builder.showFileTimeInfo(true);
        //关闭进程pid记录
        builder.showFilePidInfo(false);
        builder.showFileLogLevel(true);
        builder.showFileLogTag(true);
        builder.showFileStackTraceInfo(false);
        builder.enableLog(isEnableLog());
        Logcat.initialize(mContext, builder.build());

    }

    /**
     * Scans the running processes for the entry whose pid matches this process. If none matches,
     * it falls back to the package name, so an unmatched scan counts as the main process.
     */
    private String getCurrentProcessName(){
        int pid = android.os.Process.myPid();
        String processName = appContext.getPackageName();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        return processName;
    }

    /**
     * Decrypts with the static key from the last parseUser call. On any exception it returns an
     * empty string rather than null, so the IM login receives "" instead of failing here.
     */
    private String getImPwd(String pwd){
        String imPwd = "";

        try {
            imPwd = DesUtil.decryptDES(pwd, imPwdKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imPwd;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized YSXSdk getInstance() {
        if (mYsxSDK == null) {
            mYsxSDK = new YSXSdk();
        }
        return mYsxSDK;
    }

    /**
     * 私有构造器
     */
    private YSXSdk() {
        // Takes the ZoomSDK singleton once; zmsdk is not reassigned anywhere in this class.
        zmsdk = ZoomSDK.getInstance();
    }

    /**
     * 域名获取
     * @return
     */
    public String getDomain() {

        // Returns null until ZoomSDK reports that it is initialized. The preference-key, locale,
        // device and most cloud drive methods below use the same guard.
        if (zmsdk.isInitialized()) {
            return zmsdk.getDomain();
        }

        return null;
    }


    /**
     * jwtToken 登录
     * @param token
     * @param appkey
     * @param secret
     * @param ysxLoginResult
     */
    public void loginByToken(String token, String appkey, String secret, YSXLoginResultListener ysxLoginResult) {

        // Invalid input only logs and returns, and the listener is never called. A caller
        // therefore gets no result at all for empty parameters.
        if (StringUtil.isEmptyOrNull(token) ||
                StringUtil.isEmptyOrNull(appkey) ||
                StringUtil.isEmptyOrNull(secret) ||
                null == ysxLoginResult) {

            Logcat.i("action","loginByToken params can not be null or empty");
            return;
        }

        // Logs only whether each value is empty, never the values themselves.
        Logcat.i("params"
                + "", StringUtil.isEmptyOrNull(token) + " " + StringUtil.isEmptyOrNull(appkey) + " "
                + StringUtil.isEmptyOrNull(secret) + " " );

        // The listener is a shared field, so a second login started before the first answers sends
        // both results to the newer listener.
        mYsxLoginResultListener = ysxLoginResult;

        getUserByToken(token, appkey, secret);
    }

    /**
     * 账号密码登录
     * @param mobile
     * @param password
     * @param appkey
     * @param secret
     * @param ysxLoginResult
     */
    public void loginTask(String mobile, String password, String appkey, String secret, YSXLoginResultListener ysxLoginResult) {

        // The password is not among the checked values and goes straight to encryption in
        // loginByPwd.
        if (StringUtil.isEmptyOrNull(mobile) ||
                StringUtil.isEmptyOrNull(appkey) ||
                StringUtil.isEmptyOrNull(secret) ||
                null == ysxLoginResult) {

            Logcat.i("action","params can not be null or empty");
            return;
        }

        Logcat.i("params"
                + "", StringUtil.isEmptyOrNull(mobile) + " " + StringUtil.isEmptyOrNull(password) + " "
                + StringUtil.isEmptyOrNull(appkey) + " " + StringUtil.isEmptyOrNull(secret) + " " );

        mYsxLoginResultListener = ysxLoginResult;

        loginByPwd(mobile, password, appkey, secret);
    }

    /**
     * 初始化日志、IM配置和SDK
     * @param context
     * @param applicationContext
     * @param appkey
     * @param secret
     * @param ysxSdkInitializeListener
     */
    public void initSDK(Application context, Context applicationContext, String appkey, String secret, boolean enableLog, YSXSdkInitializeListener ysxSdkInitializeListener) {

        Logcat.i("action","initSDK");

        if (null == applicationContext ||
                null == context ||
                StringUtil.isEmptyOrNull(appkey) ||
                StringUtil.isEmptyOrNull(secret) ||
                null == ysxSdkInitializeListener) {
            Logcat.w("action", "initSDK params can not be null or empty");
            if (null != ysxSdkInitializeListener) {
                ysxSdkInitializeListener.onYSXSdkInitializeResult(1, -1);
            }
            return;
        }

        Logcat.w("params", "appContext " + context
                + "context" + applicationContext
                + "listener" + ysxSdkInitializeListener);


        // The Application goes to appContext and the plain Context to mContext. initLog,
        // getCurrentProcessName and the login requests read these fields.
        mContext = applicationContext;
        appContext = context;
        this.enableLog = enableLog;
        initLog();

        // PreferenceUtil must be ready before the getConfigIntIm callback saves the IM flag and
        // app key.
        PreferenceUtil.initialize(mContext);
        getConfigIntIm(applicationContext);
        initSDK(applicationContext, appkey, secret, ysxSdkInitializeListener);
    }

    /**
     * jwt初始化
     * @param context
     * @param applicationContext
     * @param jwtToken 的jwt
     * @param ysxSdkinitializeListener response
     */
    public void initSdkWitthParams(Application context, Context applicationContext,
                                   String jwtToken, boolean enableLog, YSXSdkInitializeListener ysxSdkinitializeListener) {

        // Follows the same sequence as initSDK but initializes ZoomSDK with a JWT. On invalid
        // input the warning log includes the raw arguments, and (1, -1) goes to the listener if it
        // is present.
        if (context == null || applicationContext == null ||
                StringUtil.isEmptyOrNull(jwtToken) ||
                null == ysxSdkinitializeListener) {

            Logcat.w("action", "initSdkWitthParams params can not be null or empty");
            Logcat.w("params","appContext" + context
                    + "context" + applicationContext
                    + "jwtToken" + jwtToken);

            if (null != ysxSdkinitializeListener) {
                ysxSdkinitializeListener.onYSXSdkInitializeResult(1, -1);
            }
            return;
        }

        mContext = applicationContext;
        appContext = context;

        this.enableLog = enableLog;

        initLog();

        PreferenceUtil.initialize(mContext);
        getConfigIntIm(applicationContext);
        initSdkWitthParams(applicationContext, jwtToken, ysxSdkinitializeListener);
    }

    /**
     * Null until a config response containing Data has been parsed.
     */
    public IMServer getConfig() {
        return mImserver;
    }

    /**
     * 判断sdk是否初始化
     * @return
     */
    public boolean isInitialized() {

        // Delegates to ZoomSDK; false before initialize has completed successfully.
        if (null != zmsdk) {
            return zmsdk.isInitialized();
        }

        return false;
    }

    /**
     * 判断是否登录
     * @return
     */
    public boolean isLoggedIn() {

        if (null != zmsdk) {
            return zmsdk.isLoggedIn();
        }

        return false;
    }

    /**
     * 获取sdk版本名称
     * @return  sdk版本信息
     */
    public String getVersion() {
        return VERSIONNAME;
    }

    /**
     * app是否已认证的偏好设置key
     */
    public String getPreferenceKeyIsAppVerified() {

        if (zmsdk.isInitialized()) {
            return zmsdk.getPreferenceKeyIsAppVerified();
        }

        return null;
    }

    /**
     * 私有化部署appkey key
     */
    public String getPreferenceKeyLastVerifiedAppKey() {

        if (zmsdk.isInitialized()) {
            return zmsdk.getPreferenceKeyLastVerifiedAppKey();
        }

        return null;
    }

    /**
     * 私有化部署appSecret Key
     * @return
     */
    public String getPreferenceKeyLastVerifiedAppSecret() {

        if (zmsdk.isInitialized()) {
            return zmsdk.getPreferenceKeyLastVerifiedAppSecret();
        }

        return null;
    }

    /**
     * 设置Box云硬盘的app Key和secret
     */
    public boolean setBoxAppKeyPair(Context context, String clientKey, String clientSecret) {

        // Unlike the DropBox and OneDrive setters, this forwards without checking initialization;
        // setGoogleDriveInfo does the same.
        return zmsdk.setBoxAppKeyPair(context, clientKey, clientSecret);
    }

    /**
     * 日志开关设置
     */
    public boolean isEnableLog() {
        return enableLog;
    }

    /**
     * 设置DropBox云硬盘的app Key和secret
     */
    public boolean setDropBoxAppKeyPair(Context context, String clientKey, String clientSecret) {

        if (zmsdk.isInitialized()){
            return zmsdk.setDropBoxAppKeyPair(context, clientKey, clientSecret);
        }

        return false;
    }

    /**
     * 配置Google Drive云硬盘信息
     */
    public boolean setGoogleDriveInfo(Context context, String id, String secret) {

        return zmsdk.setGoogleDriveInfo(context, id, secret);
    }

    /**
     * 设置oneDrive云硬盘的clientId
     * @param context
     * @param clientId
     * @return
     */
    public boolean setOneDriveClientId(Context context, String clientId) {

        if (zmsdk.isInitialized()) {
            return zmsdk.setOneDriveClientId(context, clientId);
        }

        return false;
    }

    /**
     * 设置loc，多国语言会议设置
     */
    public void setSdkLocale(Context context, Locale locale) {

        if (zmsdk.isInitialized()) {
            zmsdk.setSdkLocale(context, locale);
        }
    }

    /**
     * 获取默认设置区域
     */
    public Locale getSdkLocale(Context context) {

        if (zmsdk.isInitialized()) {
            return zmsdk.getSdkLocale(context);
        }

        return null;
    }

    /**
     * 检查设备是否受支持
     */
    public boolean isDeviceSupported(Context context) {

        if (zmsdk.isInitialized()) {
            return zmsdk.isDeviceSupported(context);
        }

        return false;
    }

    /**
     * 设置IM参数
     * @param ysxImConfig
     */
    public void setYSXImConfig(YSXImConfig ysxImConfig) {
        this.ysxImConfig = ysxImConfig;
    }

    public void setDebug(boolean isOpen) {

        enableLog = isOpen;
    }

    /**
     * 注册认证监听
     */
    public void addYsxAuthenticationListener(YSXSdkAuthenticationListener ysxAuthenticationListener) {

        Logcat.i("action","addYsxAuthenticationListener");

        if (null == ysxAuthenticationListener) {

            Logcat.i("action","listener " + ysxAuthenticationListener);
            return;
        }

        mYsxSDKAuthenticationListener = ysxAuthenticationListener;

        if (null != zmsdk) {
            zmsdk.addAuthenticationListener(this);
        }
    }

    /**
     * 移除认证监听
     */
    public void removeYsxAuthenticationListener(YSXSdkAuthenticationListener ysxAuthenticationListener) {

        Logcat.i("action","removeYsxAuthenticationListener");
        if (mYsxSDKAuthenticationListener == ysxAuthenticationListener) {
            mYsxSDKAuthenticationListener = null;
        }

        if (null !=zmsdk) {
            zmsdk.removeAuthenticationListener(this);
        }
    }

    /**
     * 自动登录
     * @return
     */
    public int tryAutoLogin() {

        // Returns the ZoomSDK auto-login code directly.
        if (null != zmsdk) {
            return zmsdk.tryAutoLoginZoom();
        }

        return -1;
    }

    /**
     * 提供的账户服务
     * @return
     */
    public YSXAccountService getAccountService() {

        // Null before initialization. After the first call the same instance is returned even if
        // later calls happen.
        if (!isInitialized()) return null;

        if (null == mAccountService) {
            mAccountService = new YSXAccoutServiceImpl();
        }

        return mAccountService;
    }

    /**
     * 提供的会议服务
     * @return
     */
    public YSXMeetingService getMeetingService() {

        if (!isInitialized()) return null;

        if (null == mMeetingService) {
            mMeetingService = new YSXMeetingServiceImpl(this);
        }

        return mMeetingService;
    }

    /**
     * 提供的会议前服务
     */
    public YSXPreMeetingService getPreMeetingService() {

        // Also requires a web sign-on in PTApp; until both conditions hold, each call returns null
        // and creates nothing.
        if (!isInitialized() || !PTApp.getInstance().isWebSignedOn()) return null;

        if (null == mPreMeetingService) {
            mPreMeetingService = new YSXPreMeetingServiceImpl();
        }

        return mPreMeetingService;
    }

    /**
     * 提供的内会议服务
     * @return
     */
    public YSXInMeetingService getInMeetingService() {

        // Created without an initialization check, unlike the account, meeting and pre-meeting
        // services.
        if (null == mInMeetingService){
            mInMeetingService = new YSXInMeetingServiceImpl();
        }

        return mInMeetingService;
    }

    /**
     * 配置会议信息
     * @return
     */
    public YSXMeetingSettingsHelper getMeetingSettingsHelper() {

        if (null == mMeetingSettingsHelper) {
            mMeetingSettingsHelper = new YSXMeetingSettingsHelperImpl();
        }

        return mMeetingSettingsHelper;
    }

    /**
     * 使用ysxID登录获取用户信息
     * @param ysxID
     * @param appkey
     * @param secret
     */
    private void getUserByToken(String ysxID, String appkey, String secret) {

        // ysxID carries the token passed to loginByToken. The request language comes from the
        // current locale of mContext, so an init method must have run first.
        Locale locale = this.mContext.getResources().getConfiguration().locale;
        String language = locale.toString();

        final OkHttpClient m_okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        // The same millisecond timestamp string goes into the signed text and the Timestamp field,
        // so the server can rebuild the signature.
        String timestamp = System.currentTimeMillis() + "";
        String temp = appkey + "1" + ysxID + timestamp;
        // The sign is the lowercase MD5 of the lowercase MD5 of appkey + "1" + token + timestamp,
        // with the secret appended. For example, appkey "k", token "t" and timestamp "1000" give
        // the inner input "k1t1000".
        String sign = Sign.getMD5Str(Sign.getMD5Str(temp).toLowerCase() + secret);
        sign = sign.toLowerCase();
        HashMap<String, Object> map = new HashMap<>();
        map.put("Token", ysxID);
        map.put("Sign", sign);
        // Release, model and brand are joined with "|".
        map.put("OS", Build.VERSION.RELEASE + "|" + Build.MODEL + "|" + Build.BRAND);
        map.put("APPKey", appkey);
        map.put("Version", VERSIONNAME);
        map.put("Device", "1");
        map.put("DeviceUUID", PhoneCardUtils.getDeviceId(mContext));
        map.put("Timestamp", timestamp);
        map.put("Lang", language);


        // A transport failure reports 500 with the exception message. Code 0 parses Data into the
        // user, and a null user is turned into a JSONException so it ends in the same 500 report.
        // Any other code reports the server's Code and Message.
        OkHttpManage.getInstance().baseHttpRequest("https://api.meeting.example/c20/user/loginByToken", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mYsxLoginResultListener.onLoginResult(new LoginResult(500, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    JSONObject acceptData = new JSONObject(str);
                    JSONObject data;
                    String traceId = call.request().header("traceid");
                    StringUtil.filerObject(acceptData);
                    Logcat.i("response", "https://api.meeting.example/c20/user/offline" + " " + traceId + " " + acceptData);
                    if ( acceptData.getInt("Code") == 0 ) {
                        data = (JSONObject) acceptData.get("Data");
                        mYSXUser = parseUser(data);
                        if (mYSXUser == null) throw new JSONException("Data");
                        // Must run before sdkLogin, which reads the mSDKPwd this sets.
                        saveIMToekn(mYSXUser.getUserId(), mYSXUser.getEnterpriseId());
                        YSXSdk ysxSdk = YSXSdk.getInstance();
                        YSXUser ysxUser = ysxSdk.getYSXuser();
                        // Decrypts with the key that parseUser generated for this same user a
                        // moment earlier.
                        String pwd = ysxSdk.getImPwd(ysxUser.getIMPwd());

                        //先登录zoom后登录huanxin
                        sdkLogin();

                        // The IM login starts only when setYSXImConfig was called. By now sdkLogin
                        // has already sent its result to the listener.
                        if (null != ysxImConfig) {
                            IMSdkUtil.getInstance().loginHuanXin(ysxUser.getIMId(), pwd, ysxImConfig.getImConnectionListener(), ysxImConfig.getImMessageListener());
                        }

                    } else {
                        //登录失败
                        mYsxLoginResultListener.onLoginResult(new LoginResult(acceptData.getInt("Code"), acceptData.getString("Message")));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mYsxLoginResultListener.onLoginResult(new LoginResult(500, e.getMessage()));
                }
            }

        });


    }

    /**
     * im 通过用户id和企业id加密，取前20位
     * @param userId
     * @param enterpriseId
     */
    private void saveIMToekn(String userId, String enterpriseId){
        // Concatenates the two ids, hashes them and keeps the first 20 characters in lowercase.
        // For example, "u1" and "e1" hash "u1e1". parseUser hashes the same input for the IM
        // password, so both passwords come from the same digest. An empty digest leaves mSDKPwd
        // unchanged.
        String userNew = userId + enterpriseId;
        String userAf = Sign.getMD5Str(userNew).substring(0, 20);
        if (!StringUtil.isEmptyOrNull(userAf)) {
            mSDKPwd = userAf.toLowerCase();
        }
    }

    //账号密码登录
    private void loginByPwd(String mobile, String pwd, String aPPKey, String secret) {

        // The password is RSA-encrypted with the bundled public key and then Java-escaped. The
        // escaped text is both sent and signed, inside appKey + "1" + mobile + encrypted password
        // + timestamp.
        String timestamp = System.currentTimeMillis() + "";
        String srcpwd = StringEscapeUtils.escapeJava(RSACoder.getRsaPwd(pwd.getBytes(), new String(RSACoder.PublicKey)));
        String temp = aPPKey + "1" + mobile + srcpwd + timestamp;
        // Uses the same double MD5 with the secret as the token login, lowercased.
        String sign = Sign.getMD5Str(Sign.getMD5Str(temp).toLowerCase() +secret);
        sign = sign.toLowerCase();

        HashMap<String, Object> map = new HashMap<>();
        map.put("Mobile", mobile);
        map.put("Password", srcpwd);
        map.put("Sign", sign);
        map.put("OS", Build.VERSION.RELEASE + "|" + Build.MODEL + "|" + Build.BRAND);
        map.put("APPKey", aPPKey);
        map.put("Version", VERSIONNAME);
        map.put("Device", "1");
        map.put("DeviceUUID", PhoneCardUtils.getDeviceId(mContext));
        map.put("Timestamp", timestamp);

        // Results go to the listener as on the token path. Here the success log is written after
        // sdkLogin and the IM login, and it covers only the Data object.
        OkHttpManage.getInstance().baseHttpRequest("https://api.meeting.example/c20/user/loginByPwd", map, new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                LoginResult loginResult = new LoginResult(500, e.getMessage());
                mYsxLoginResultListener.onLoginResult(loginResult);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    JSONObject acceptData = new JSONObject(str);
                    JSONObject data;
                    if ( acceptData.getInt("Code") == 0 ) {
                        data = (JSONObject) acceptData.get("Data");
                        mYSXUser = parseUser(data);
                        if (mYSXUser == null) throw new JSONException("Data");
                        saveIMToekn(mYSXUser.getUserId(), mYSXUser.getEnterpriseId());
                        YSXSdk ysxSdk = YSXSdk.getInstance();
                        YSXUser ysxUser = ysxSdk.getYSXuser();
                        String pwd = ysxSdk.getImPwd(ysxUser.getIMPwd());

                        //先登录zoom后登录huanxin
                        sdkLogin();

                        if (null != ysxImConfig) {
                            IMSdkUtil.getInstance().loginHuanXin(ysxUser.getIMId(), pwd, ysxImConfig.getImConnectionListener(), ysxImConfig.getImMessageListener());
                        }

                        String traceId = call.request().header("traceid");
                        // Applied to the parsed object just before it is logged, as on every
                        // logged response.
                        StringUtil.filerObject(data);
                        Logcat.i("response","https://api.meeting.example/c20/user/loginByPwd" + " " + traceId + " " + data);

                    } else {
                        //账号密码登录失败
                        mYsxLoginResultListener.onLoginResult(new LoginResult(acceptData.getInt("Code"), acceptData.getString("Message")));
                        String traceId = call.request().header("traceid");
                        StringUtil.filerObject(acceptData);
                        Logcat.i("response","https://api.meeting.example/c20/user/loginByPwd" + " " + traceId + " " + acceptData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mYsxLoginResultListener.onLoginResult(new LoginResult(500, e.getMessage()));
                }
            }
        });
    }

    /**
     *  解析siminfo list
     * @param str
     * @return siminfo list
     */
    private List<SipDeviceInfo> parseSipInfo(String str) {
        // Returns null for empty input or any parse error, and an empty list when Devices is
        // absent. MeetingNo and SendTime are copied into every device entry, and missing fields
        // default to 0 and "". For example, {"MeetingNo":5,"Devices":[{"IP":"h"}]} gives one entry
        // with meeting number 5, device type 0 and IP "h".
        JSONObject jsonObject;
        List<SipDeviceInfo> sipInfoLsit = new ArrayList<SipDeviceInfo>();

        if (StringUtil.isEmptyOrNull(str)) {
            return null;
        }

        try {
            jsonObject = new JSONObject(str);
            long meetingNo = 0;
            String sendTime = "";

            if (jsonObject.has("MeetingNo")) {
                meetingNo = jsonObject.getLong("MeetingNo");
            }

            if (jsonObject.has("SendTime")) {
                sendTime = jsonObject.getString("SendTime");
            }

            if ( jsonObject.has("Devices")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Devices");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // getJSONObject throws for an entry that is not an object, so a single bad
                    // entry turns the whole result into null.
                    JSONObject subObj = jsonArray.getJSONObject(i);
                    if (null != subObj) {
                        int deviceType = 0;
                        String ip= "";
                        if (subObj.has("DeviceType")) {
                            deviceType = subObj.getInt("DeviceType");
                        }

                        if (subObj.has("IP")) {
                            ip = subObj.getString("IP");
                        }

                        SipDeviceInfo sipDeviceInfo = new SipDeviceInfo();
                        sipDeviceInfo.setMeetingNo(meetingNo);
                        sipDeviceInfo.setSendTime(sendTime);
                        sipDeviceInfo.setDeviceType(deviceType);
                        sipDeviceInfo.setIp(ip);

                        sipInfoLsit.add(sipDeviceInfo);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return sipInfoLsit;
    }

    /**
     * 用户信息
     * @param jsObj
     * @return
     */
    private YSXUser parseUser(JSONObject jsObj) {
        // Copies each field only when present. It then creates a new static DES key, encrypts the
        // first 20 characters of the digest of userId + enterpriseId as the IM password, and saves
        // the user through AppUtil. Any exception returns null, which both login callbacks report
        // as 500.
        YSXUser user = null;

        try {
            user = new YSXUser();
            if (jsObj.has("UserId")) {
                user.setUserId(jsObj.getString("UserId"));
            }

            if (jsObj.has("Email")) {
                user.setEmail(jsObj.getString("Email"));
            }
            if (jsObj.has("IMId")) {
                user.setIMId(jsObj.getString("IMId"));
            }

            if (jsObj.has("EnterpriseId")) {
                user.setEnterpriseId(jsObj.getString("EnterpriseId"));
            }

            if (jsObj.has("UserName")) {
                user.setUserName(jsObj.getString("UserName"));
            }

            if (jsObj.has("Token")) {
                user.setToken(jsObj.getString("Token"));
            }

            if (jsObj.has("Expires")) {
                user.setExpires(jsObj.getInt("Expires"));
            }

            if (jsObj.has("IsTrial")) {
                user.setTrial(jsObj.getBoolean("IsTrial"));
            }

            if (jsObj.has("IsLimitNumber")) {
                IsLimitNumber = jsObj.getBoolean("IsLimitNumber");
            }

            // Replacing the static key means getImPwd can only decrypt passwords made by this
            // parse.
            imPwdKey = DesUtil.generateKey();
            String impwd = Sign.getMD5Str(user.getUserId() + user.getEnterpriseId()).substring(0, 20);
            String pwd = DesUtil.encryptDES(impwd, imPwdKey);
            if (!StringUtil.isEmptyOrNull(pwd)) {
                user.setIMPwd(pwd);
            }

            AppUtil.getInstance().saveYSXUser(user);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return user;
    }

    /**
     * im服务地址信息
     * @param jsObj
     * @return
     */
    private IMServer parseImServer(JSONObject jsObj) {
        // Always returns an object. AppKey is set and stored under IM_APPKEY only when present,
        // and an exception leaves the server without it.
        IMServer imServer = new IMServer();

        try {
            if (jsObj.has("AppKey")) {
                imServer.setAppKey(jsObj.getString("AppKey"));
                //保存
                PreferenceUtil.saveStringValue("IM_APPKEY", jsObj.getString("AppKey"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imServer;
    }

    /**
     * 解析会议邀请信息
     * @param str
     * @return
     */
    private InviteMeeting parseInviteMeetingInfo(String str) {

        // Parses with fastjson, whose getLongValue and getIntValue return primitives. Missing keys
        // default to 0 for numbers, -1 for Action and "" for strings. Empty input, a null parse
        // result or any exception gives null. For example, {"MeetingNo":7} gives meeting number 7,
        // action -1 and an empty topic.
        if (StringUtil.isEmptyOrNull(str)) {
            return null;
        }

        com.alibaba.fastjson.JSONObject jsonObject;

        try {
            jsonObject = JSON.parseObject(str);
            if (jsonObject == null) {
                return null;
            }

            long mMeetingNo = 0;
            if (jsonObject.containsKey("MeetingNo")) {
                mMeetingNo = jsonObject.getLongValue("MeetingNo");
            }

            String mMeetingId = "";
            if (jsonObject.containsKey("MeetingId")) {
                mMeetingId = jsonObject.getString("MeetingId");
            }

            int mAction = -1;
            if (jsonObject.containsKey("Action")) {
                mAction = jsonObject.getIntValue("Action");
            }

            String mTopic = "";
            if (jsonObject.containsKey("Topic")) {
                mTopic = jsonObject.getString("Topic");
            }

            String mIds = "";
            if (jsonObject.containsKey("Id")) {
                mIds = jsonObject.getString("Id");
            }

            String mStartTime = "";
            if (jsonObject.containsKey("StartTime")) {
                mStartTime = jsonObject.getString("StartTime");
            }

            int mMeetingType = 0;
            if (jsonObject.containsKey("MeetingNo")) {
                mMeetingType = jsonObject.getIntValue("MeetingType");
            }

            String mSendTime = "";
            if (jsonObject.containsKey("SendTime")) {
                mSendTime = jsonObject.getString("SendTime");
            }

            String mUserName = "";
            if (jsonObject.containsKey("UserName")) {
                mUserName = jsonObject.getString("UserName");
            }

            String mHeadPath = "";
            if (jsonObject.containsKey("HeadPath")) {
                mHeadPath = jsonObject.getString("HeadPath");
            }

            InviteMeeting inviteMeeting = new InviteMeeting();
            inviteMeeting.setAction(mAction);
            inviteMeeting.setIds(mIds);
            inviteMeeting.setMeetingId(mMeetingId);
            inviteMeeting.setMeetingNo(mMeetingNo);
            inviteMeeting.setMeetingType(mMeetingType);
            inviteMeeting.setStartTime(mStartTime);
            inviteMeeting.setTopic(mTopic);
            inviteMeeting.setSendTime(mSendTime);
            inviteMeeting.setUserName(mUserName);
            inviteMeeting.setHeadPath(mHeadPath);

            return inviteMeeting;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**返回是否是限制号码输入 **/
    public boolean isLimitNumber() {
        // False until a parsed user response carries IsLimitNumber as true.
        return IsLimitNumber;
    }

    public YSXUser getYSXuser() {
        return mYSXUser;
    }

    //初始化sdk
    private void initSDK(Context context, String appKey, String appSecret, YSXSdkInitializeListener YsxInitializeSDKListener) {

        // The listener is stored before initialize so the callback has a target. If ZoomSDK is
        // already initialized, it reports (0, 0) at once and does not initialize again, so new
        // keys are not applied.
        mYsxSDKInitializeListener = YsxInitializeSDKListener;
        if (!zmsdk.isInitialized()) {

            zmsdk.initialize(context, appKey, appSecret, domain, true, this, isEnableLog());
        } else {
            mYsxSDKInitializeListener.onYSXSdkInitializeResult(0, 0);
        }
    }

    //jwt初始化
    private void initSdkWitthParams(Context context, String jwt, YSXSdkInitializeListener ysxSdkinitializeListener) {

        if (!zmsdk.isInitialized()) {
            mYsxSDKInitializeListener = ysxSdkinitializeListener;
            // Each call builds new parameters holding the JWT, the log flag, a log size of 50, the
            // shared domain and automatic retry of app verification.
            initParams = new ZoomSDKInitParams();
            initParams.jwtToken = jwt;
            initParams.enableLog = isEnableLog();
            initParams.logSize = 50;
            initParams.domain = domain;
            initParams.autoRetryVerifyApp = true;
            zmsdk.initialize(context, this, initParams);

        } else {
            mYsxSDKInitializeListener.onYSXSdkInitializeResult(0, 0);
        }

    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {

        // Codes are joined with no separator, so error 0 and internal error 12 log as "012". The
        // result is passed to the listener unchanged.
        Logcat.i("action","innerIniitialResult " + errorCode + internalErrorCode);
        mYsxSDKInitializeListener.onYSXSdkInitializeResult(errorCode, internalErrorCode);
    }

    /**
     * No handling; only onZoomIdentityExpired is forwarded.
     */
    @Override
    public void onZoomAuthIdentityExpired() {

    }

    @Override
    public void onZoomIdentityExpired() {

        // Forwards to the listener registered through addYsxAuthenticationListener.
        mYsxSDKAuthenticationListener.onYsxIdentityExpired();
    }

    @Override
    public void onZoomSDKLoginResult(long result) {

        Logcat.i("action","innerLoginResult " + result);
        // Delivers the outcome of the PTApp.loginZoom call made in sdkLogin.
        mYsxSDKAuthenticationListener.onYsxSDKLoginResult(result);
    }

    @Override
    public void onZoomSDKLogoutResult(long result) {

        Logcat.i("action","innerLogoutResult " + result);
        mYsxSDKAuthenticationListener.onYsxSDKLogoutResult(result);
    }

    //sdk 登录 zoom
    private void sdkLogin() {

        // Before ZoomSDK is initialized it reports code 102 along with the account token. A
        // missing email or derived password reports 6. Otherwise it reports 0 and then calls
        // loginZoom. Because the listener hears 0 before loginZoom runs, the meeting login outcome
        // arrives separately through onZoomSDKLoginResult.
        if (!isInitialized()) {
            mYsxLoginResultListener.onLoginResult(new LoginResult(102, "成功", mYSXUser.getToken()));

        } else {

            if (mYSXUser.getEmail() == null || mYSXUser.getEmail().length() == 0 || mSDKPwd == null || mSDKPwd.length() == 0 ) {
                mYsxLoginResultListener.onLoginResult(new LoginResult(6, "无效的邮箱或密码", mYSXUser.getToken()));
            } else {
                mYsxLoginResultListener.onLoginResult(new LoginResult(0, "成功", mYSXUser.getToken()));
                PTApp.getInstance().loginZoom(mYSXUser.getEmail(), mSDKPwd, true);
            }
        }
    }

    // 登出
    public void sdkLogout() {

        // Logs out of IM only when an IM config was set, then logs out of ZoomSDK. The offline
        // notice is posted only if a user was parsed.
        Logcat.i("action","sdkLogout");
        if (null != ysxImConfig) {
            IMSdkUtil.getInstance().logoutIm();
        }
        zmsdk.logoutZoom();

        // mYSXUser is not cleared here, so a later logout sends the same offline notice again.
        if (mYSXUser == null) return;

        /**
         *okHttp设置默认服务器证书
         */
        OkHttpClient client;
        // The request goes to the URL returned by resolveUrl, while the log lines show the
        // unresolved constant.
        String url = OkHttpManage.resolveUrl("https://api.meeting.example/c20/user/offline");
        // A new client with default settings is built for each logout.
        client = new OkHttpClient();

        // Ticket carries the user's token. Device and Token are fixed text.
        FormBody requestBentity = new FormBody.Builder()
                .add("Ticket",mYSXUser.getToken())
                .add("UserId",mYSXUser.getUserId())
                .add("Device","Android")
                .add("Token","Token")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBentity)
                .build();
        // The server's answer is only logged; nothing is reported to a listener.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logcat.i("response", "https://api.meeting.example/c20/user/offline" + "onfailer " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                String traceId = call.request().header("traceid");
                Logcat.i("response", "https://api.meeting.example/c20/user/offline" + " " + traceId + " " + str);
            }
        });

    }

}
