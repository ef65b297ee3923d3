/*
 * Checks the user's stored gesture pattern before letting them continue. onCreate inflates the
 * layout, then calls initView, initListener and showDrawPrompt in that order, because the listener
 * and the prompt use the views that initView looks up. When a drawn pattern matches the one
 * checked against LoginUtil.getLN(ctx), the screen stops handling drawings and takes one of two
 * paths chosen by the launching intent; either way it finishes itself. A mismatch shows a toast
 * and clears the drawing, with no retry limit. The lifecycle overrides only wrap the superclass
 * calls with NBS instrumentation.
 */
package com.bramero.vwechat.ui.im.mypwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.theother.GesturesSetActivity;

/**
 * 校验图案密码
 */
@NBSInstrumented
public class CheckPwdActivity extends BaseActivity {
    private LocusPassCustom locusPassView;
    private TextView tipText;
    private Button function1Button;
    private Button function2Button;
    /**
     * Cleared on the first successful check so that later completions are ignored; without it, a
     * second pattern drawn before finish() takes effect could send the broadcast or start
     * SetPwdActivity a second time.
     */
    private boolean verifying = true;
    int failCount = 0;
    String pendingInput = "";
    ACache mCache;// 缓存工具类

    /**
     * 提示绘制解锁图案
     */
    void showDrawPrompt() {
        // Both function buttons are hidden because drawing is the only action this screen offers.
        tipText.setText("请绘制解锁图案");
        function1Button.setVisibility(View.GONE);
        function2Button.setVisibility(View.GONE);
    }

    void initListener() {
        locusPassView.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {

            @Override
            public void onComplete(String password) {
                if (verifying) {
                    if (locusPassView.checkPassword(
                            LoginUtil.getLN(ctx), password)) {
                        // 校验成功
                        locusPassView.clearPassword();
                        verifying = false;
                        // If the isClose extra is true, a broadcast is sent whose action is
                        // GesturesSetActivity's class name, with type 1. If the extra is false or
                        // missing (default false), SetPwdActivity is opened so a new pattern can
                        // be drawn.
                        if (getIntent().getBooleanExtra("isClose", false)) {
                            Intent setGuestIntent = new Intent(
                                    GesturesSetActivity.class.getName());
                            setGuestIntent.putExtra("type", 1);
                            sendBroadcast(setGuestIntent);
                            finish();
                        } else {
                            startActivity(new Intent(CheckPwdActivity.this,
                                    SetPwdActivity.class));
                            finish();
                            // The transition is overridden right after finish() so that the
                            // push_in/push_out animation applies to the switch to SetPwdActivity.
                            CheckPwdActivity.this.overridePendingTransition(R.anim.push_in,
                                    R.anim.push_out);
                        }
                    } else {
                        showToast("错误的密码,请重新输入");
                        // The wrong pattern stays visible for 500 ms before it is cleared;
                        // verifying stays true, so the user can keep retrying.
                        locusPassView.clearPasswordDelayed(500);
                    }
                }
            }
        });
    }

    void initView() {
        locusPassView = (LocusPassCustom) findViewById(R.id.mLocusPassWordView);
        locusPassView.setSettingMode(false);
        tipText = (TextView) findViewById(R.id.tv_des);
        function1Button = (Button) findViewById(R.id.btn_function1);
        function2Button = (Button) findViewById(R.id.btn_function2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the trace covers the whole creation, and
        // activityCreateEndIns closes it as the last step.
        NBSTraceEngine.startTracing(CheckPwdActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpassword_activity);
        new TitleBar().setBarColor(this, R.color.login_bg_color);
        mCache = ACache.get(this);
        initView();
        initListener();
        showDrawPrompt();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CheckPwdActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CheckPwdActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CheckPwdActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left entirely to the superclass, so Back behaves normally here, unlike
        // on the gesture lock screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CheckPwdActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
