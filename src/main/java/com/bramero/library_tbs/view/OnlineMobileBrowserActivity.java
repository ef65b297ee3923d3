/*
 * A browser screen titled "移动V厅" that does not load a fixed URL. It asks the app for an address
 * through getAppInfoNeedFlagCallBack(56) and acts on the returned flag. Flag 2 passes the returned
 * object through mHandler to be loaded. Flags 1 and 3 leave the full-screen overlay showing with a
 * retry button, and flag 3 also shows a toast. reTry repeats the same request.
 */
package com.bramero.library_tbs.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.library_tbs.WebFlagCallback;

@NBSInstrumented
public class OnlineMobileBrowserActivity extends BaseBrowserActivity {

    public NBSTraceUnit _nbs_trace;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that creates the
     * activity. The URL load and the overlay hiding run there whatever thread posts the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // String concatenation turns the message object into its string form before
                // loading.
                webView.loadUrl("" + msg.obj);
                full_ll.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };


    private void getCustomerInfo() {
        // Before each request the overlay is shown and the retry button hidden, so a retry starts
        // from the loading state.
        full_ll.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        webListener.getAppInfoNeedFlagCallBack(56, activity, new WebFlagCallback() {
            @Override
            public void willWork(int flag, Object object) {
                // A flag other than 1, 2 or 3 leaves the overlay showing with no retry button.
                if (flag == 1) {
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                } else if (flag == 2) {
                    Message message = new Message();
                    message.obj = object;
                    message.what = 0;
                    mHandler.sendMessage(message);
                } else if (flag == 3) {
                    showToast("连接异常，请重试！");
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onStartedMethod() {
        // Replaces the base start behaviour without calling super. It sets the fixed title and
        // starts the request.
        detail_title.setText("移动V厅");
        getCustomerInfo();
    }

    @Override
    protected void reTry() {
        getCustomerInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(OnlineMobileBrowserActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(OnlineMobileBrowserActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OnlineMobileBrowserActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(OnlineMobileBrowserActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(OnlineMobileBrowserActivity.class.getName());
        super.onStop();
    }
}
