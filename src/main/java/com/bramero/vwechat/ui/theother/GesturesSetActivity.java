/*
 * Settings screen for turning a gesture password on or off and for changing it. Whether gestures
 * are on is stored in an ACache entry keyed by the login name plus "_Gestures", holding the text
 * "true" or "false". Tapping the switch opens the set-password or check-password screen instead of
 * changing state directly. The result comes back as a broadcast whose action is this class's name;
 * the inner Broad receiver handles it and calls disableGestures or enableGestures. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.bramero.vwechat.ui.theother;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.mypwd.CheckPwdActivity;
import com.bramero.vwechat.ui.im.mypwd.SetPwdActivity;

/**
 * 操作手势密码
 */
@NBSInstrumented
public class GesturesSetActivity extends BaseActivity implements OnClickListener {

    private CheckBox gestureCheckBox;
    private WeixinService weixinService;
    /**
     * Assigned in onCreate before initGestureSwitch, which reads the stored flag through it. The
     * receiver's handlers also write through it.
     */
    public ACache cache;
    private Broad receiver;
    private IntentFilter filter;

    private void initGestureSwitch() {
        gestureCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        String gestures = cache.getAsString(LoginUtil.getLN() + "_Gestures");
        // The switch shows on only when the flag is exactly "true" and a password is stored. A
        // missing flag, any other text or an empty password shows it off and hides the
        // change-gesture row and its divider line.
        if (gestures != null) {
            if (!gestures.equals("true") || LoginUtil.isPasswordEmpty(LoginUtil.getLN(GesturesSetActivity.this))) {
                gestureCheckBox.setChecked(false);
                findViewById(R.id.more_change_gestrues_rl).setVisibility(View.GONE);
                findViewById(R.id.line1).setVisibility(View.GONE);
            } else {
                gestureCheckBox.setChecked(true);
            }
        } else {
            gestureCheckBox.setChecked(false);
            findViewById(R.id.more_change_gestrues_rl).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
        }

        // The box only changes once the password screen confirms, via the broadcast
        gestureCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A CheckBox toggles itself before onClick runs, so isChecked here is the state
                // the user asked for, which is then undone at once.
                if (gestureCheckBox.isChecked()) {
                    gestureCheckBox.setChecked(false);
                    // Turning on clears any stored password first, so SetPwdActivity starts from
                    // an empty one. Turning off requires the current password in CheckPwdActivity.
                    LoginUtil.resetPassWord(LoginUtil.getLN(GesturesSetActivity.this), "");
                    Intent intent = new Intent();
                    intent.putExtra("isOpen", true);
                    intent.setClass(GesturesSetActivity.this, SetPwdActivity.class);
                    startActivity(intent);
                } else {
                    gestureCheckBox.setChecked(true);
                    Intent intent = new Intent();
                    intent.putExtra("isClose", true);
                    intent.setClass(GesturesSetActivity.this, CheckPwdActivity.class);
                    startActivity(intent);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void initData() {
        weixinService = new WeixinService();
    }

    private void initView() {
        findViewById(R.id.more_change_gestrues_rl).setOnClickListener(this);
        findViewById(R.id.more_back_btn).setOnClickListener(this);
    }

    /**
     * Called for broadcast type 1. It clears the password as well as writing "false", so the
     * stored state matches what initGestureSwitch would show on the next open.
     */
    void disableGestures() {
        LoginUtil.resetPassWord(LoginUtil.getLN(GesturesSetActivity.this), "");
        cache.put(LoginUtil.getLN() + "_Gestures", "false");
        findViewById(R.id.more_change_gestrues_rl).setVisibility(View.GONE);
        findViewById(R.id.line1).setVisibility(View.GONE);
        gestureCheckBox.setChecked(false);
    }

    /**
     * Called for broadcast type 2. It writes "true" and shows the change row, but does not touch
     * the password itself.
     */
    void enableGestures() {
        cache.put(LoginUtil.getLN() + "_Gestures", "true");
        findViewById(R.id.more_change_gestrues_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.line1).setVisibility(View.VISIBLE);
        gestureCheckBox.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        final Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.more_back_btn:
                finish();
                break;
            case R.id.more_change_gestrues_rl:
                // With no stored password, the row goes straight to setting one; otherwise the
                // current one must be checked first.
                if (LoginUtil.isPasswordEmpty(LoginUtil.getLN(GesturesSetActivity.this))) {
                    intent.setClass(GesturesSetActivity.this, SetPwdActivity.class);
                } else {
                    intent.setClass(GesturesSetActivity.this, CheckPwdActivity.class);
                }
                startActivity(intent);
                break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GesturesSetActivity.class.getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_gestures);
        receiver = new Broad();
        // The filter's action is this class's fully qualified name, so only broadcasts sent with
        // that action reach Broad.
        filter = new IntentFilter(GesturesSetActivity.class.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, the receiver is registered as not exported, so broadcasts
            // from other apps are not delivered to it.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        initData();
        initView();
        // The cache must be obtained before initGestureSwitch, which reads the stored flag at
        // once.
        cache = ACache.get(this);
        initGestureSwitch();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without repeat finishes the screen. Every key returns false, and none is passed to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
        }
        return false;
    }


    @Override
    public void onStart() {
        // These overrides only report lifecycle events to the tracing agent around the superclass
        // calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(GesturesSetActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GesturesSetActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GesturesSetActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GesturesSetActivity.class.getName());
        super.onStop();
    }


    public class Broad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra reads as 0 and, like any value other than 1 or 2, is ignored.
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 1:
                    disableGestures();
                    break;
                case 2:
                    enableGestures();
                    break;
                default:
                    break;
            }

        }

    }

}
