/*
 * Shows the balance for a phone number: onCreate reads the title and number from the Intent, binds
 * the views and starts a query at once. startQuery shows a progress dialog and runs the request on
 * App.executor, where the number is encrypted, paired with an MD5 token and sent through
 * YellowPageApi. The worker stores the parsed balance in a field and posts message 0 for success
 * or 2 for failure. The handler dismisses the dialog and switches between the result and failure
 * layouts on the main thread. The retry button runs the same query again, and the lifecycle
 * overrides report to the NBS instrumentation.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.utils.AES;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class BalanceCheckActivity extends Activity {
    private LinearLayout backLayout;
    private TextView titleView;
    private String title;
    TextView phoneView;
    String phoneNumber;
    String balance;
    private Button payButton;
    RelativeLayout resultLayout;
    LinearLayout failLayout;
    Button checkFailButton;
    YellowPageApi queryClient;
    ProgressDialog progressDialog;
    String businessType;
    String responseJson;
    TextView balanceView;

    /**
     * Built on the main thread with no Looper argument, so handleMessage runs there; it relies on
     * showProgressDialog having set progressDialog before the worker posts. Codes other than 0 and
     * 2 only dismiss the dialog.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 0) {
                resultLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                phoneView.setText(phoneNumber);
                balanceView.setText(balance);
            }

            if (msg.what == 2) {
                failLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.INVISIBLE);
                checkFailButton.setVisibility(View.VISIBLE);
            }
        }
    };

    final void startQuery() {
        showProgressDialog();
        App.executor.execute(new Runnable() {
            @Override
            public void run() {
                String encryptedPhone = null;
                try {
                    encryptedPhone = AES.encrypt(phoneNumber,
                            "AES_KEY_PLACEHOLDER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fall back to the plain number when encryption fails
                if (TextUtils.isEmpty(encryptedPhone)) {
                    encryptedPhone = phoneNumber;
                }
                // The token is the MD5 of a fixed prefix plus whichever phone value is sent, so it
                // matches the transmitted value whether encryption worked or not.
                String token = ApplicationUtils.md5("TOKEN_SALT_PLACEHOLDER"
                        + encryptedPhone);
                queryClient = new YellowPageApi();
                // readIntent always sets businessType to "yecx", so this branch runs for every
                // query.
                if ("yecx".equals(businessType)) {
                    responseJson = queryClient.getBalance(
                            encryptedPhone, token);
                    // A null or empty response is reported as failure with message 2.
                    if (TextUtils.isEmpty(responseJson)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        try {
                            // Expects text such as {"result":{"balance":"12.50"}}; a missing key
                            // or malformed JSON throws JSONException and is reported as message 2.
                            JSONObject jsonObject = new JSONObject(responseJson)
                                    .getJSONObject("result");
                            // Written on the worker thread; the handler reads it after message 0
                            // arrives.
                            balance = jsonObject.getString("balance");
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        // An Intent without extras makes getExtras() return null, and this line throws.
        title = intent.getExtras().getString("title");
        phoneNumber = intent.getExtras().getString("phoneNumber");
        if (TextUtils.isEmpty(phoneNumber)) {
            // finish() only schedules the close; onCreate still goes on to initViews and
            // startQuery after readIntent returns.
            finish();
            return;
        }
        // Removes the country prefix, e.g. "+86123" becomes "123"; other formats pass through
        // unchanged.
        if (phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3, phoneNumber.length());
        }
        businessType = "yecx";
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        checkFailButton = (Button) findViewById(R.id.bt_check_fail);
        checkFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Hides the failure layout before retrying; startQuery opens a new progress
                // dialog.
                failLayout.setVisibility(View.GONE);
                startQuery();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        failLayout = (LinearLayout) findViewById(R.id.layout_fail);
        resultLayout = (RelativeLayout) findViewById(R.id.layout_feixin_result);
        // Stays invisible until message 0 makes it visible.
        resultLayout.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        phoneView = (TextView) findViewById(R.id.tv_phone_number);
        phoneView.setText(phoneNumber);
        balanceView = (TextView) findViewById(R.id.tv_balance_account);
        payButton = (Button) findViewById(R.id.bt_balance_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The pay button only shows a toast; no payment flow starts.
                Toast.makeText(BalanceCheckActivity.this, "服务准备中...",
                        Toast.LENGTH_SHORT).show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void showProgressDialog() {
        // Not cancelable, so the Back key cannot dismiss it; only handleMessage does.
        progressDialog = ProgressDialog.show(this, null, "正在查询中，请稍后...",
                false, false);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every close, including when readIntent finishes early.
        overridePendingTransition(R.anim.asp_yp_activity_finish_in,
                R.anim.asp_yp_activity_finish_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BalanceCheckActivity.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor2(this, Color.parseColor("#50aafe"));
        // Must come before initViews, whose findViewById calls look up views in this layout.
        setContentView(R.layout.asp_yp_feixin_balance_check_layout);
        readIntent();
        initViews();
        // Runs after initViews because handleMessage writes into the views bound there.
        startQuery();
        UsageLogger.logPageLoad("detailpage_inquiry", businessType,
                "secondpage", null);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BalanceCheckActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BalanceCheckActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(BalanceCheckActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BalanceCheckActivity.class.getName());
        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from this screen uses the start-in and start-out animation pair.
        overridePendingTransition(R.anim.asp_yp_activity_start_in,
                R.anim.asp_yp_activity_start_out);
    }



}
