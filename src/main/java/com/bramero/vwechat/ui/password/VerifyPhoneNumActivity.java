/*
 * Collects and checks a phone number, then moves the user on to the SMS code screen. onCreate
 * seeds a default server address in the cache, finds the views and sets the title from the intent
 * extras "type" and "flag", then wires the listeners. The next button is enabled only while the
 * protocol checkbox is ticked and UIHelper accepts the number, and the checkbox state is restored
 * for each number from the cache. An options menu lets the user overwrite the cached "sysUrl". The
 * nested VerifyCodeTask sends the number to a request code chosen by loginType and routes on the
 * reply's response_code.
 */
package com.bramero.vwechat.ui.password;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.TextViewFixTouchConsume;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.version.model.VersionModel;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class VerifyPhoneNumActivity extends BaseLoginActivity {
    private TextView            titleView;
    private LinearLayout        topLayout;

    private LinearLayout clearPhoneLayout;

    /**
     * Set by initSharedPreferences to the private "first" preferences file.
     */
    private SharedPreferences   firstPrefs;

    public EditText             phoneNumEdit;
    public Button               verifyCodeButton;
    private CheckBox protocolCheckBox;
    /**
     * Holds this activity once onCreate has run, so VerifyCodeTask can pass it to
     * VerifyCodeActivity.launch.
     */
    private Context             context;

    private ACache              cache;
    /**
     * initViews replaces the "" default with the intent's "type" extra. getStringExtra returns
     * null when the extra is absent, so later checks use null-tolerant comparisons such as
     * "1".equals(loginType) and TextUtils.equals.
     */
    private String loginType="";

    /**
     * Runs only when no address is cached yet, so a value stored through the network dialog
     * survives later launches. The install version name is saved only on this same first-seed
     * branch.
     */
    private void ensureDefaultSysUrl() {
        if (StringUtils.isEmpty(cache.getAsString("sysUrl"))) {
            cache.put("sysUrl", "https://www.app-server.example:10086/");
            VersionModel.getInstance().saveInstallVersion(AppUtils.getVersionName(this));
        }
    }

    /**
     * Needs initViews to have run first, because every listener here reads fields that initViews
     * assigns.
     */
    private void bindListeners() {
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both the checkbox and the phone text feed into the same enable rule, so ticking
                // or unticking the box re-evaluates the button.
                updateNextButtonState();
            }
        });

        clearPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                phoneNumEdit.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        phoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear control is shown only while there is text to clear.
                if (s.toString().length() == 0) {
                    clearPhoneLayout.setVisibility(View.GONE);
                } else {
                    clearPhoneLayout.setVisibility(View.VISIBLE);
                }

                String phone = phoneNumEdit.getText().toString();
                if (phone.length() > 0) {
                    // The tick state is remembered per number under the key "LoginActivity" plus
                    // the digits. For example, typing 12345 reads "LoginActivity12345", and only
                    // the exact string "true" ticks the box. A null or any other value unticks it.
                    String laststate = cache.getAsString("LoginActivity" + phone);
                    if (laststate != null && laststate.equals("true")) {
                        protocolCheckBox.setChecked(true);
                    } else {
                        protocolCheckBox.setChecked(false);
                    }
                } else {
                    protocolCheckBox.setChecked(false);
                }
                // Repeats the rule in updateNextButtonState. setChecked triggers onCheckedChanged
                // only when the state really changes, so the button is recomputed here for the
                // case where the tick stays the same.
                if (protocolCheckBox.isChecked() && UIHelper.isPhoneNumber(phone)) {
                    verifyCodeButton.setEnabled(true);
                    verifyCodeButton.setBackgroundResource(R.drawable.button_bg);
                } else {
                    verifyCodeButton.setEnabled(false);
                    verifyCodeButton.setBackgroundResource(R.drawable.btn_unable_bg);
                }
            }
        });

        String fontInfo = getResources().getString(R.string.regist_protocol)
                + getResources().getString(R.string.vwt_services_protocols);
        SpannableString spanString = new SpannableString(fontInfo);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                Intent intent = new Intent(VerifyPhoneNumActivity.this, ServiceBrowserActivity.class);
                intent.putExtra("app_name", "");
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
                intent.putExtra("hideRight", true);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        };

        // Only the last 9 characters of the combined string become the link. For example, if
        // fontInfo is 30 characters long, the span covers indices 21 to 30.
        spanString
                .setSpan(clickSpan, fontInfo.length() - 9, fontInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span is laid over the same 9 characters, and its draw step turns underlining off.
        UnderlineSpan us = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spanString.setSpan(us, fontInfo.length() - 9, fontInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_5da8de)),
                fontInfo.length() - 9, fontInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvProtocol = (TextView) findViewById(R.id.vwt_protocol_tv);
        tvProtocol.setText(spanString);
        // LinkMovementMethod is what sends taps to the ClickableSpan. Without it the span would be
        // drawn but would not react.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                // A launch flagged with isFirst just closes. Any other launch first reopens
                // LoginActivity, so the user is returned to the login screen. onKeyDown follows
                // the same rule.
                if (!VerifyPhoneNumActivity.this.getIntent().getBooleanExtra("isFirst", false)) {
                    startActivity(new Intent(VerifyPhoneNumActivity.this, LoginActivity.class));
                }
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The checks run in order: empty input, then the UIHelper number format, then
                // connectivity. The first failure shows its dialog, closes the instrumentation
                // bracket and returns, so SmsCodeActivity starts only when all three pass.
                if (phoneNumEdit.getText().toString().equals("")) {
                    showAlertDialog("请输入手机号码");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                if (!UIHelper.isPhoneNumber(phoneNumEdit.getText().toString())) {
                    showAlertDialog("手机号码格式不正确，请重新输入");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                if (!NetworkUtils.isConnected(VerifyPhoneNumActivity.this)) {
                    showAlertDialog("连接异常，请检查网络！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // The number travels to the next screen under the extra key "telNum".
                Intent intent = new Intent(VerifyPhoneNumActivity.this, SmsCodeActivity.class);
                intent.putExtra("telNum", phoneNumEdit.getText().toString());
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ClickableSpan protocolclickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);

                Intent intent = new Intent(VerifyPhoneNumActivity.this, ServiceBrowserActivity.class);

                intent.putExtra("app_name", getResources().getString(R.string.vwt_services_protocols));
                // oleFilter picks which agreement page variant is opened. The privacy span below
                // makes the same choice.
                if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
                    intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/indexole.html"));
                } else {
                    intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
                }
                intent.putExtra("hideRight", true);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan secrecyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);

                Intent intent = new Intent(VerifyPhoneNumActivity.this, ServiceBrowserActivity.class);

                intent.putExtra("app_name", getResources().getString(R.string.vwt_services_privacy));
                if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
                    intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacyole.html"));
                } else {
                    intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacy.html"));
                }
                intent.putExtra("hideRight", true);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        SpannableStringBuilder span = new SpannableStringBuilder(
                ((TextView) findViewById(R.id.service_text)).getText());
        // The span offsets depend on the oleFilter branch. The protocol link covers 7 to 15 in the
        // first branch and 7 to 16 in the second, and the privacy link runs from 16 or 17 to the
        // end of the text. If the service_text string changes length, these numbers must change
        // with it.
        if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 7, 15,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(protocolclickSpan, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 16, span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(secrecyClickSpan, 16, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The zero-width character is appended after the spans are set. With exclusive ends
            // the privacy span does not grow to include it, so the text no longer ends on a
            // clickable span.
            span.append("\u200B");
        } else {
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 7, 16,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(protocolclickSpan, 7, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_btn)), 17, span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(secrecyClickSpan, 17, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append("\u200B");
        }

        ((TextView) findViewById(R.id.service_text))
                .setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

        ((TextView) findViewById(R.id.service_text)).setText(span);

    }

    private void initViews() {
        protocolCheckBox = (CheckBox) findViewById(R.id.service_checkbox);
        loginType = getIntent().getStringExtra("type");
        // The value "0x10" is read as type "1". The branches below and VerifyCodeTask only ever
        // compare against "0", "1" and "2".
        if ("0x10".equals(loginType)){
            loginType="1";
        }
        clearPhoneLayout = (LinearLayout) findViewById(R.id.login_delusername);
        topLayout = (LinearLayout) findViewById(R.id.top);
        titleView = (TextView) findViewById(R.id.title);
        // Title writes override each other in order. The oleFilter title can be replaced by the
        // type "2" title, and a "login" flag replaces both. For example, type "2" with flag
        // "login" ends with "输入手机号".
        if(VWeChatApplication.getInstance().oleFilter(this)){
            titleView.setText("注册O了");
        }
        verifyCodeButton = (Button) findViewById(R.id.to_verifycode_btn);

        phoneNumEdit = (EditText) findViewById(R.id.verify_phonenum_et);
        if("2".equals(loginType)){//忘记密码
            new TitleBar().init(this);
            titleView.setText("忘记密码");
            topLayout.setVisibility(View.VISIBLE);
        }else{
            new TitleBar().init(this);
        }

        if ("login".equals(getIntent().getStringExtra("flag"))){
            titleView.setText("输入手机号");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifynum);

        // cache must be set before ensureDefaultSysUrl and before any listener fires, since both
        // read it.
        cache = ACache.get(this);
        context = this;

        ensureDefaultSysUrl();
        initViews();
        initSharedPreferences();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single menu item needs no id, because onMenuItemSelected opens the network dialog
        // for any item.
        menu.add("网络设置");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled; auto-repeated key events are ignored. The method
        // returns false for every key, so the event is reported as unhandled and default handling
        // still runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (!getIntent().getBooleanExtra("isFirst", false)) {
                startActivity(new Intent(this, LoginActivity.class));
            }
            finish();
        }
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        showNetworkSettingsDialog();

        return true;
    }

    /**
     * Button state follows both conditions together: a valid number and a ticked box give the
     * enabled style, and anything else gives the disabled style.
     */
    private void updateNextButtonState() {
        if (UIHelper.isPhoneNumber(phoneNumEdit.getText().toString()) && protocolCheckBox.isChecked()) {
            verifyCodeButton.setEnabled(true);
            verifyCodeButton.setBackgroundResource(R.drawable.button_bg);
        } else {
            verifyCodeButton.setEnabled(false);
            verifyCodeButton.setBackgroundResource(R.drawable.btn_unable_bg);
        }
    }

    private void initSharedPreferences() {
        firstPrefs = getSharedPreferences("first", Context.MODE_PRIVATE);
    }

    /**
     * Kept as a field so the dialog's positive-button listener can read what was typed.
     */
    EditText ipEdit;

    protected void showNetworkSettingsDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.login_dialog_text_entry, null);
        ipEdit = (EditText) textEntryView.findViewById(R.id.ip_edit);

        // Pre-fills the field with the cached address, or with the built-in default when nothing
        // is cached.
        String sysUrl = cache.getAsString("sysUrl");
        if (!StringUtils.isEmpty(sysUrl)) {
            ipEdit.setText(sysUrl);
        } else {
            ipEdit.setText("https://www.app-server.example:10086/");
        }

        new MyAlertDialog.Builder(this).setTitle("网络设置").setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String ip = ipEdit.getText().toString().trim();

                        // The trimmed text is stored as typed, and it is read as "sysUrl" from
                        // then on. ensureDefaultSysUrl reseeds the default only when
                        // StringUtils.isEmpty reports the cached value as empty.
                        cache.put("sysUrl", ip);
                    }
                }).create().show();
    }

    /**
     * Reads the number, loginType and context from the activity set in its activity field.
     * doInBackground does the network call and onPostExecute routes on the reply.
     */
    class VerifyCodeTask extends AsyncTask<String, Integer, String> {
        VerifyPhoneNumActivity activity;

        @Override
        protected String doInBackground(String... paras) {
            String responseInfo = "";
            Map<String, String> parameterValues = new HashMap<String, String>();
            parameterValues.put("telNum", activity.phoneNumEdit.getText().toString());
            // Type "1" sends request code 6001 and type "0" sends 6002. Any other type makes no
            // call and returns "", which onPostExecute reports as a connection error.
            if (TextUtils.equals("1",activity.loginType)){
                responseInfo = HttpUtil.getInstance().requestRSA(parameterValues, "6001");
            }

            else if(TextUtils.equals("0",activity.loginType)){
                responseInfo = HttpUtil.getInstance().requestRSA(parameterValues, "6002");
            }

            return responseInfo;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Returning here still runs the finally block below.
                if (!activity.isActivityAvailable(activity)) {
                    return;
                }

                if (!"".equals(result) && null != result) {
                    JSONObject jb = new JSONObject(result);
                    // The success test uses optString, so a reply with no response_code falls
                    // through to the later branches. Those use getString, which throws
                    // JSONException when the key is missing, and that exception lands in the catch
                    // below.
                    if ("0000".equals(jb.optString("response_code"))&&("1".equals(activity.loginType)||"0".equals(activity.loginType))) {
                        VerifyCodeActivity.launch(activity.context, activity.phoneNumEdit.getText().toString(), activity.loginType);
                    }else if((jb.getString("response_code").equals("-1013")||jb.getString("response_code").equals("-1015"))&&"0".equals(activity.loginType)){
                        String tipinfo = JSON.parseObject(jb.getString("response_body")).getString("tipInfo");
                        UIHelper.showTip(activity, tipinfo);

                    }else if("1".equals(activity.loginType)&&jb.getString("response_code").equals("-1013")){
                        // For type "1", code -1013 still moves on to VerifyCodeActivity, but with
                        // the type "0x10" instead of "1".
                        VerifyCodeActivity.launch(activity.context, activity.phoneNumEdit.getText().toString(), "0x10");
                    }else if("1".equals(activity.loginType)&&jb.getString("response_code").equals("-1014")){
                        String tipinfo = JSON.parseObject(jb.getString("response_body")).getString("tipInfo");
                        UIHelper.showTip(activity, tipinfo);
                    }else {
                        // Every other combination of code and type shows the server's tipInfo. If
                        // response_body is missing or has no tipInfo, the failure is caught below.
                        String tipinfo = JSON.parseObject(jb.getString("response_body")).getString("tipInfo");
                        UIHelper.showTip(activity, tipinfo);
                    }


                } else {
                    UIHelper.showTip(activity, "连接异常，请检查网络！");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // The loading dialog is dismissed after every outcome, including early returns and
                // exceptions, unless the activity is already finishing.
                if (!activity.isFinishing())
                    activity.loadingDialog6.dismiss();
            }

        }
    }
    LoadingDialog loadingDialog6;
    @Override
    public void onRestart() {
        // Each lifecycle override wraps its super call in the instrumentation agent's begin and
        // end hooks, so the agent can time that step.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told about the start before super runs, and about the stop before
        // super runs in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
