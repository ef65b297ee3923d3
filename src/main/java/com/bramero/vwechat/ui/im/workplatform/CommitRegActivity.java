/*
 * Shows the application form for one of two calling services, chosen by the "voipfuns" intent
 * extra, and submits the application to the server. onCreate runs initView, which reads the extras
 * and sets either the unapplied form or an early error screen, then initListener, which wires the
 * back button, the agreement checkbox, the protocol link and, when no error was passed in, the
 * submit action. The submit button stays disabled until the box is checked, and a tap runs
 * submitRegistration, whose reply picks one of the show methods. Each show method swaps the form
 * for a result screen and rebinds the button so it closes the screen, with RESULT_OK set only
 * after success.
 */
package com.bramero.vwechat.ui.im.workplatform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CommitRegActivity extends BaseActivity {

    /**
     * The activity itself, used as the Context for toasts, MessageManager and CommonReq inside the
     * anonymous callbacks.
     */
    Context ctx = CommitRegActivity.this;
    LinearLayout backLayout;
    LinearLayout bottomLayout;
    LinearLayout checkLayout;

    TextView submitButton;
    TextView primaryText;
    TextView secondaryText;
    TextView protocolText;
    ImageView mainImage;
    ImageView secondImage;
    CheckBox agreeCheckBox;

    /**
     * These stay empty until initView copies the intent extras in, and initView turns a missing
     * extra into "" so the equals calls across the class always have a non-null receiver.
     */
    private String errorMsg = "";
    private String funcType = "";
    private String typeName = "";

    /**
     * A new dialog is created on each submit and dismissed in onPostExecute.
     */
    LoadingDialog loadingDialog;

    /**
     * Builds a result screen from a server message split on '#'. The part before the first '#'
     * becomes the headline and the part after it becomes the subline, so "A#B" shows "A" above
     * "B".
     */
    private void showFailure(String errMsg) {
        if (funcType.equals("vwtIpMeeting")) {
            mainImage.setBackgroundResource(R.drawable.meet_failure_pic);
        } else if (funcType.equals("vwtIpCall")) {
            mainImage.setBackgroundResource(R.drawable.top_up_pic);
        }
        secondImage.setVisibility(View.GONE);
        primaryText.setVisibility(View.VISIBLE);
        secondaryText.setVisibility(View.VISIBLE);
        // split never returns null elements, so the default headline only appears when errMsg
        // itself is null.
        if (errMsg != null && errMsg.split("#")[0] != null) {
            primaryText.setText(errMsg.split("#")[0]);
        } else {
            primaryText.setText("对不起，每月体验名额已被抢光了");
        }
        try {
            // With no '#' in errMsg, index 1 does not exist and the ArrayIndexOutOfBoundsException
            // lands in the catch. For example, "A" shows "A" both as headline and as subline.
            if (errMsg != null && errMsg.split("#")[1] != null) {
                secondaryText.setText(errMsg.split("#")[1]);
            } else {
                secondaryText.setText("(每个月1号开抢)");
            }
        } catch (Exception e) {
            secondaryText.setText(errMsg);
        }
        secondaryText.setTextSize(16f);
        secondaryText.setTextColor(Color.parseColor("#1a458c"));
        // Hiding the agreement row also hides the checkbox, so onCheckedChanged can no longer
        // change the button from here on.
        checkLayout.setVisibility(View.GONE);
        submitButton.setClickable(true);
        submitButton.setBackgroundColor(Color.parseColor("#5da8de"));
        submitButton.setTextColor(Color.parseColor("#ffffff"));
        submitButton.setText("关闭");
        // This replaces the submit listener, so from now on the button only closes the screen and
        // cannot send the request again.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Shows a loading dialog, then sends request code "2302" with an empty parameter map on a
     * background thread. onPostExecute runs on the main thread and maps the reply to a result
     * screen.
     */
    private void submitRegistration() {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在申请，请稍候");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap paraMap = new HashMap<>();

                String ret_dater = HttpUtil.getInstance().requestNormal(paraMap, "2302");
                return ret_dater;
            }

            @Override
            protected void onPostExecute(String result) {
                // The loading dialog is dismissed whenever it is still showing, in foreground or background.
                if (CommitRegActivity.this.loadingDialog != null && CommitRegActivity.this.loadingDialog.isShowing()) {
                    if (CommitRegActivity.this.loadingDialog != null) {
                        CommitRegActivity.this.loadingDialog.dismiss();
                    }
                }
                try {
                    // A null or empty reply only raises a toast and leaves the form and its submit
                    // listener in place, so the user can tap submit again.
                    if (result != null && !"".equals(result)) {
                        JSONObject json_data = new JSONObject(result);
                        // Only "0000" counts as success. "-1008" and "-1007" pass response_body to
                        // showFailure, which splits it on '#', and every other code gets the
                        // generic failure screen.
                        if (json_data.getString("response_code").equals("0000")) {
                            showRegisterSuccess();
                        } else if (json_data.getString("response_code").equals("-1008") || json_data.getString("response_code").equals("-1007")) {
                            showFailure(json_data.getString("response_body"));
                        } else {
                            showRegisterFailed();
                        }
                    } else {
                        Toast.makeText(ctx, "连接异常，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(ctx, "提交失败！", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }

    /**
     * Uses the same layout as showFailure, but with a fixed headline and an empty subline.
     */
    private void showRegisterFailed() {
        if (funcType.equals("vwtIpMeeting")) {
            mainImage.setBackgroundResource(R.drawable.meet_failure_pic);
        } else if (funcType.equals("vwtIpCall")) {
            mainImage.setBackgroundResource(R.drawable.top_up_pic);
        }
        secondImage.setVisibility(View.GONE);
        primaryText.setVisibility(View.VISIBLE);
        secondaryText.setVisibility(View.VISIBLE);
        primaryText.setText("注册失败，请稍后再试");
        secondaryText.setText("");
        checkLayout.setVisibility(View.GONE);
        submitButton.setClickable(true);
        submitButton.setBackgroundColor(Color.parseColor("#5da8de"));
        submitButton.setTextColor(Color.parseColor("#ffffff"));
        submitButton.setText("关闭");
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Deletes the last stored message, sets the registered flag in CommonReq and shows the success
     * screen. A funcType other than the two known values sets neither the image, the texts nor the
     * flag.
     */
    private void showRegisterSuccess() {
        MessageManager.getInstance(ctx).deleteLastContent();
        if (funcType.equals("vwtIpMeeting")) {
            mainImage.setBackgroundResource(R.drawable.registered_meet_pic);
            primaryText.setText("恭喜您！已成功申请电话会议服务");
            secondaryText.setText("快点击体验");
            CommonReq.getInstance(ctx).putIsRegisteDHHY(true);
        } else if (funcType.equals("vwtIpCall")) {
            CommonReq.getInstance(ctx).putIsRegisteDHHY(true);
            mainImage.setBackgroundResource(R.drawable.registered_ip_pic);
            primaryText.setText("恭喜您！已成功申请商务电话服务");
            secondaryText.setText("快点击体验");
        }
        secondImage.setVisibility(View.GONE);
        // The hand image is assigned while secondImage stays hidden by the line above.
        secondImage.setBackgroundResource(R.drawable.hand_pic);
        primaryText.setVisibility(View.VISIBLE);
        secondaryText.setVisibility(View.VISIBLE);

        checkLayout.setVisibility(View.GONE);

        submitButton.setClickable(true);
        submitButton.setBackgroundColor(Color.parseColor("#5da8de"));
        submitButton.setTextColor(Color.parseColor("#ffffff"));
        submitButton.setText("立即体验");
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                // This is the only setResult in the class, so the caller can tell a successful
                // registration apart from every other way of closing, including Back.
                setResult(RESULT_OK);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Shown from initView when the msgerror extra is "notqiye". The headline includes the app name
     * read from the string resources.
     */
    private void showNotEnterpriseUser() {
        if (funcType.equals("vwtIpMeeting")) {
            mainImage.setBackgroundResource(R.drawable.meet_failure_pic);
        } else if (funcType.equals("vwtIpCall")) {
            mainImage.setBackgroundResource(R.drawable.top_up_pic);
        }
        secondImage.setVisibility(View.GONE);
        primaryText.setVisibility(View.VISIBLE);
        secondaryText.setVisibility(View.VISIBLE);
        primaryText.setText("您还不是" + VWeChatApplication.getApplication().getString(R.string.app_name) + "企业用户，");
        secondaryText.setText("请先加入企业哦！");
        checkLayout.setVisibility(View.GONE);
        submitButton.setClickable(true);
        submitButton.setBackgroundColor(Color.parseColor("#5da8de"));
        submitButton.setTextColor(Color.parseColor("#ffffff"));
        submitButton.setText("关闭");
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Shown from initView when the msgerror extra is "wrongnum". Only the headline depends on
     * funcType, and an unknown funcType leaves the headline unset.
     */
    private void showUnsupportedRegion() {
        if (funcType.equals("vwtIpMeeting")) {
            mainImage.setBackgroundResource(R.drawable.meet_failure_pic);
        } else if (funcType.equals("vwtIpCall")) {
            mainImage.setBackgroundResource(R.drawable.top_up_pic);
        }
        secondImage.setVisibility(View.GONE);
        primaryText.setVisibility(View.VISIBLE);
        secondaryText.setVisibility(View.VISIBLE);
        if (funcType.equals("vwtIpMeeting")) {
            primaryText.setText("对不起，电话会议服务");
        } else if (funcType.equals("vwtIpCall")) {
            primaryText.setText("对不起，商务电话服务");
        }
        secondaryText.setText("仅支持江苏移动用户");
        checkLayout.setVisibility(View.GONE);
        submitButton.setClickable(true);
        submitButton.setBackgroundColor(Color.parseColor("#5da8de"));
        submitButton.setTextColor(Color.parseColor("#ffffff"));
        submitButton.setText("关闭");
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Must run after initView, because every listener here uses views that initView looks up, and
     * the submit binding depends on the errorMsg that initView reads.
     */
    private void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box enables the blue submit button. Unchecking it disables the
                // button again and restores the grey look that initView set.
                if (isChecked) {
                    agreeCheckBox.setButtonDrawable(R.drawable.form_checkbox_1);
                    submitButton.setClickable(true);
                    submitButton.setBackgroundColor(Color.parseColor("#5da8de"));
                    submitButton.setTextColor(Color.parseColor("#ffffff"));

                } else {
                    agreeCheckBox.setButtonDrawable(R.drawable.form_checkbox_2);
                    submitButton.setClickable(false);
                    submitButton.setBackgroundColor(Color.parseColor("#e6e6e6"));
                    submitButton.setTextColor(Color.parseColor("#000000"));

                }
            }
        });

        // The last 9 characters of the text are the clickable protocol link
        String text = getResources().getString(R.string.regist_protocol) + getResources().getString(R.string.vwt_services_protocols);
        // Precondition: the concatenated text must have at least 9 characters, or the span start
        // becomes negative and setSpan throws.
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                Intent intent = new Intent(CommitRegActivity.this, VoipProtocolActivity.class);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        }, text.length() - 9, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers the same range as the clickable span and turns underlining off for the link text.
        ss.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, text.length() - 9, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Gives the link text its own colour so it stands out without an underline.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4271e2)), text.length() - 9, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // protocol screen would never open.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());

        // Only an empty errorMsg binds the submit action. For "notqiye" and "wrongnum", the close
        // listener that initView's error screen set is kept.
        if (errorMsg.equals("")) {
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
                    submitRegistration();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Must come after setOnClickListener, because setOnClickListener makes the view
            // clickable again. Until the box is checked, the button ignores taps.
            submitButton.setClickable(false);
        }
    }

    /**
     * Reads the extras and puts the screen in its unapplied state: grey disabled button, unchecked
     * box, hidden message texts and a visible agreement row. With msgerror "notqiye" or "wrongnum"
     * it switches straight to the matching error screen, before initListener runs.
     */
    private void initView() {
        errorMsg = getIntent().getStringExtra("msgerror");
        if (errorMsg == null) {
            errorMsg = "";
        }
        funcType = getIntent().getStringExtra("voipfuns");
        if (funcType == null) {
            funcType = "";
        }
        // Any other funcType leaves the title text and typeName unchanged.
        if (funcType.equals("vwtIpMeeting")) {
            typeName = "电话会议";
            TextView titleTextView = (TextView) findViewById(R.id.toptxt);
            titleTextView.setText("申请电话会议");
        } else if (funcType.equals("vwtIpCall")) {
            typeName = "IP商务电话";
            TextView titleTextView = (TextView) findViewById(R.id.toptxt);
            titleTextView.setText("申请IP商务电话");
        }
        backLayout = (LinearLayout) findViewById(R.id.llback);
        bottomLayout = (LinearLayout) findViewById(R.id.laybtm1);
        checkLayout = (LinearLayout) findViewById(R.id.layregcheck);
        submitButton = (TextView) findViewById(R.id.pok);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        agreeCheckBox.setButtonDrawable(R.drawable.form_checkbox_2);
        protocolText = (TextView) findViewById(R.id.checkBox1Txt);
        submitButton.setClickable(false);
        submitButton.setBackgroundColor(Color.parseColor("#e6e6e6"));
        submitButton.setTextColor(Color.parseColor("#000000"));
        primaryText = (TextView) findViewById(R.id.txtmsg1);
        secondaryText = (TextView) findViewById(R.id.txtmsg2);
        mainImage = (ImageView) findViewById(R.id.imgmsg);
        secondImage = (ImageView) findViewById(R.id.imgmsg2);
        if (funcType.equals("vwtIpMeeting")) {
            mainImage.setBackgroundResource(R.drawable.unregistered_meet_pic);
        } else if (funcType.equals("vwtIpCall")) {
            mainImage.setBackgroundResource(R.drawable.unregistered_ip_pic);
        }
        secondImage.setVisibility(View.GONE);
        primaryText.setVisibility(View.GONE);
        secondaryText.setVisibility(View.GONE);
        submitButton.setText("立即申请");
        // The agreement row is visible only in this initial state, and every show method hides it
        // again.
        checkLayout.setVisibility(View.VISIBLE);

        if (errorMsg.equals("notqiye")) {
            showNotEnterpriseUser();
        } else if (errorMsg.equals("wrongnum")) {
            showUnsupportedRegion();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls around each lifecycle method report it to the instrumentation agent,
        // and the super calls sit between them.
        NBSTraceEngine.startTracing(CommitRegActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.commit_reg_voip);
        initView();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the default key handling, so Back closes the screen without setting a result.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CommitRegActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CommitRegActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CommitRegActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CommitRegActivity.class.getName());
        super.onStop();
    }

}
