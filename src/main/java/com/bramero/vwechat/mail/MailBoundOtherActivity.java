/*
 * Offers two ways to add a mail account: the 139 entry resets stored login data through
 * MailConfigModel and opens MailLoginActivity with the mail_139 flag set, and the other entry
 * opens MailSetupActivity. Both entries finish this screen after starting the next one, so back
 * from there does not return here. The left top-bar button just finishes it.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.util.SharePreferenceUtil;

/**
 * 添加邮箱账号界面
 */
@NBSInstrumented
public class MailBoundOtherActivity extends Activity implements View.OnClickListener {
    // 上下文对象
    private Context context;

    private SharePreferenceUtil preferenceUtil;//SharedPreferences

    private TextView updateTipText;//文字

    private LinearLayout rightButton;//右按钮

    private ImageView titleImage;//标题图标

    private TextView titleText;//文字

    private LinearLayout mail139Layout;
    private LinearLayout otherMailLayout;

    /**
     * 初始化这些变量对象
     */
    private void initPreferences() {
        preferenceUtil = new SharePreferenceUtil(this, "vwechat");
    }


    /**
     * Must run after setContentView; every view it binds sends clicks to this activity's onClick,
     * and the update tip is hidden on this screen.
     */
    private void initViews() {
        // 获得title控件
        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        titleImage = (ImageView) findViewById(R.id.mail_title_img);
        // 获得控件
        rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        updateTipText = (TextView) findViewById(R.id.ll_upadte_tv);

        mail139Layout=(LinearLayout) findViewById(R.id.mail_139);
        otherMailLayout=(LinearLayout) findViewById(R.id.mail_other);

        otherMailLayout.setOnClickListener(this);//其他邮箱绑定
        mail139Layout.setOnClickListener(this);//139邮箱绑定


        updateTipText.setVisibility(View.GONE);
        titleImage.setImageResource(R.drawable.mail_back);
        titleText.setText("添加邮箱账号");
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        // The right button's id has no case in onClick, so its taps end in default and do nothing.
        rightButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);//页面操作监控
        switch (v.getId()) {
            // The left top-bar button and the title image id share the back action.
            case R.id.a_topbar_left_btn:
            case R.id.mail_title_img:// 返回
                finish();
                break;
            case R.id.mail_139://跳转139邮箱登录
                // The reset happens before the intent is built, so the login screen starts after
                // MailConfigModel has dropped its login data.
                MailConfigModel.clearLoginData();
                Intent intent=new Intent(context,MailLoginActivity.class);
                intent.putExtra("mail_139",true);
                startActivity(intent);
                finish();
                break;
            case R.id.mail_other://跳转mail添加页面
                startActivity(new Intent(context, MailSetupActivity.class));
                finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();//页面操作监控
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MailBoundOtherActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_boundother_activity);
        // context is set before initViews registers the listeners, so onClick never sees it null.
        context = this;//获得上下文对象
        initViews();
        initPreferences();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MailBoundOtherActivity.class.getName());//应用重新启动 的性能监控
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MailBoundOtherActivity.class.getName());//页面恢复的性能监控
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MailBoundOtherActivity.class.getName());//应用状态监控埋点
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MailBoundOtherActivity.class.getName());//应用状态监控埋点
        super.onStop();
    }
}
