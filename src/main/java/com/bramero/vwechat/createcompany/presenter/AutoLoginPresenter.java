/*
 * Logs in a phone-number user in two network steps. startLogin shows loading and first asks the
 * version-check model; only that model's success callback sends the real login request. The login
 * listener then either stores server-returned settings in the ACache and passes a LoginConfig to
 * the LoginConfigPresenter, which opens the home screen, or turns the failure's response code into
 * a toast, a registration screen or the validation dialog. telNum, password and token are read
 * from fields when the callbacks run, so the setters must be called before startLogin.
 */
package com.bramero.vwechat.createcompany.presenter;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.RecommendActivity;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.model.UpdateBackgroundModel;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ICheckVersionModel;
import com.bramero.vwechat.createcompany.model.ILoginModel;
import com.bramero.vwechat.createcompany.model.impl.CheckVersionModel;
import com.bramero.vwechat.createcompany.model.impl.LoginModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LoginConfig;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.password.JudgeIsLoginOrRegist;
import com.rennodor.utils.StringUtils;

public class AutoLoginPresenter implements IAutoLoginPresenter {

    private RequestView view;
    private ILoginConfigPresenter loginConfigPresenter;
    private ICheckVersionModel checkVersionModel;

    private ILoginModel loginModel;

    private ACache cache;

    private OnShowValidateDlg validateDialog;

    private String password;

    private String token;

    private int loginType;

    private Context context;

    private String telNum;

    private LoginActivity loginActivity;

    /**
     * Success requires a non-empty newFileUrl in the response. A null response or a missing or
     * empty URL ends the spinner without any message. Any exception thrown while saving shows a
     * failure toast.
     */
    private IRequestListener loginListener = new IRequestListener() {
        @Override
        public void onSuccess(Object response) {

            JSONObject companyObj = (JSONObject)response;
            String newFileUrl = null;
            if(companyObj != null) {
                newFileUrl = companyObj.getString("newFileUrl");
            }

            if (StringUtils.isEmpty(newFileUrl)) {
                view.stopLoading();
            }
            else {

                try {
                    saveLoginInfo(companyObj,newFileUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                    view.Toast("登录失败");

                    view.stopLoading();

                }
            }
        }

        @Override
        public void onFailed(Object failedObj) {

            HttpResponse errResponse = (HttpResponse) failedObj;
            try {
                String responseCode = errResponse.getResponseCode();

                // -1024 starts registration instead of login. If oleFilter() is true, the
                // recommend screen opens. Otherwise the session id and regionInfo are kept,
                // regionInfo is cached under "cities", and JudgeIsLoginOrRegist opens with
                // isRegist=false.
                if ("-1024".equals(responseCode)) {

                    if (VWeChatApplication.getApp().oleFilter()) {

                        Intent i = new Intent(context, RecommendActivity.class);
                        i.putExtra("showTitle", "未注册");
                        context.startActivity(i);

                    } else {

                        // A body that cannot be parsed throws into the catch below, which shows
                        // the generic toast and refreshes the captcha.
                        JSONObject jo = JSON.parseObject(errResponse.getResponseBody());

                        JSON city = jo.getJSONArray("regionInfo");
                        VWeChatApplication.getInstance().setSessionId(jo.getString("sessionId"));

                        if (city != null) {
                            cache.put("cities", city.toString());
                        }
                        Intent cityIntent = new Intent(context, JudgeIsLoginOrRegist.class);
                        cityIntent.putExtra("telNum", telNum);
                        cityIntent.putExtra("isRegist", false);
                        context.startActivity(cityIntent);
                    }

                } else if (("-1099".equals(responseCode) || "-1098".equals(responseCode) || "-1020".equals(responseCode) ||"-1028".equals(responseCode)|| "-1025".equals(responseCode))
                        && StringUtils.isNotEmpty(errResponse.getResponseBody())) {

                    // These five codes reach here only with a non-empty body; with an empty body
                    // they fall to the final generic toast. -1020 and -1028 show fixed text, while
                    // -1099, -1098 and -1025 show the server's tipInfo.
                    if("-1020".equals(responseCode)){

                        view.Toast("验证码已失效");

                    }else if("-1028".equals(responseCode)){
                        view.Toast("账号或密码错误，请重新输入");

                    }else{
                        JSONObject jo = JSON.parseObject(errResponse
                                .getResponseBody());

                        if (jo != null) {
                            view.Toast(jo.getString("tipInfo"));
                        } else {
                            view.Toast("登录失败");
                        }
                    }

                    // Every failure branch except -1024 refreshes the captcha. This happens only
                    // when the four-argument constructor supplied a LoginActivity.
                    if (AutoLoginPresenter.this.loginActivity != null) {
                        AutoLoginPresenter.this.loginActivity.refreshCaptcha();
                    }

                } else if ("-1104".equals(responseCode)) {
                    view.Toast("图形验证码已失效");
                    if (AutoLoginPresenter.this.loginActivity != null) {
                        AutoLoginPresenter.this.loginActivity.refreshCaptcha();
                    }
                } else if ("-1103".equals(responseCode)) {
                    view.Toast("图形验证码错误");
                    if (AutoLoginPresenter.this.loginActivity != null) {
                        AutoLoginPresenter.this.loginActivity.refreshCaptcha();
                    }
                } else if ("-2708".equals(responseCode)) {
                    view.Toast("验证码已失效");
                    if (AutoLoginPresenter.this.loginActivity != null) {
                        AutoLoginPresenter.this.loginActivity.refreshCaptcha();
                    }
                } else if ("-1016".equals(responseCode)) {
                    view.Toast("验证码错误");
                    if (AutoLoginPresenter.this.loginActivity != null) {
                        AutoLoginPresenter.this.loginActivity.refreshCaptcha();
                    }
                } else if("-1100".equals(responseCode)){
                    // -1100 shows the validation dialog instead of a toast.
                    if(validateDialog!=null){
                        validateDialog.showValidateDialog();
                    }
                    if (AutoLoginPresenter.this.loginActivity != null) {
                        AutoLoginPresenter.this.loginActivity.refreshCaptcha();
                    }

                }else {
                    view.Toast("登录失败");
                    if (AutoLoginPresenter.this.loginActivity != null) {
                        AutoLoginPresenter.this.loginActivity.refreshCaptcha();
                    }
                }

            } catch (Exception e) {
                view.Toast("登录失败");
                if (AutoLoginPresenter.this.loginActivity != null) {
                    AutoLoginPresenter.this.loginActivity.refreshCaptcha();
                }

            }

            // Runs after every failure path, including the catch, so the spinner always stops.
            view.stopLoading();
        }
    };

    /**
     * Gates the login on the version check. Success sends the login request, and failure codes
     * decide whether to stop and show a message.
     */
    private IRequestListener checkVersionListener = new IRequestListener() {

        @Override
        public void onSuccess(Object response) {

            // login type 3 logs in with a verification code
            if (loginType == 3) {

                ((LoginModel) loginModel).setVerifyCode(token);

            } else {

                ((LoginModel) loginModel).setVerifyCode(null);
            }

            // Login type 3 sends the stored token as the verify code; every other type clears it.
            loginModel.login(telNum, password, loginType);

        }

        @Override
        public void onFailed(Object failedObj) {

            HttpResponse httpResponse = (HttpResponse)failedObj;

            if ("1".equals(httpResponse.getResponseCode())) {

                view.stopLoading();

                checkVersionModel.setVersionOption(false, telNum);

            } else if ("2".equals(httpResponse.getResponseCode())) {

                view.Toast("访问网络异常");

            } else if ("3".equals(httpResponse.getResponseCode())) {

                view.Toast("您此版本为体验版本，请重新下载！");
            }

            view.stopLoading();
        }
    };

    /**
     * Without a LoginActivity, loginActivity stays null and captcha refreshes are skipped.
     */
    public AutoLoginPresenter(RequestView rView, OnShowValidateDlg oView, Context context) {

        this.view = rView;
        this.validateDialog = oView;
        this.loginModel = new LoginModel(context, loginListener);
        this.checkVersionModel = new CheckVersionModel(context, checkVersionListener);
        this.loginConfigPresenter = new LoginConfigPresenter(rView, context);
        this.cache = ACache.get(context);
        this.context =context;

    }

    public AutoLoginPresenter(RequestView rView, OnShowValidateDlg oView, Context context,LoginActivity lA) {

        this.view = rView;
        this.validateDialog = oView;
        this.loginModel = new LoginModel(context, loginListener);
        this.checkVersionModel = new CheckVersionModel(context, checkVersionListener);
        this.loginConfigPresenter = new LoginConfigPresenter(rView, context);
        this.cache = ACache.get(context);
        this.context =context;
        this.loginActivity =lA;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    /**
     * An empty phone number shows a toast and returns before loading starts or any request is
     * sent.
     */
    public void startLogin(int loginType) {

        if(StringUtils.isEmpty(telNum)){

            view.Toast("用户名不存在");
            return;
        }

        view.startLoading();
        checkVersionModel.checkVersion(telNum);
        // Stored after checkVersion is issued; the success callback reads this field when it sends
        // the login.
        this.loginType = loginType;
    }


    /**
     * Writes the server's URLs, socket address and key into the ACache. It marks
     * "LoginActivity"+telNum as "true", then continues only if companyList is non-empty.
     */
    public void saveLoginInfo(JSONObject companyObj,String newFileUrl)throws Exception{

        cache.put("LoginActivity" + telNum, "true");
        cache.put("newFileUrl", newFileUrl);
        cache.put("sysSocket", companyObj.getString("sysSocket"));
        cache.put("VFCURL", companyObj.getString("VFCurl"));
        cache.put("SSOURL", companyObj.getString("SSOURL"));
        cache.put("shareUrl", companyObj.getString("shareUrl"));
        cache.put("aesKey", companyObj.getString("aesKey"));

        // Stored per phone number as the text "true" or "false"; a missing flag becomes "false".
        cache.put(telNum+"_PwdIsNull", ""+companyObj.getBooleanValue("PwdIsNull"));
        try{
            // Any exception while reading or applying addressThreshold is swallowed so that login
            // still continues.
            int addressLeast = companyObj.getIntValue("addressThreshold");
            UpdateBackgroundModel.getInstance().setSilentLimit(addressLeast);
        }catch(Exception e){
        }
        LoginConfig config = new LoginConfig();
        config.setInputUser(telNum);
        config.setInputPwd(password);
        VWeChatApplication.getInstance().avatarMap.clear();
        JSONArray companyList = companyObj.getJSONArray("companyList");

        // A null or empty company list counts as a failed login, and no config is handed on.
        if (companyList != null && !companyList.isEmpty()) {

            LoginUtil.parseEnterpriseInfo(companyList);
            config.setNumberLimit(companyObj.getString("numberLimit"));
            // The config carries the password in memory only; LoginConfigPresenter writes the user
            // data but removes any cached "passWord".
            loginConfigPresenter.loginWithConfig(config);

        } else {

            view.Toast("登录失败");
            view.stopLoading();

        }


    }

}
