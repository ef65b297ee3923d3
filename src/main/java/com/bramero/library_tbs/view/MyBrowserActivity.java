/*
 * A browser screen that takes the page address from the launching URI or from a "url" extra, loads
 * it, and offers a bottom share panel with refresh, copy-link, share, browser-open and collect
 * actions. onCreate resolves and loads the URL, then inflates the share panel and sizes its items.
 * onStartedMethod wires the panel's click handlers and sets the look of the top-bar "more" button
 * from regional flags and the "isUpload" extra. moreGetMethod, the more-button hook, either asks
 * the app for the upload action, delegates to the base class, or toggles the panel. initPopuWindow
 * reads pContentView, so initTakePhotoPop must have run before it.
 */
package com.bramero.library_tbs.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.library_tbs.InterfaceService;
import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.webutil.WebStringUtils;

@NBSInstrumented
public class MyBrowserActivity extends BaseBrowserActivity {

    public NBSTraceUnit _nbs_trace;
    /**
     * Starts empty, so the prefix checks in extractUidFromUri work when the incoming URI's scheme
     * does not match the app's scheme.
     */
    String url = "";
    private PopupWindow mPopuWindow;
    private View pContentView;


    /**
     * 协议中的内容uid拿去
     */
    private void extractUidFromUri() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            Uri appuri = Uri.parse(webListener.getAppInfoString(55, activity));
            String scheme = appuri.getScheme();
            String docId_next_activity = uri.getScheme();
            if (scheme.equals(docId_next_activity)) {
                //取出字符串
                String pParams = uri.toString();
                //取出参数
                url = pParams.replace(appuri + "/?uid=", "");
            }
            // The prefix checks ignore case and only match at index 0. A bare "www" address gets
            // an http scheme prepended.
            if (url.toLowerCase().indexOf("www") == 0) {
                url = "http://" + url;
            } else if (url.toLowerCase().indexOf("https") == 0) {
                String substring = url.substring(5, url.length());
                url = "https" + substring;
            }

            // The address that is loaded is whatever getAppInfoString(188) returns for the
            // resolved url, not the resolved url itself.
            url = webListener.getAppInfoString(188, activity, url);
            webView.loadUrl(url);
        } else {
            // Without a data URI the address comes from the "url" extra, which getStringExtra
            // returns as null when the extra is absent.
            url = getIntent().getStringExtra("url");
            url = webListener.getAppInfoString(188, activity, url);
            webView.loadUrl(url);
        }
    }

    /***
     * 初始化TakePhotoPop
     */
    private void initTakePhotoPop() {
        pContentView = LayoutInflater.from(this).inflate(R.layout.share_personalcard_new, null);
        // The panel fills the screen width, and its height follows its content.
        mPopuWindow = new PopupWindow(pContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A ColorDrawable built with no argument has colour 0, which gives the panel a fully
        // transparent background.
        mPopuWindow.setBackgroundDrawable(new ColorDrawable());
        // Every listed container is resized to a quarter of the screen width, for example 270 px
        // each on a 1080 px wide display.
        int[] iv_ids = {R.id.application_introduction_new, R.id.refresh_new, R.id.copy_link_new, R.id.colleague_new, R.id.work_circle_new, R.id.the_browser_opens_new,
                R.id.weixin_friends_new, R.id.weixin_friends_circle_new, R.id.collect_container};
        for (int id : iv_ids) {
            setViewWidth(id);
        }
    }

    /***
     * 设置视图宽度--动态适配屏幕
     *
     * @param id ID
     */
    private void setViewWidth(int id) {
        DisplayMetrics metric = new DisplayMetrics();
        // The display metrics are read again for every id, so the width is the current screen
        // width in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // Each id must name a LinearLayout inside share_personalcard_new, because the lookup
        // result is assigned to a LinearLayout.
        LinearLayout layout = pContentView.findViewById(id);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = width / 4;
        layout.setLayoutParams(params);
    }

    /**
     * 分享到工作圈
     */
    private void shareToWorkCircle() {
        // Passes the current page URL, the share title and a screenshot to the app under request
        // code 49.
        webListener.informApp(49, activity, webView.getUrl(), shareTitle, getScreenshot());
    }

    PopupWindow popup;
    LinearLayout popup_linear, ll_function_1, ll_function_2, ll_function_3, ll_function_3_all;

    /***
     * 弹窗
     */
    private void show() {
        // The panel is shown at the bottom of the window that holds the rl_top11 view and is
        // stretched horizontally.
        mPopuWindow.showAtLocation((View) findViewById(R.id.rl_top11), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        mPopuWindow.setFocusable(true);
        mPopuWindow.setTouchable(true);
        mPopuWindow.setOutsideTouchable(false);
        //重置透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window to half opacity while the panel is up.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        // Registered again on each show, replacing the earlier listener. Any dismissal, whether
        // from an item click or from cancel, restores full opacity.
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Picks the function layout by app flag 59 and hides the second function row when the
     * "hideFunction2" extra is true. It then attaches a handler to each share-panel item. Most
     * handlers dismiss the panel before or after their action. The collect handler does not.
     */
    public void initPopuWindow() {
        if (webListener.getAppInfoBoolean(59)) {
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout_ole, null);
        } else {
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout, null);
        }
        popup_linear.setFocusableInTouchMode(true);
        ll_function_1 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_1);
        ll_function_2 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_2);
        if (getIntent().getBooleanExtra("hideFunction2", false)) {
            ll_function_2.setVisibility(View.GONE);
        }
        ll_function_3 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3);
        ll_function_3_all = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3_all);
        /***应用介绍*/
        pContentView.findViewById(R.id.application_introduction_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler is bracketed by the instrumentation enter and exit calls.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Passes the app id and app name to the app under request code 62.
                webListener.informApp(62, MyBrowserActivity.this, app_id, app_name);
                mPopuWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ll_function_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /***刷新*/
        pContentView.findViewById(R.id.refresh_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                webView.reload();
                mPopuWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /***复制链接*/
        pContentView.findViewById(R.id.copy_link_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                copyToClipboard();
                mPopuWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /***同事*/
        pContentView.findViewById(R.id.colleague_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                mPopuWindow.dismiss();
                // Shares the current URL, the title and a screenshot with colleagues under request
                // code 48, which is different from the work-circle code 49.
                webListener.informApp(48, activity, webView.getUrl(), shareTitle, getScreenshot());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /***工作圈*/
        pContentView.findViewById(R.id.work_circle_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                mPopuWindow.dismiss();
                shareToWorkCircle();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /***客户端浏览器打开*/
        pContentView.findViewById(R.id.the_browser_opens_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openUrlByWAP();
                mPopuWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /***微信好友*/
        pContentView.findViewById(R.id.weixin_friends_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The first argument selects the WeChat target: 0 here for a friend, 1 below for
                // moments.
                InterfaceService.getListener().weiXinInvitation(0, shareTitle, webView.getUrl());
                mPopuWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /***微信朋友圈*/
        pContentView.findViewById(R.id.weixin_friends_circle_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                InterfaceService.getListener().weiXinInvitation(1, shareTitle, webView.getUrl());
                mPopuWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /***取消*/
        pContentView.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                mPopuWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        /**收藏*/
        pContentView.findViewById(R.id.collect_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Sends the page title text and the URL under request code 123. The panel stays
                // open afterwards.
                webListener.informApp(123, MyBrowserActivity.this, detail_title.getText().toString(), webView.getUrl());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The collect entry is visible only when isNingxia holds.
        if (WebStringUtils.isNingxia(this)) {
            pContentView.findViewById(R.id.collect_view).setVisibility(View.VISIBLE);
        } else {
            pContentView.findViewById(R.id.collect_view).setVisibility(View.GONE);
        }

        // These three entries are hidden unconditionally after their handlers are set, so their
        // actions cannot be reached from the panel.
        pContentView.findViewById(R.id.weixin_friends_circle_new).setVisibility(View.GONE);
        pContentView.findViewById(R.id.weixin_friends_new).setVisibility(View.GONE);
        pContentView.findViewById(R.id.application_introduction_new).setVisibility(View.GONE);
    }


    @Override
    protected void moreGetMethod(View view) {
        if (getIntent().getBooleanExtra("isUpload", false)) {
            webListener.getAppInfoNeedCallBack(54, activity, new WebCallback() {
                @Override
                public void willWork(Object object) {


                }
            });
        } else {
            if(WebStringUtils.isAnhui(this)){
                super.moreGetMethod(view);
            }
            if (WebStringUtils.isShandong(this)) {
                showOrDismissWebPop(view);
            } else {
                    // Any exception thrown while toggling the panel is printed and swallowed
                    // rather than propagated out of the click.
                    try {
                        if (mPopuWindow != null && mPopuWindow.isShowing()) {
                            mPopuWindow.dismiss();
                        } else if(mPopuWindow!=null){
                            showPopupWindow();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MyBrowserActivity.class.getName());
        super.onCreate(savedInstanceState);
        if (!WebStringUtils.isShandong(this)&&!WebStringUtils.isNingxia(this)) {
            findViewById(R.id.more_icon).setBackgroundResource(R.drawable.share);
        }
        extractUidFromUri();
        initTakePhotoPop();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStartedMethod() {
        super.onStartedMethod();
        initPopuWindow();
        if (WebStringUtils.isShandong(this)) {
            if (getIntent().getBooleanExtra("isUpload", false)) {
                findViewById(R.id.more_icon).setBackgroundResource(R.drawable.upload);
            }
        } else {
            if (getIntent().getBooleanExtra("isUpload", false)) {
                findViewById(R.id.more_icon).setBackgroundResource(R.drawable.share);
                if(WebStringUtils.isAnhui(this)){
                    findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
                    findViewById(R.id.more_icon).setVisibility(View.GONE);
                    findViewById(R.id.more_title).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.more_title)).setText("上传日志");
                }
            } else {
                
                if(WebStringUtils.isAnhui(this)){
                    findViewById(R.id.ll_more).setVisibility(View.VISIBLE);
                    findViewById(R.id.more_title).setVisibility(View.GONE);
                    findViewById(R.id.more_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.more_icon).setBackgroundResource(R.drawable.gengduo);
                }
            }
        }
    }

    public void showPopupWindow() {
        // The panel opens only when keyNameTo is blank after trimming. Any other content returns
        // without showing it.
        if (!"".equals(keyNameTo.trim())) {
            return;
        }
        // Guards against showing the panel twice while it is already open.
        if (!mPopuWindow.isShowing()) {
            show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates key handling unchanged to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyBrowserActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyBrowserActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyBrowserActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyBrowserActivity.class.getName());
        super.onStop();
    }
}
