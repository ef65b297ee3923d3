/*
 * Lets a user fill in the parameters a service app needs before opening it. onCreate reads the app
 * id and name from the intent, then loadParameters fetches the parameter list in the background,
 * sorts it and posts message 0 so the handler builds one labelled input row per parameter. Every
 * edit is mirrored into the shared paramValues map; submitting checks that map, adds member and
 * company fields, and posts it to the bind endpoint. On success the returned ftpUrl is stored
 * under the app id, and message 1 opens ServiceBrowserActivity and closes this screen.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.model.ParameterSet;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ParameterSettingActivity extends BaseActivity
{
    private TextView titleView;
    Button submitButton;
    private String appId;
    /**
     * fullLayout is shown while loading and on failure and hidden once the rows are built;
     * customLayout receives the generated rows.
     */
    private LinearLayout fullLayout, customLayout;
    private String currentUser;
    private Button retryButton;
    LoadingDialog loadingDialog;
    /**
     * Disk cache read for the "ENTERPRISE_INFO" entry, which is sent as corpId in both requests.
     */
    private ACache cache;

    /**
     * Filled from the server response and sorted; this order is the order rows appear and the
     * order values are checked on submit.
     */
    private List<ParameterSet> parameterSets = new ArrayList<ParameterSet>();
    String appName = "";

    /** 输入法管理 */
    protected InputMethodManager inputMethodManager;

    /**
     * Created on the main thread during construction, so both messages run on the UI thread: what
     * 0 builds the views and hides the full layout, what 1 hands off to the browser.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 0:
                    buildParameterViews();
                    fullLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(ParameterSettingActivity.this, ServiceBrowserActivity.class);
                    // The browser receives the same app id and name this screen was started with.
                    intent.putExtra("app_id", appId);
                    intent.putExtra("app_name", appName);
                    startActivity(intent);
                    // Finishing here keeps this screen off the back stack, so backing out of the
                    // browser does not return to the form.
                    finish();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Hides the retry button, shows the full layout and a loading dialog, then requests the
     * parameters. Called from onCreate and again by the retry button.
     */
    private void loadParameters ()
    {
        fullLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        loadingDialog = new LoadingDialog(ParameterSettingActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>()
        {

            @Override
            protected String doInBackground (Void... params)
            {

                // Request fields are the member id, the decoded app id as htmlId, and the cached
                // enterprise info as corpId.
                HashMap<String, String> paramValues = new HashMap<String, String>();
                paramValues.put("telNum", LoginUtil.getMemberID());
                paramValues.put("htmlId", IMServiceNoUtil.decode(appId));
                paramValues.put("corpId", cache.getAsString("ENTERPRISE_INFO"));

                return URLClientUtil.postForm(paramValues, URLConnect.getUrl(getApplicationContext()) + "biSquare.do?act=getParams");
            }

            @Override
            protected void onPostExecute (String str)
            {
                // The dialog is dismissed before any check so it never stays up after a failed or
                // empty response.
                loadingDialog.dismiss();
                try {
                    /**网络检测窗口**/
                    if(!detect(ParameterSettingActivity.this)){
                        retryButton.setVisibility(View.VISIBLE);
                    	return;
                    }
                    
                    // An empty or null body is treated as a connection error instead of being
                    // passed to the JSON parser.
                    if("".equals(str)||null==str){
                    	UIHelper.showToast(ParameterSettingActivity.this, "连接异常，请检查网络！");
                        fullLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                    	return;
                    }
                    JSONObject jsonObject = new JSONObject(str);
                    // Only a "result" of "200" counts as success; any other value, a missing key
                    // or malformed JSON ends in the data error toast with retry shown.
                    if (jsonObject.getString("result").equals("200")) {
                        //如果请求成功
                        JSONArray jsonArray = jsonObject.getJSONArray("parameterList");
                        // Cleared first so a retry does not append a second copy of the list.
                        parameterSets.clear();
                        // An empty parameterList is also reported as a data error, so the form is
                        // never built with zero rows; an absent one throws and lands in the catch.
                        if(jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object_i = jsonArray.optJSONObject(i);
                                ParameterSet parameterSet = new ParameterSet();

                                // Null entries, such as array elements that are not objects, are
                                // skipped.
                                if (object_i != null) {
                                    ParameterSet ies = (ParameterSet) ParseJSONTools
                                            .getInstance().parseObject(
                                                    object_i,
                                                    parameterSet.getClass());
                                    // The value is set explicitly from the "value" key after
                                    // generic parsing; a missing key throws and sends the whole
                                    // load to the catch branch.
                                    ies.setValue(object_i.getString("value"));

                                    parameterSets.add(ies);
                                }
                            }
                            // Sorted by ParameterSet's natural ordering before the rows are built.
                            Collections.sort(parameterSets);
                            // View building is posted to the handler instead of run inline.
                            mHandler.sendEmptyMessage(0);
                        } else {
                            showToast("数据异常！");
                            fullLayout.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                        
                    } else {
                        showToast("数据异常！");
                        fullLayout.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    showToast("数据异常！");
                    fullLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                }

            }

        }.execute();

    }

    /**
     * Wires the three buttons: btn_edit closes the screen, submit runs bindParameters and retry
     * reruns loadParameters. Must run after initView, since submitButton and retryButton are null
     * until then.
     */
    private void initListener ()
    {
        findViewById(R.id.btn_edit).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        // Each click body is bracketed by the instrumentation enter and exit
                        // calls.
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        finish();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

        submitButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        bindParameters();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

        retryButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick (View v)
                    {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadParameters();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
    }

    /**
     * Looks up views and reads app_name and app_id from the launching intent; appId must be set
     * here before loadParameters decodes it into the request.
     */
    private void initView ()
    {

        titleView = (TextView) findViewById(R.id.detail_title);

        appName = getIntent().getStringExtra("app_name");
        appId = getIntent().getStringExtra("app_id");

        submitButton = (Button) findViewById(R.id.btn_submit);
        fullLayout = (LinearLayout) findViewById(R.id.full_ll);
        customLayout = (LinearLayout) findViewById(R.id.ll_custom);

        retryButton = (Button) findViewById(R.id.retry_btn);
        retryButton.setVisibility(View.GONE);
        titleView.setText(appName);
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        NBSTraceEngine.startTracing(ParameterSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parameter_set_list);
        // The cache must exist before loadParameters starts, since its background task reads
        // corpId from it.
        cache = ACache.get(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        currentUser = getCurrentUser(currentUser);

        // Order matters: initView finds the views and reads the intent, initListener attaches to
        // those buttons, and only then is the load started.
        initView();
        initListener();
        loadParameters();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ParameterSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ParameterSettingActivity.class.getName());
        // The current user is refreshed on each resume, not only at creation.
        currentUser = this.getCurrentUser(currentUser);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ParameterSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ParameterSettingActivity.class.getName());
        super.onStop();

    }


    /**
     * Maps parameter id to its current text; seeded from the server values, updated by every edit,
     * and extended with member fields just before submission.
     */
    HashMap<String, String> paramValues = new HashMap<String, String>();

    /**
     * 根据参数数据创建编辑界面
     *
     */
    void buildParameterViews()
    {
        // Seeds paramValues with the loaded values first, because each editor is prefilled from
        // the map and not from the ParameterSet.
        for(ParameterSet parameterSet : parameterSets){
            paramValues.put(parameterSet.getParamId(), parameterSet.getValue());
        }
        // Each parameter becomes a horizontal row of label, colon and editor, 55dp high, appended
        // to customLayout.
        LinearLayout[] linearLayouts = new LinearLayout[parameterSets.size()];
        int i = 0;
        for(final ParameterSet parameterSet : parameterSets){

            linearLayouts[i] = new LinearLayout(ParameterSettingActivity.this);
            linearLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            linearLayouts[i].setGravity(Gravity.CENTER_VERTICAL);

            TextView textView = new TextView(ParameterSettingActivity.this);
            LinearLayout.LayoutParams params = new LayoutParams(
                    0, LayoutParams.MATCH_PARENT, 1.3f);
            params.setMargins(DensityUtils.dp2px(ParameterSettingActivity.this, 5), 0, 0, 0);

            InputFilter[] filters = new InputFilter[1];
            // setText passes through this filter, so labels longer than 10 characters are cut to
            // their first 10.
            filters[0] = new InputFilter.LengthFilter(10);
            textView.setFilters(filters);
            textView.setText(parameterSet.getParamName());
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            linearLayouts[i].addView(textView, params);

            TextView tv = new TextView(ParameterSettingActivity.this);
            tv.setText(" : ");
            tv.setTextColor(Color.BLACK);
            linearLayouts[i].addView(tv, new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            EditText editText = new EditText(ParameterSettingActivity.this);
            editText.setSingleLine(true);
            // Only a secretFlag of exactly "1" masks the input as a password; any other value,
            // including null, leaves plain text.
            if("1".equals(parameterSet.getSecretFlag())){
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            LinearLayout.LayoutParams ep = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 3f);
            ep.setMargins(0, 0, DensityUtils.dp2px(ParameterSettingActivity.this, 20), 0);
            editText.setBackgroundResource(R.drawable.input_circle);
            // Entered values are capped at 250 characters.
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    250) });
            editText.setPadding(DensityUtils.dp2px(ParameterSettingActivity.this, 10),
                    DensityUtils.dp2px(ParameterSettingActivity.this, 8),
                    DensityUtils.dp2px(ParameterSettingActivity.this, 10),
                    DensityUtils.dp2px(ParameterSettingActivity.this, 8));

            // An empty or absent stored value leaves the field blank, so the check on submit
            // rejects it until filled.
            if(!StringUtils.isEmpty(paramValues.get(parameterSet.getParamId()))){
                editText.setText(paramValues.get(parameterSet.getParamId()));
            }
            // The watcher is added after the prefill, so setting the initial text does not write
            // back; from then on each change replaces this parameter's map entry, with an empty
            // string when the field is cleared.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    paramValues.put(parameterSet.getParamId(), s.toString());
                }
            });
            linearLayouts[i].addView(editText, ep);
            LinearLayout.LayoutParams linearLayouts_i_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(ParameterSettingActivity.this, 55));
            customLayout.addView(linearLayouts[i], linearLayouts_i_params);

            i++;
        }
    }
    /**
     * Refuses to submit while any parameter's value in paramValues is empty. Otherwise it posts all values
     * plus member and company fields, and on success records the returned ftpUrl and opens the
     * browser.
     */
    public void bindParameters ()
    {
        // Checks in sorted order and stops at the first empty value with a single toast.
        for(ParameterSet parameterSet : parameterSets){
            if(StringUtils.isEmpty(paramValues.get(parameterSet.getParamId()))){
                showToast("请填写所有参数！");
                return;
            }
        }
        loadingDialog = new LoadingDialog(ParameterSettingActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>()
        {
            @Override
            protected String doInBackground (Void... params)
            {
                // res stays empty when member info cannot be loaded, which onPostExecute reports
                // as a connection error.
                String res = "";
                String urlStr = URLConnect.getUrl(getApplicationContext());
                WeixinService weixinService = new WeixinService();
                WeixinInfo weixinInfo = weixinService.getMemberInfo(LoginUtil.getMemberID(), ParameterSettingActivity.this);

                if(null != weixinInfo){
                    // Member fields go into the same paramValues map, so they remain there for
                    // later submissions from this screen; telPhone and telNum both take getLN,
                    // while the load request sends getMemberID as telNum.
                    paramValues.put("htmlId", IMServiceNoUtil.decode(appId));
                    paramValues.put("userName", weixinInfo.getMemberName());
                    paramValues.put("telPhone", LoginUtil.getLN());
                    paramValues.put("telNum", LoginUtil.getLN());
                    paramValues.put("shortNum", weixinInfo.getShortNum());
                    paramValues.put("workNum", weixinInfo.getJobNum());
                    paramValues.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
                    res = URLClientUtil.postForm(paramValues, urlStr + "biSquare.do?act=bindParams");
                }
                return res;
            }

            @Override
            protected void onPostExecute (String str)
            {
                loadingDialog.dismiss();
                try {
                    /**网络检测窗口**/
                    if(!detect(ParameterSettingActivity.this)){
                        return;
                    }
                    if(StringUtils.isEmpty(str)){
                        UIHelper.showToast(ParameterSettingActivity.this, "连接异常，请检查网络！");
                        return;
                    }
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(str);
                    if (jsonObject.getString("result").equals("200")) {
                        showToast("绑定成功！");
                        // The stored pair is the returned ftpUrl and the fixed string "2", put
                        // into the application's html5Param under appId before the browser is
                        // opened.
                        String[] v = new String[2];
                        v[0] = jsonObject.getString("ftpUrl");
                        v[1] = "2";
                        VWeChatApplication.getInstance().html5Param.put(appId, v);
                        mHandler.sendEmptyMessage(1);
                    } else {
                        showToast("绑定失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("绑定失败！");
                }

            }

        }.execute();
    }
}
