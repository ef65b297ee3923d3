/*
 * Shows the detail page of one service number or enterprise app named by the "app_id" intent
 * extra, and lets the user follow or unfollow it or open it. onCreate binds the views, wires the
 * listeners, reads the intent and then starts loadDetail, whose background post fetches the detail
 * JSON; the result is turned into mHandler message codes that switch the loading overlay. A
 * successful load stores the parsed EnterpriseApp in the enterpriseApp field, adjusts it with
 * applyPresetState and draws it with refreshView. toggleAttention and the message-row click both
 * read that field, so they depend on a load having succeeded. Follow changes are mirrored into
 * local stores and into the ACache entry appId + "_SN".
 */
package com.bramero.vwechat.ui.im.serverno;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.CircleImageView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.setting.subscribe.util.SubscribeUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.image.ImageLoaderUtil;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one app's detail screen; each lifecycle override wraps the super call with
 * instrumentation calls.
 */
@NBSInstrumented
public class ServiceNoDetailActivity extends BaseActivity {

    protected TextView detailContent;
    protected RelativeLayout showMessageLayout;
    protected Button actionButton;
    protected TextView detailTitle;
    protected CircleImageView icon;
    /**
     * Overlay that covers the page while the first load runs and after it fails; it holds
     * loadingLayout and retryButton.
     */
    LinearLayout firstLoadLayout;
    private ImageView loadingImage;
    AnimationDrawable loadingAnimation;
    Button retryButton;
    LinearLayout loadingLayout;
    /**
     * Stays null until loadDetail parses a visible app, and toggleAttention and the click
     * listeners read it without a null check.
     */
    EnterpriseApp enterpriseApp;
    /**
     * Per-context cache read for "ENTERPRISE_INFO" and "SSOURL" and written under appId + "_SN".
     */
    ACache cache;
    LinearLayout detailLayout;
    TextView serviceTitle;

    /**
     * Replaced in initData by the "app_id" extra, which is null when the extra is missing.
     */
    private String appId = "";
    private String appName = "";
    /**
     * Filled in onCreate from getCurrentUser before any request is posted.
     */
    private String telNum = "";
    /**
     * Shared by toggleAttention and openService; each call creates a new dialog and overwrites
     * this field before showing it.
     */
    LoadingDialog loadingDialog;
    /**
     * Turns result codes from the background tasks into overlay states, so the views are changed
     * on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 means success: only the overlay is hidden.
                case 1: {
                    firstLoadLayout.setVisibility(View.GONE);
                    break;
                }
                // Code 2 shows the overlay with retry and a toast saying the connection failed and
                // no data was fetched.
                case 2: {
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ServiceNoDetailActivity.this,"连接异常,获取数据失败",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Code 3 answers the "offline" reply, with a toast saying offline mode can't use
                // this and asking the user to log in again once the network is back.
                case 3: {
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ServiceNoDetailActivity.this,"离线模式无法使用此功能，请恢复网络后重新登录！",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Code 4 shows retry with no toast; loadDetail sends it on error when detect
                // returns false.
                case 4: {
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    break;
                }
                // Code 5 shows retry with a toast saying this enterprise app is hidden and can't
                // be viewed.
                case 5: {
                    firstLoadLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ServiceNoDetailActivity.this,"该企业应用已隐藏，无法查看！",Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        ;
    };

    /**
     * Shows the loading overlay and animation, then posts appId, telNum and the cached corpId to
     * getBiSquareDetail; the reply picks a handler code and, on success, fills and draws
     * enterpriseApp.
     */
    private void loadDetail() {
        firstLoadLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        loadingAnimation.start();
        new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Stays "error" when the reply is null or empty, so an empty body is handled like
                // a failure.
                String result = "error";
                HashMap<String, String> map = null;
                try {
                    map = new HashMap<>();
                    String url = URLConnect.getUrl(getApplicationContext());
                    map.put("appId", appId);
                    map.put("telNum", telNum);
                    // corpId comes from the cache entry "ENTERPRISE_INFO" and may be null if
                    // nothing was stored.
                    map.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
                    String resultJson = URLClientUtil.postForm(
                            map, url + "biSquare.do?act=getBiSquareDetail");
                    if (!"".equals(resultJson) && resultJson != null) {
                        // The literal "offline" reply is passed through unchanged so onPostExecute
                        // can send code 3.
                        if (resultJson.equals("offline")) {
                            return resultJson;
                        }
                        JSONObject j1 = new JSONObject(resultJson);
                        // getString throws when "result" is missing; the catch below turns that
                        // into "error".
                        String status = j1.getString("result");
                        if (status == null || "".equals(status)) {
                            result = "error";
                        } else if ("200".equals(status)) {
                            result = resultJson;
                        } else {
                            result = "error";
                        }
                    }
                } catch (Exception e) {
                    result = "error";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // For an error, the code depends on detect: true sends 2 (with a toast), false
                // sends 4 (silent retry).
                if (result == null || "error".equals(result)) {
                    if (detect(ServiceNoDetailActivity.this)) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        mHandler.sendEmptyMessage(4);
                    }
                } else if (result.equals("offline")) {
                    mHandler.sendEmptyMessage(3);
                } else {
                    // The overlay is hidden before parsing; if parsing then fails, the later code
                    // 2 is handled after this one and shows the overlay again.
                    mHandler.sendEmptyMessage(1);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject json = jsonObject.getJSONObject("biSquareDetail");
                        EnterpriseApp softObj = new EnterpriseApp();
                        // softObj starts as an empty instance and is replaced by the parsed
                        // object; a null parse result leads to code 2.
                        if (json != null) {
                            softObj = (EnterpriseApp) ParseJSONTools.getInstance().parseObject(json, softObj.getClass());
                        }
                        if (softObj == null) {
                            mHandler.sendEmptyMessage(2);
                        } else if ("1".equals(softObj.getIsHide())) {
                            mHandler.sendEmptyMessage(5);
                        } else {
                            // Assigned before applyPresetState because that method writes through
                            // this.enterpriseApp; here it is the same object it reads.
                            enterpriseApp = softObj;
                            applyPresetState(softObj);
                            refreshView(true);
                            // Only a followed type "3" app caches its menu list from the reply; an
                            // unfollowed one leaves the cache unchanged.
                            if ("1".equals(enterpriseApp.getIsAttention()) && "3".equals(enterpriseApp.getType())) {
                                JSONArray menuInfoList = jsonObject.getJSONArray("menuInfoList");
                                String the_json;
                                // Both branches produce the JSON text of the menu array that is
                                // cached and saved below.
                                if(menuInfoList instanceof JSONArray){
                                    the_json = NBSJSONArrayInstrumentation.toString(menuInfoList);
                                }else{
                                    the_json = menuInfoList.toString();
                                }
                                cache.put(appId + "_SN", the_json);
                                // Source is "system" when the app's corpId is "-1" and "corp"
                                // otherwise.
                                ServiceNoUtil.saveServiceNoListInfo(appId,enterpriseApp.getName(), the_json, enterpriseApp.getLogo(), "-1".equals(enterpriseApp.getCorpId()) ? "system" : "corp", enterpriseApp.getParamFlag(), enterpriseApp.getParamList());
                            }
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }

        }.execute();
    }

    /**
     * Shows a wait dialog and posts a follow or unfollow request; on a "200" reply it flips
     * isAttention, updates local stores and redraws the button.
     */
    private void toggleAttention() {
        loadingDialog = new LoadingDialog(ServiceNoDetailActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> map = new HashMap<>();
                String url = URLConnect.getUrl(getApplicationContext());
                map.put("appId", appId);
                map.put("telNum", telNum);
                // The tag set by refreshView gives the direction: 0 cancels and 1 adds.
                map.put("operation", "" + actionButton.getTag());
                map.put("type", enterpriseApp.getType());
                map.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
                // The endpoint depends on truePreset, not on the tag: truePreset "1" (set by
                // applyPresetState) always posts doCancelAttention, and any other value posts
                // doAttention; the direction travels in "operation".
                if ("1".equals(enterpriseApp.getTruePreset())) {
                    return URLClientUtil.postForm(map, url
                            + "biSquare.do?act=doCancelAttention");
                } else {
                    return URLClientUtil.postForm(map, url
                            + "biSquare.do?act=doAttention");
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Shown by the finally block unless a later branch replaces it, so unknown result
                // codes and JSON errors end with this submit-failed text.
                String toastResult = "提交失败";
                loadingDialog.dismiss();
                // 发生运行时异常时显示的提示
                String errorToast = "";
                try {
                    // When detect returns false the text is cleared and the method returns; the
                    // finally block still calls showToast with an empty string.
                    if (!detect(ServiceNoDetailActivity.this)) {
                        toastResult = "";
                        return;
                    }
                    // An empty reply shows the connection message through UIHelper, and the
                    // finally block passes the same text to showToast.
                    if (StringUtils.isEmpty(result)) {
                        toastResult = "连接异常，请检查网络！";
                        errorToast = toastResult;
                        UIHelper.showMessage(ServiceNoDetailActivity.this, "连接异常，请检查网络！");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // resultMsg is read before the status check, so a reply without it throws
                    // JSONException and keeps the submit-failed text.
                    String resultMsg = jsonObject.getString("resultMsg");
                    if (jsonObject.getString("result").equals("200")) {
                        String attentionStatus = jsonObject.getString("attentionStatus");
                        errorToast = resultMsg;
                        // 更新关注状态
                        enterpriseApp.setIsAttention("1".equals(enterpriseApp.getIsAttention()) ? "0" : "1");
                        // Defaults to "0" and the empty catch keeps that default when the reply
                        // has no corpId, so such apps are handled as corp apps.
                        String corpId = "0";
                        try {
                            corpId = jsonObject.getString("corpId");
                        } catch (Exception e) {
                        }
                        // attentionStatus "1" saves the app: corpId "-1" goes to the subscription
                        // store, any other value to the enterprise app store.
                        if ("1".equals(attentionStatus)) {
                            if("-1".equals(corpId)){
                                SubscribeUtil.saveSubscribe(enterpriseApp);
                            } else {
                                ServiceNoUtil.saveEnterpriseApp(enterpriseApp);
                            }
                            // A followed type "3" app loses its deleted mark and has its menu list
                            // cached and saved, the same way loadDetail does it.
                            if ("3".equals(enterpriseApp.getType())) {
                                ServiceNoUtil.removeDeletedSnId(appId, ServiceNoDetailActivity.this);
                                JSONArray menuInfoList = jsonObject.getJSONArray("menuInfoList");
                                String the_menu_json;
                                if(menuInfoList instanceof JSONArray){
                                    the_menu_json = NBSJSONArrayInstrumentation.toString(menuInfoList);
                                }else{
                                    the_menu_json = menuInfoList.toString();
                                }
                                cache.put(appId + "_SN", the_menu_json);
                                ServiceNoUtil.saveServiceNoListInfo(appId,enterpriseApp.getName(), the_menu_json, enterpriseApp.getLogo(), "-1".equals(corpId) ? "system" : "corp", enterpriseApp.getParamFlag(), enterpriseApp.getParamList());
                            }
                        } else if ("0".equals(attentionStatus)) {
                            if("-1".equals(corpId)){
                                SubscribeUtil.deleteSubscribe(enterpriseApp.getId());
                            } else {
                                ServiceNoUtil.removeWorkModelByAppId(enterpriseApp.getId());
                            }
                            if ("3".equals(enterpriseApp.getType())) {
                                ServiceNoUtil.deleteServiceNo(appId, ServiceNoDetailActivity.this);
                            }
                        }
                        // Redraws only the button and detail visibility; the icon and description
                        // from the load are kept.
                        refreshView(false);
                        toastResult = resultMsg;
                    } else if (jsonObject.getString("result").equals("201")
                            || jsonObject.getString("result").equals("202")) {
                        toastResult = resultMsg;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RuntimeException | Error e) {
                    toastResult = errorToast;
                    throw e;
                } finally {
                    showToast(toastResult);
                }
            }

        }.execute();
    }

    /**
     * The titles keep their layout text when "app_name" is null or empty.
     */
    private void initData() {
        appId = getIntent().getStringExtra("app_id");
        appName = getIntent().getStringExtra("app_name");
        if (!StringUtils.isEmpty(appName)) {
            detailTitle.setText(appName);
            serviceTitle.setText(appName);
        }
    }

    // 刷新视图
    private void refreshView(boolean refreshIcon) {
        // 预设应用，隐藏收藏或关注按钮
        if ("1".equals(enterpriseApp.getPreset())) {
            // A preset app ("1") hides the action button; detailLayout is set again below from the
            // follow state, so its final visibility follows isAttention.
            actionButton.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
        // 按钮文字及事件
        if ("2".equals(enterpriseApp.getType())) {
            if ("1".equals(enterpriseApp.getIsAttention())) {
                actionButton.setText("取消收藏");
                // 取消收藏
                actionButton.setTag(0);
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                actionButton.setText("收藏");
                // 收藏
                actionButton.setTag(1);
                detailLayout.setVisibility(View.GONE);
            }
        } else {
            if ("1".equals(enterpriseApp.getIsAttention())) {
                actionButton.setText("取消关注");
                // 取消关注
                actionButton.setTag(0);
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                actionButton.setText("关注");
                // 关注
                actionButton.setTag(1);
                detailLayout.setVisibility(View.GONE);
            }
        }
        // Only loadDetail passes true; toggleAttention passes false so the icon is not reloaded.
        if (refreshIcon) {
            if (StringUtils.isEmpty(enterpriseApp.getDescription())) {
                // An empty description shows a "none yet" placeholder.
                detailContent.setText("暂无");
            } else {
                detailContent.setText(enterpriseApp.getDescription());
            }
            String url = enterpriseApp.getLogo();
            // The default icon for the type is set first, so it stays when the logo URL is empty
            // or the image fails to load.
            if ("2".equals(enterpriseApp.getType())) {
                icon.setImageResource(R.drawable.work_default_2);
            } else {
                icon.setImageResource(R.drawable.work_default_3);
            }
            if (StringUtils.isNotEmpty(url)) {
                ImageLoaderUtil.displayImage(URLConnect.createNewFileUrl(url), icon);
            }
        }
    }

    /**
     * Must run after initView, because it attaches listeners to the fields that initView fills.
     */
    protected void initListener() {

        // 设置标题返回事件
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 发送消息
        showMessageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Type "2" looks up html5Param by app id; a third element of "1" goes through
                // openService to fetch an SSO URL, otherwise the browser opens paramArray[0], or a
                // null URL when there is no entry.
                if ("2".equals(enterpriseApp.getType())) {
                    String[] paramArray = VWeChatApplication.getInstance().html5Param.get(enterpriseApp.getId());
                    if (paramArray != null && paramArray.length > 2 && "1".equals(paramArray[2])) {
                        openService("HTML", enterpriseApp.getId(), enterpriseApp.getName());
                    } else {
                        Intent intent = new Intent(ServiceNoDetailActivity.this, ServiceBrowserActivity.class);
                        intent.putExtra("app_id",enterpriseApp.getId());
                        intent.putExtra("app_name",enterpriseApp.getName());
                        intent.putExtra("url", paramArray == null ? null : paramArray[0]);
                        startActivity(intent);
                    }
                } else {
                    // Other types open the chat screen with the app's name, id and logo.
                    Intent intent = new Intent(ServiceNoDetailActivity.this, ServiceNoIMActivity.class);
                    intent.putExtra("app_name", enterpriseApp.getName());
                    intent.putExtra("app_id", enterpriseApp.getId());
                    intent.putExtra("app_url", enterpriseApp.getLogo());
                    startActivity(intent);
                }
                // The detail screen closes after either branch, so returning from the opened
                // screen skips this page.
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 设置关注事件
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Uses the tag and truePreset of the enterpriseApp loaded earlier.
                toggleAttention();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 重新获取详情
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Shows the loading state again and repeats the whole fetch.
                loadDetail();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The cast of loadingImage's background works only when the layout gives it an
     * AnimationDrawable background; loadDetail starts that animation.
     */
    protected void initView() {
        // 服务号详情信息
        detailContent = (TextView) findViewById(R.id.serviceNo_detail_content);
        // 发送信息
        showMessageLayout = (RelativeLayout) findViewById(R.id.servie_show_message);
        // 关注或取关按钮 actionButton
        actionButton = (Button) findViewById(R.id.serviceNo_but);
        // title
        detailTitle = (TextView) findViewById(R.id.detail_title);
        // 详情动画
        firstLoadLayout = (LinearLayout) findViewById(R.id.ll_first_load);
        // 动画课对象
        loadingImage = (ImageView) findViewById(R.id.welcomeLoading);
        // 动画对象
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingLayout = (LinearLayout) findViewById(R.id.ll_show_anani);
        retryButton = (Button) findViewById(R.id.retry_btn);
        // 公众号logo
        icon = (CircleImageView) findViewById(R.id.serviceNo_icon);
        // 详情布局
        detailLayout = (LinearLayout) findViewById(R.id.ll_show_detail);
        serviceTitle = (TextView) findViewById(R.id.serviceNo_title);
    }

    /**
     * Order matters: telNum, cache and the views must exist before loadDetail posts its request
     * and changes the overlay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ServiceNoDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_no_detail);
        telNum = getCurrentUser(telNum);
        cache = ACache.get(this);
        initView();
        initListener();
        initData();
        loadDetail();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * params[0] is "HTML" or a package name, params[1] is the app id sent as squareId, and
     * params[2], if given, is the app name passed to the browser.
     */
    public void openService(final String... params) {
        loadingDialog = new LoadingDialog(ServiceNoDetailActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                HashMap<String, String> map = new HashMap<>();
                // The SSO base URL comes from the cache entry "SSOURL"; when it is missing the
                // post goes to an empty URL.
                String url = ACache.get(ServiceNoDetailActivity.this).getAsString("SSOURL");
                map.put("squareId", params[1]);
                map.put("telNum", LoginUtil.getLN());
                return URLClientUtil.postForm(map, (url == null) ? "" : url + "/SSO/SSO/getToken");
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                try {
                    // Null or empty replies show the connection message; other failures fall to
                    // the catch below.
                    if ("".equals(result) || result == null) {
                        UIHelper.showMessage(ServiceNoDetailActivity.this, "连接异常，请检查网络！");
                    } else {
                        JSONObject j1 = new JSONObject(result);
                        String status = j1.getString("result");
                        // Any status other than "200" shows a data-error message with no
                        // navigation.
                        if (status.equals("200")) {
                            if ("HTML".equals(params[0])) {
                                // The URL returned by SSO overwrites element 0 of the shared
                                // html5Param entry, so later lookups for this id see it.
                                String[] paramArray = VWeChatApplication.getInstance().html5Param.get(params[1]);
                                paramArray[0] = j1.getString("url");
                                VWeChatApplication.getInstance().html5Param.put(params[1], paramArray);
                                Intent intent = new Intent(ServiceNoDetailActivity.this, ServiceBrowserActivity.class);
                                intent.putExtra("app_id", params[1]);
                                if (params.length > 2) {
                                    intent.putExtra("app_name",params[2]);
                                }

                                intent.putExtra("url", j1.getString("url"));
                                startActivity(intent);
                            } else {
                                // For a package name, the app is launched with the login number,
                                // member id, the returned token and src "v", through
                                // checkUpAddressUtil with source "corp".
                                Intent intent = AppUtils.getLaunchIntentForPackage(ServiceNoDetailActivity.this, params[0]);
                                intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                                intent.putExtra("FromUserId", LoginUtil.getMemberID(ServiceNoDetailActivity.this));
                                intent.putExtra("token", j1.getString("token"));
                                intent.putExtra("src","v");
                                checkUpAddressUtil.openApp(ServiceNoDetailActivity.this, intent,"corp",params[1]);
                            }
                        } else {
                            UIHelper.showMessage(ServiceNoDetailActivity.this, "数据异常，请重试！");
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing "url" or "token" key, shows a retry
                    // message.
                    UIHelper.showMessage(ServiceNoDetailActivity.this, "连接异常，请重试！");
                }
            }
        }.execute();
    }

    /**
     * Works only for system apps (corpId "-1") of type "2" or "3"; for other apps truePreset is
     * left as parsed. Example: preset "1", isCancelAttention "1", empty cancelAttention gives
     * truePreset "1", preset "0" and isAttention "1", so the button shows unfollow and
     * toggleAttention posts doCancelAttention.
     */
    void applyPresetState(EnterpriseApp enterpriseApp) {
        // 系统服务号的预设关注状态
        if("-1".equals(enterpriseApp.getCorpId()) && ("3".equals(enterpriseApp.getType()) ||
                "2".equals(enterpriseApp.getType()))){
            if("1".equals(enterpriseApp.getPreset()) && "1".equals(enterpriseApp.getIsCancelAttention())){
                this.enterpriseApp.setTruePreset("1");
                this.enterpriseApp.setPreset("0");
                if(StringUtils.isEmpty(enterpriseApp.getCancelAttention())){
                    this.enterpriseApp.setIsAttention("1");
                } else {
                    this.enterpriseApp.setIsAttention(enterpriseApp.getCancelAttention());
                }
            } else if("1".equals(enterpriseApp.getPreset()) && "0".equals(enterpriseApp.getIsCancelAttention())){
                // A preset app that may not be cancelled keeps preset "1", so refreshView hides
                // its button.
                this.enterpriseApp.setTruePreset("1");
                this.enterpriseApp.setPreset("1");
            } else {
                // In every other case, truePreset mirrors preset, so toggleAttention posts
                // doAttention unless preset is "1".
                this.enterpriseApp.setTruePreset(enterpriseApp.getPreset());
                this.enterpriseApp.setPreset(enterpriseApp.getPreset());
            }
        }
    }

    /**
     * Passes every key to the base class without extra handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The instrumentation begin and end calls wrap the super call.
        NBSAppInstrumentation.activityRestartBeginIns(ServiceNoDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ServiceNoDetailActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The instrumentation monitor is told before super.onStart runs, and the end call follows
        // it.
        NBSApplicationStateMonitor.getInstance().activityStarted(ServiceNoDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The monitor is told of the stop before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(ServiceNoDetailActivity.class.getName());
        super.onStop();
    }
}
