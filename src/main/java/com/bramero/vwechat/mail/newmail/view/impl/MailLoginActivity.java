/*
 * Shows the mail account login screen: an address field that offers completions in a popup list, a
 * password field with a show-password toggle, and a chain of help pages. onCreate builds the
 * views, wires the clicks, creates the popup, fills the suggestion sets, loads saved data and only
 * then creates the presenter. The presenter handles the help and login buttons and is given this
 * activity as its IMailLoginView. Each change to the address field rebuilds the shared suggestions
 * list, which is also the adapter's data, and shows or hides the popup. When the saved config
 * reports a logged-in account, the screen opens MailMainActivity and finishes.
 */
package com.bramero.vwechat.mail.newmail.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.MailPointsUtils;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.newmail.presenter.impl.MailLoginPresenter;
import com.bramero.vwechat.mail.newmail.view.IMailLoginView;
import com.bramero.vwechat.managecompany.utils.Handler;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 主要功能：登陆
 */
@NBSInstrumented
public class MailLoginActivity extends BaseActivity implements View.OnClickListener, IMailLoginView {

    private LinearLayout topRightButton;
    private TextView titleText;
    private ImageView titleImage;
    private EditText emailEdit, passwordEdit;
    private MailLoginPresenter presenter;
    //邮箱的正则
    private String emailPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * Created in initSuggestionPopup and anchored below emailEdit. It is null until then, which is
     * why refreshSuggestions checks it before showing or dismissing.
     */
    private ListPopupWindow emailPopup;
    /**
     * Backed directly by the suggestions list, so refreshSuggestions edits that list in place and
     * then calls notifyDataSetChanged. It must exist before refreshSuggestions first runs.
     */
    private ArrayAdapter suggestionAdapter;
    //邮箱域名后缀的集合
    private Set<String> domainSuggestions = new LinkedHashSet<>();
    //默认邮箱地址的集合
    private Set<String> defaultAccounts = new LinkedHashSet<>();
    //下拉提示的邮箱集合
    private List<String> suggestions = new ArrayList<>();

    private void refreshSuggestions() {
        if (!emailEdit.hasFocus()) {
            return;
        }
        String input = emailEdit.getText().toString();
        suggestions.clear();
        if (StringUtils.isNotEmpty(input)) {
            int atIdx = input.indexOf("@");
            String domain = null;
            // An @ at index 0 is not treated as a domain. With input @qq, every suffix is appended
            // to the whole text.
            if (atIdx > 0) {
                domain = input.substring(atIdx);
                input = input.substring(0, atIdx);
            }
            for (String suggestion : domainSuggestions) {
                if (domain == null || suggestion.startsWith(domain)) {
                    suggestions.add(input + suggestion);
                }
            }
        }

        if (defaultAccounts != null && !defaultAccounts.isEmpty()) {
            suggestions.addAll(defaultAccounts);
        }

        // Showing the popup can throw; the failure is only printed and the adapter is still
        // notified.
        try {
            if (!suggestions.isEmpty()) {
                if (emailPopup != null && !emailPopup.isShowing()) {
                    emailPopup.show();
                }
            } else {
                if (emailPopup != null && emailPopup.isShowing()) {
                    emailPopup.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Refills both sets. LinkedHashSet keeps insertion order and drops duplicates, so the fixed
     * suffixes come before configured hosts and used emails come before history.
     */
    private void loadSuggestions() {
        domainSuggestions.clear();
        domainSuggestions.addAll(Arrays.asList("@enterprise.example", "@139.com", "@office.example", "@qq.com", "@163.com", "@126.com", "@sina.com"));
        domainSuggestions.addAll(MailDefaultConfigModel.getInstance().getHostList());

        defaultAccounts.clear();
        // A failure while reading stored accounts is printed and keeps whatever accounts were
        // already added.
        try {
            List<String> deptEmails = MailDefaultConfigModel.getInstance().getUsedEmails();
            if (deptEmails != null && !deptEmails.isEmpty()) {
                for (String email : deptEmails) {
                    if (StringUtils.isNotEmpty(email)) {
                        defaultAccounts.add(email);
                    }
                }
            }

            Set<String> accounts = MailDefaultConfigModel.getInstance().getMailHistory();
            if (accounts != null && !accounts.isEmpty()) {
                defaultAccounts.addAll(accounts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String input = emailEdit.getText().toString();
        // Refreshes only for an empty field or a complete address matching emailPattern; partial
        // input waits for the next text change.
        if (StringUtils.isEmpty(input) || input.matches(emailPattern)) {
            refreshSuggestions();
        }
    }

    /**
     * Links three HelpHandler pages into the chain step1, step2, step4 and starts handling at the
     * first; what each step shows is decided by HelpHandler.
     */
    private void initHelpPages() {
        //显示帮助页面
        HelpHandler step1 = new HelpHandler("TYPE_EMAIL_STEP_1", R.layout.mail_page_1, this);
        Handler step2 = new HelpHandler("TYPE_EMAIL_STEP_2", R.layout.mail_page_2, this);
        HelpHandler step4 = new HelpHandler("TYPE_EMAIL_STEP_4", R.layout.mail_page_3, this);

        step1.setNext(step2);
        step2.setNext(step4);

        step1.handle();
    }

    /**
     * Must run before loadSuggestions, because refreshSuggestions calls notifyDataSetChanged on
     * the adapter created here.
     */
    private void initSuggestionPopup() {
        //显示匹配的邮箱集合的对话框
        emailPopup = new ListPopupWindow(this);
        //弹出时根据软键盘调整布局
        emailPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        emailPopup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        emailPopup.setWidth(ListPopupWindow.WRAP_CONTENT);
        // Height is in pixels, so the list is capped at 600 px on every screen density.
        emailPopup.setHeight(600);
        emailPopup.setAnchorView(emailEdit);

        suggestionAdapter = new ArrayAdapter(this, R.layout.mail_edittext_item, R.id.tv, suggestions);
        emailPopup.setAdapter(suggestionAdapter);

        // 选中提示的邮箱
        emailPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                String value = (String) parent.getItemAtPosition(position);
                if (StringUtils.isNotEmpty(value)) {
                    // setText fires the text watcher, which refreshes suggestions for the chosen
                    // address; the dismiss below closes the popup anyway.
                    emailEdit.setText(value);
                    emailEdit.setSelection(value.length());
                }
                emailPopup.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Added after initView, so the @139.com prefill there does not trigger a refresh.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSuggestions();
            }
        });
    }

    private void initClick() {
        findViewById(R.id.loginhelp).setOnClickListener(this);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cb_password)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //否则隐藏密码
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can reset the cursor, so it is moved back to the end of
                // the text.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
    }

    private void initData() {
        String email = MailConfigModel.getUserName();
        String pass = MailConfigModel.getPassword();
        // Finishing here does not stop onCreate, which still runs initHelpPages and creates the
        // presenter after this returns.
        if (MailConfigModel.isLoggedIn()) {
            //已绑定过，直接跳转到 MailMainActivity
            if (!MailConfigModel.getFirstBoundMail().equals("true")) {
                new MailPointsUtils().reportPoints("02");
            }
            startActivity(new Intent(this, MailMainActivity.class));
            finish();
            return;
        } else if (!getIntent().getBooleanExtra("mail_139", false)) {
            // With no saved user name, this falls back to the email on the member record for the
            // current login member ID, if one is found.
            if (StringUtils.isEmpty(email)) {
                WeixinInfo contact = new WeixinService().getMemberInfo(LoginUtil.getMemberID(), null);
                if (contact != null) {
                    email = contact.getEmail();
                }
            }

            if (StringUtils.isNotEmpty(email)) {
                emailEdit.setText(email);
                emailEdit.setSelection(email.length());
                // setText has already refreshed suggestions through the text watcher; dismissing
                // keeps the popup off the prefilled form.
                emailPopup.dismiss();
            }

            passwordEdit.setText(pass);
            // Runs again so the suggestion check sees the prefilled address rather than the empty
            // field seen earlier in onCreate.
            loadSuggestions();
        }
        if (!NetworkUtils.isConnectedOrConnecting(VWeChatApplication.getApplication())) {
        }
    }

    /**
     * emailEdit and passwordEdit are assigned here, and every later init method depends on them.
     */
    private void initView() {
        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        titleText.setText("添加邮箱账号");
        topRightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        topRightButton.setVisibility(View.INVISIBLE);
        titleImage = (ImageView) findViewById(R.id.mail_title_img);
        titleImage.setImageResource(R.drawable.mail_back);

        emailEdit = (EditText) findViewById(R.id.mail_user_name);
        passwordEdit = (EditText) findViewById(R.id.user_pwd);
        if (getIntent().getBooleanExtra("mail_139", false)) {
            emailEdit.setText("@139.com");
        }
    }

    /**
     * Forwards to BaseActivity so the presenter can drive the inherited loading dialog through
     * IMailLoginView.
     */
    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    /**
     * Returns the current field text, which is an empty string when nothing was typed.
     */
    @Override
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    @Override
    public String getEmail() {
        return emailEdit.getText().toString();
    }

    /**
     * Each click is wrapped in instrumentation enter and exit calls. Help and submit go to the
     * presenter, which is assigned only at the end of onCreate.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.a_topbar_left_btn: {
                finish();
                break;
            }
            case R.id.loginhelp: {
                //登陆帮助
                presenter.openHelp();
                break;
            }
            case R.id.login_submit: {
                presenter.login();
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The order matters: views come before listeners and the popup, the popup before
     * loadSuggestions, and initData after both so its prefill can refresh and dismiss the popup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MailLoginActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_boundmail_activity);

        initView();

        initClick();

        initSuggestionPopup();

        loadSuggestions();

        initData();

        initHelpPages();

        presenter = new MailLoginPresenter(this, this);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Same delegation as dismissLoadingDialog, for showing the dialog.
     */
    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }


    /**
     * Launches with no extras, so the mail_139 branch stays off and saved data is prefilled.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MailLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adds nothing; key handling stays with BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the super calls in instrumentation that marks begin and
     * end or reports the started and stopped state.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MailLoginActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MailLoginActivity.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MailLoginActivity.class.getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MailLoginActivity.class.getName());
        super.onStop();

    }
}
