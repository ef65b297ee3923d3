/*
 * Logs a user in by building a request map for one of four login ways and sending it with
 * HttpUtil.requestRSA on a new thread. The parsed reply is then delivered to the listener on the
 * UI thread. The constructor's context must be an Activity, because the reply is posted through
 * runOnUiThread. setVerifyCode has to be called before a login with way 3, which sends the stored
 * code. Ways 0 to 3 also record under LOGINFLAG whether a password was used.
 */
package com.bramero.vwechat.createcompany.model.impl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.BuildConfig;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ILoginModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginModel implements ILoginModel {

    private IRequestListener listener;
    private Context context;
    private String verifyCode;
    private ACache cache;
    public LoginModel(Context context,IRequestListener listener){
        this.context = context;
        this.listener = listener;
        cache = ACache.get(context);
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    @Override
    public void login(final String userName, final String passwordOrVerifyCode, final int loginWay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no listener, the thread exits before touching anything, so the auto flag
                // and the stored member info stay as they were.
                if (listener == null) return;
                final String password = passwordOrVerifyCode;
                // Before the request, the application's auto flag is set false and the previous
                // member info is cleared, so even a failed attempt leaves no earlier member info
                // behind.
                VWeChatApplication.getInstance().setAuto(false);
                LoginUtil.clearMemberInfo();
                final Map<String, String> map = new HashMap();
                map.put("aesKey", "NEW");
                map.put("username", userName);
                if (BuildConfig.CUSTOMIZED) {
                    map.put("isCustomized", "1");
                } else {
                    map.put("isCustomized", "0");
                }
                // Action 9001 is the default and stays for way 0 and for any loginWay outside 0 to
                // 3; ways 1, 2 and 3 swap in 9005, 9006 and 9010. A way outside that range also
                // sends no credential field.
                String action = "9001";
                switch (loginWay) {
                    case 0:
                        map.put("password", EyouthTools.encodeLoginPassword(password));
                        cache.put("LOGINFLAG", "true");
                        map.put("isImei", "1");
                        break;
                    case 1:
                        // The verify code is sent as given, while passwords pass through
                        // EyouthTools.encodeLoginPassword.
                        map.put("verifyCode", password);
                        cache.put("LOGINFLAG", "false");
                        action = "9005";
                        break;
                    case 2:
                        map.put("sessionId", VWeChatApplication.getInstance().getSessionId());
                        cache.put("LOGINFLAG", "false");
                        map.put("isImei", "1");
                        action = "9006";
                        break;
                    case 3:
                        map.put("password", EyouthTools.encodeLoginPassword(password));
                        // verifyCode is whatever setVerifyCode stored last, and it is null if
                        // setVerifyCode was never called.
                        map.put("code", verifyCode);
                        cache.put("LOGINFLAG", "true");
                        action = "9010";
                        break;
                }
                map.put("clientType", "android");
                map.put("imei", DeviceUtil.readImei(context));
                if (VWeChatApplication.getInstance().oleFilter(context)) {
                    map.put("fromchannel", "OLE");
                } else {
                    map.put("fromchannel", "VWT");
                }
                map.put("clientVersion", AppUtils.getVersionName(context));
                map.put("clientModel", HttpUtil.getInstance().getMobileInfo());
                // The raw reply is written to the user log before parsing, whether it is empty or
                // not.
                final String responseJson = HttpUtil.getInstance().requestRSA(map, action);
                LogFileUtil.getInstance().writeUserLog(responseJson);

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Three cases decide the outcome. An empty reply fails with a blank
                        // HttpResponse. Code "0000" with a body succeeds, with the body parsed as
                        // a JSON object. Code "0000" with an empty body fails with that response.
                        if (StringUtils.isEmpty(responseJson)) {
                            listener.onFailed(new HttpResponse());
                        }else{
                            final HttpResponse response = JSON.parseObject(responseJson, HttpResponse.class);
                            if ("0000".equals(response.getResponseCode())) {
                                if (StringUtils.isNotEmpty(response.getResponseBody())){
                                    LogFileUtil.getInstance().writeHttpLog("login success");
                                    listener.onSuccess(JSON.parseObject(response.getResponseBody()));
                                }else{
                                    listener.onFailed(response);
                                }
                            } else {
                                // For any other code, the description is blanked before onFailed,
                                // so the listener sees the code but not the server's message.
                                if (listener != null) {
                                    response.setResponseDesc("");
                                    listener.onFailed(response);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
