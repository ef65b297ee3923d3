/*
 * Registration screen for a new company (集团): the user fills a user name, company name and city,
 * and the activity forwards clicks and focus changes to a CreateCompanyPresenter built from its
 * launching Intent. The presenter calls back through ICreateCompanyView to read and fill the
 * fields and to start or stop the loading dialog. The create button is enabled only while all
 * three fields hold text, and pressing it hands the form to the presenter for validation.
 * checkSensitive sends text to a remote check off the main thread, and only passing results reach
 * presenter.createCompany. The lifecycle overrides wrap the base calls with tracing hooks.
 */
package com.bramero.vwechat.createcompany.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.createcompany.presenter.CreateCompanyPresenter;
import com.bramero.vwechat.createcompany.presenter.ICreateCompanyPresenter;
import com.bramero.vwechat.managecompany.view.adpter.SimpleSingleChoiceAdpter;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.password.CodeLoginActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class CreateCompanyActivity extends BaseActivity implements
        ICreateCompanyView, View.OnClickListener, View.OnFocusChangeListener, TextWatcher, OnShowValidateDlg {

    /** 失去焦点后已触发的次数，仅允许触发一次 **/
    private int focusLostCount = 0;

    private EditText userEdit;
    private EditText companyNameEdit;
    private EditText cityEdit;
    /**
     * Created in initListeners, and every click, focus and city-selection handler delegates to it.
     */
    private ICreateCompanyPresenter presenter;
    Dialog loadingDialog;

    /**
     * Builds the presenter first, passing this activity three times plus the launching Intent,
     * which carries the extras written by start; then attaches listeners, and all three text
     * watchers share afterTextChanged.
     */
    private void initListeners() {
        presenter = new CreateCompanyPresenter(this, this, getIntent(), this);
        userEdit.setOnFocusChangeListener(this);
        cityEdit.setOnClickListener(this);
        this.findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        this.findViewById(R.id.company_create).setOnClickListener(this);

        userEdit.addTextChangedListener(this);
        companyNameEdit.addTextChangedListener(this);
        cityEdit.addTextChangedListener(this);
    }

    /**
     * Must run before initListeners, which dereferences the three fields found here.
     */
    private void initView() {
        userEdit = (EditText) findViewById(R.id.company_user);
        companyNameEdit = (EditText) findViewById(R.id.company_name);
        cityEdit = (EditText) findViewById(R.id.company_city);

        // 隐藏
        this.findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.a_topbar_title_text);
        title.setText("注册集团");
    }

    @Override
    public void Toast(final CharSequence text) {
        // Posted to the UI thread so it can be called from any thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(text);
            }
        });
    }

    @Override
    public void showValidateDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(CreateCompanyActivity.this);
        builder.setTitle("新设备验证");

        builder.setMessage("由于您在新设备上登录，为了保障您的账户安全，需要验证身份");

        builder.setPositiveButton("好", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the trimmed user name, unlike getUserName, which returns the raw text.
                CodeLoginActivity.startLoginFromYiji(CreateCompanyActivity.this,
                        userEdit.getText().toString().trim());
            }
        });
        // Skips showing when the activity is finishing, since a dialog cannot attach to a window
        // that is going away.
        if (!this.isFinishing())
            builder.show();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for edits in any of the three fields; e.g. with user and company filled but city
        // empty, the button gets the disabled background and stays unclickable until a city is
        // set.
        if(!StringUtils.isEmpty(userEdit.getText().toString())&&!StringUtils.isEmpty(companyNameEdit.getText().toString())&&!StringUtils.isEmpty(cityEdit.getText().toString())){
            this.findViewById(R.id.company_create).setBackgroundResource(R.drawable.button_bg);
	    	this.findViewById(R.id.company_create).setEnabled(true);
    	}else{
    		this.findViewById(R.id.company_create).setBackgroundResource(R.drawable.btn_unable_bg);
    		this.findViewById(R.id.company_create).setEnabled(false);
    	}
    }

    @Override
    public void showCityChoices(List<String> cities) {

        SimpleSingleChoiceAdpter items = new SimpleSingleChoiceAdpter.Builder().setItems(cities).build();

        // The -1 leaves no item preselected; a tap passes the chosen index, not the string, to the
        // presenter, then cancels the dialog.
        new MyAlertDialog.Builder(this).setTitle(R.string.company_city_hint)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.selectCity(which);
                        dialog.cancel();
                    }

                }).show();
    }

    @Override
    public String getUserName() {
        return userEdit.getText().toString();
    }

    @Override
    public void setCity(String city) {
        // setText fires afterTextChanged, so filling the city can enable the create button.
        cityEdit.setText(city);
    }

    @Override
    public void setCompanyName(String name) {
        // Like setCity, this also re-runs the button check in afterTextChanged.
        companyNameEdit.setText(name);
    }

    @Override
    public String getCity() {
        return cityEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // The enter and exit hooks bracket the switch so each click is traced; ids other than the
        // three cases do nothing.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.company_city:
                presenter.showCities();
                break;
            case R.id.company_create: // 创建集团
                presenter.validateInput(CreateCompanyActivity.this);
                break;
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateCompanyActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_company_main);
        initView();
        initListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 仅在第一次失去焦点时触发
        if (!hasFocus && focusLostCount == 0) {
            presenter.suggestCorpName();
            focusLostCount++;
        }
    }

    @Override
    public void startLoading() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void stopLoading() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Dismisses the dialog held in this field if it is showing, then the base class's
                // own loading dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public String getCompanyName() {
        return companyNameEdit.getText().toString();
    }

    @Override
    public void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        ActivityManager.finishAll();
    }

    /**
     * The extras keyed phone_num, password and cities are what the presenter receives via
     * getIntent() in initListeners.
     */
    public static void start(Context context, String phoneNum, String password, ArrayList<String> cities) {
        Intent intent = new Intent(context, CreateCompanyActivity.class);
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("password", password);
        intent.putStringArrayListExtra("cities", cities);
        context.startActivity(intent);
    }

    @Override
    public void checkSensitive(final String content, final String message,final String type){
        // The request runs in doInBackground, and the reply is handled in onPostExecute on the
        // main thread, where views and the presenter are touched.
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> data = new HashMap<>();
                data.put("content", content);
                HttpUtil httpUtil = HttpUtil.getInstance();
                return httpUtil.requestRSA(data, "120001");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // A blank reply stops loading and is reported as a network problem.
                if (StringUtils.isNotBlank(s)){
                    JSONObject jsonObject = JSON.parseObject(s);

                    try {
                        // Only response_code "0000" reads the nested
                        // response_body.response_body.isSensitive flag; a missing key or null
                        // object throws into the catch, which reports a server error the same way
                        // as any other code.
                        if (jsonObject.getString("response_code").equals("0000")){

                            String isSensitive = jsonObject.getJSONObject("response_body").getJSONObject("response_body").getString("isSensitive");

                            // Flag "1" stops loading and shows the caller's message; any other
                            // value counts as a pass.
                            if (isSensitive.equals("1")){
                                stopLoading();
                                buiderShow(message);
                            }else {
                                // Two-stage chain: a pass for type "company" creates the company,
                                // while a pass for any other type rechecks the company name with
                                // "体验集团" appended, e.g. "Acme" is checked as "Acme体验集团", using
                                // type "company" so the second pass ends the chain.
                                if (type.equals("company")){
                                    //没问题，该干啥干啥
                                    presenter.createCompany();

                                }else {
                                    checkSensitive(getCompanyName()+"体验集团","您注册的集团名称含有敏感词，请修改后重新提交","company");

                                }
                            }
                        }else {
                            stopLoading();
                            showToast("服务器响应异常");
                            Log.i("checkSensitive",s);
                        }
                    }catch (Exception e){
                        stopLoading();
                        showToast("服务器响应异常");
                    }

                }else {
                    stopLoading();
                    showToast("请检查网络");
                }
            }
        }.execute();


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Each lifecycle override only adds tracing hooks around the base call.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateCompanyActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateCompanyActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateCompanyActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateCompanyActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Required by TextWatcher; only afterTextChanged acts on edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
