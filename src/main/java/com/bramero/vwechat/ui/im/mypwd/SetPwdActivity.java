/*
 * Lets the user draw a gesture pattern twice, checks that the two drawings match, and saves the
 * pattern through the pattern view for the current login. The two buttons work as a small state
 * machine keyed on their view tags, while step, firstPassword and password hold the drawing
 * progress. The pattern view's completion callback moves that state forward and the button
 * handlers act on it. When the isFirst extra is set, the user may skip setup through a
 * confirmation dialog, and both skipping and finishing go to the home screen through enterHome.
 * Otherwise the screen just closes, sending a broadcast first when the isOpen extra is true.
 */
package com.bramero.vwechat.ui.im.mypwd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.theother.GesturesSetActivity;

@NBSInstrumented
public class SetPwdActivity extends BaseActivity {

    private LocusPassCustom locusPassView;
    private TextView descText;
    private LinearLayout cancelLayout, submitLayout;
    private Button function1Button, function2Button;
    private String password;
    /**
     * Only message 0 is acted on: it shows the skip confirmation, whose positive button stores
     * "false" under LoginUtil.getLN() + "_Gestures" before going home, while cancel just dismisses
     * the dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(SetPwdActivity.this);
                ((AlertDialog.Builder) builder).setMessage("您将要跳过此步骤，是否确定？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCache.put(LoginUtil.getLN() + "_Gestures", "false");
                                enterHome();
                            }
                        }).setNegativeButton("取消", null);
                builder.create().show();
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Is 0 while the first drawing is awaited and 1 after it, which lets onComplete tell the first
     * drawing from the confirming one; reset returns it to 0 only while function2Button still has
     * tag 1.
     */
    int step = 0;
    boolean isFirst;
    /**
     * Copied from the last completed drawing when the next button is pressed and empty until then,
     * so a non-empty drawing completed before that press never matches it.
     */
    String firstPassword = "";
    ACache mCache;

    /**
     * Sets the _ISUSEGESTURES entry to "true" on every path that reaches here, including the skip
     * path. It then opens the home tab activity with this screen's extras plus isLogin=false and
     * closes this one.
     */
    void enterHome() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCache.put(LoginUtil.getLN(ctx) + "_ISUSEGESTURES", "true");
                Intent intent = new Intent();
                intent.putExtras(getIntent());
                intent.setClass(SetPwdActivity.this, HomeTabHostAcitivity.class);
                intent.putExtra("isLogin",false);
                startActivity(intent);
                finish();
            }
        }).start();
    }

    void initListener() {
        submitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                mHandler.sendEmptyMessage(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Tag 0 means nothing has been drawn, so the button closes the screen; tag 1, set by
        // onComplete, turns it into a reset for the current drawing.
        function1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                /* 判断目前按钮的状态 */
                if (Integer.parseInt(function1Button.getTag() + "") == 0) {
                    finish();
                } else {
                    /* 第一次图案已录制，回到初始状态 */
                    if (Integer.parseInt(function2Button.getTag() + "") == 1) {
                        // Undoes a first drawing that was recorded but not yet confirmed. In the
                        // confirm stage (tag 2) this block is skipped, so only the second drawing
                        // is cleared and firstPassword is kept.
                        function2Button.setText("下一步");
                        function2Button.setTag(0);
                        firstPassword = "";
                        step = 0;
                    }
                    password = "";
                    locusPassView.clearPassword();
                    // The skip area shown here is hidden again below unless the description still
                    // reads the recorded-pattern text.
                    if (isFirst) {
                        submitLayout.setVisibility(View.VISIBLE);
                    }
                    /* 判断描述信息是否为第一次录制完成 */
                    if (descText.getText().equals("样式已录制")) {
                        // That text means the first drawing is being redone, so the default prompt
                        // comes back and the view returns to first-step mode; in every other stage
                        // the view stays in confirming mode.
                        descText.setText(getResources().getString(R.string.des_default));
                        if (isFirst) {
                            submitLayout.setVisibility(View.VISIBLE);
                        }
                        locusPassView.setFirstStep(true);
                    } else {
                        submitLayout.setVisibility(View.GONE);
                        locusPassView.setFirstStep(false);
                    }
                    // After a matching second drawing is reset, the prompt asks for the second
                    // drawing again.
                    if (descText.getText().equals("图案绘制成功!")) {
                        descText.setText("请再次绘制手势图案");
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Tag 0 only shows a draw-first toast; tag 1 stores the first drawing, clears the view and
        // moves to tag 2; tag 2 compares the second drawing with the first and either saves it or
        // asks for a retry.
        function2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                int currentStatus = Integer.parseInt(function2Button.getTag()
                        + "");
                if (currentStatus == 0) {
                    showToast("请绘制手势密码");
                } else if (currentStatus == 1) {
                    submitLayout.setVisibility(View.GONE);
                    // step is already 1 at this point, so the next completion is checked against
                    // this copy.
                    firstPassword = password;
                    password = "";

                    locusPassView.clearPassword();
                    descText.setText("请再次绘制手势图案");
                    function2Button.setText("确 认");
                    function2Button.setTag(2);
                } else {
                    submitLayout.setVisibility(View.GONE);
                    /* 判断两次绘制是否一致 */
                    if (firstPassword.equals(password)) {
                        showToast("手势密码已创建,请记住密码");
                        /* 保存手势密码 */
                        locusPassView.savePassword(LoginUtil.getLN(ctx), password);
                        locusPassView.clearPassword();
                        // First-time setup stores "true" in the _Gestures entry and goes home.
                        // Otherwise a broadcast whose action is the GesturesSetActivity class
                        // name, carrying type 2, is sent only when isOpen is true, and the screen
                        // closes in both cases.
                        if (isFirst) {
                            mCache.put(LoginUtil.getLN() + "_Gestures", "true");
                            enterHome();
                        } else {
                            if (getIntent().getBooleanExtra("isOpen", false)) {
                                Intent userup = new Intent(GesturesSetActivity.class
                                        .getName());
                                userup.putExtra("type", 2);
                                sendBroadcast(userup);
                                finish();
                            } else {
                                /* 不是首次创建，直接退出 */
                                finish();
                            }
                        }
                    } else {
                        // On a mismatch the view clears after 500 ms and the confirm button is
                        // disabled with the pressed background; only a later drawing equal to
                        // firstPassword re-enables it in onComplete.
                        descText.setText(Html
                                .fromHtml("<font color='red'>抱歉,请重试!</font>"));
                        locusPassView.clearPasswordDelayed(500);
                        function2Button.setBackgroundResource(R.drawable.btn_general_pre);
                        function2Button.setEnabled(false);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Example: drawing A at step 0 sets next to tag 1 and step to 1. After next is pressed,
        // drawing A again shows success and enables confirm, while drawing B leaves the text and
        // the button unchanged.
        locusPassView.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {

            @Override
            public void onComplete(String mPassword) {
                password = mPassword;
                // A null or empty result leaves function1Button unchanged.
                if (password != null && !"".equals(password)) {
                    function1Button.setText("重置");
                    function1Button.setTag(1);
                }
                /* 第一次绑定手势密码 */
                if (step == 0) {
                    function2Button.setText("下一步");
                    function2Button.setTag(1);
                    descText.setText("样式已录制");
                    // Takes the view out of first-step mode before the confirming drawing.
                    locusPassView.setFirstStep(false);
                    step = step + 1;
                } else {
                    if (firstPassword.equals(mPassword)) {
                        descText.setText("图案绘制成功!");
                        function2Button.setBackgroundResource(R.drawable.btn_general_xml);
                        function2Button.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * The skip area is visible only during first-time setup, and the cancel area starts invisible.
     */
    void initView() {
        locusPassView = (LocusPassCustom) this
                .findViewById(R.id.mLocusPassWordView);
        locusPassView.setFirstStep(true);
        descText = (TextView) findViewById(R.id.tv_des);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        cancelLayout.setVisibility(View.INVISIBLE);
        submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
        if (isFirst) {
            submitLayout.setVisibility(View.VISIBLE);
        } else {
            submitLayout.setVisibility(View.INVISIBLE);
        }
        function1Button = (Button) findViewById(R.id.btn_function1);
        // Initial state: function1 closes the screen and nothing is drawn yet.
        function1Button.setTag(0);
        function2Button = (Button) findViewById(R.id.btn_function2);
        // With tag 0 the next button only shows a toast until a drawing completes.
        function2Button.setTag(0);
        function1Button.setVisibility(View.VISIBLE);
        function2Button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SetPwdActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpassword_first);
        mCache = ACache.get(this);
        // Read before initView and initListener because both branch on it; it is false when the
        // extra is absent.
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        initView();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key counts. During first-time setup it asks before
        // skipping instead of leaving, and the event is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isFirst) {
                mHandler.sendEmptyMessage(0);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the superclass calls with performance instrumentation
     * hooks.
     */
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SetPwdActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SetPwdActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SetPwdActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SetPwdActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
