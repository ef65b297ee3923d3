/*
 * Hosts a WebView page opened from intent extras and wires its top-right "more" button to one of
 * several popup menus. onCreate reads url, app_id, app_name and personalize, loads the page,
 * builds pContentView, and registers two broadcast receivers that can close the activity.
 * onStartedMethod then builds the menu popups and adds two JavaScript bridges. It uses webListener
 * lookup 60, or the url extra as a fallback, to choose between loading local HTML, running
 * get139Info, or finishing. Host-app work goes through numbered webListener.informApp and
 * getAppInfo* calls, and results come back through WebCallback or WebFlagCallback. Callbacks fill
 * isAdd, bindingNum and countInfo, which click handlers and the JS bridge read later.
 */
package com.bramero.library_tbs.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.library_tbs.InterfaceService;
import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.webutil.WebStringUtils;

import java.util.List;

/**
 * 服务第三层浏览器的WebView
 */
@NBSInstrumented
public class ServiceBrowserActivity extends BaseBrowserActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * 个人定制字符串（4,8）
     */
    private String personalize = "0";
    /**
     * Registered in onCreate for an action equal to this class's full name. It finishes the
     * activity unless the sender explicitly puts isQuite=false, because a missing extra defaults
     * to true.
     */
    protected BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isQuite", true)) {
                finish();
            }
        }
    };
    /**
     * 自定义pop的分享布局（山东）
     */
    LinearLayout popup_linear;
    /**
     * 分享布局(第一部分：发现应用界面)  LinearLayout.
     */
    LinearLayout ll_function_1;
    /**
     * 分享布局(第二部分：打开文件和分享应该的布局)  LinearLayout.
     */
    LinearLayout ll_function_2;
    /**
     * 分享布局(第三部分：我也要推荐给同事的布局)  LinearLayout.
     */
    LinearLayout ll_function_3;
    /**
     * 分享布局(第三部分：我也要推荐给同事的布局)  LinearLayout.
     */
    LinearLayout ll_function_3_all;
    /**
     * popu.
     */
    PopupWindow popup;
    /**
     * 自定义PopuWindow（山东).
     */
    private PopupWindow mPopuWindow;
    /**
     * pContentView.
     */
    private View pContentView;
    /**
     * linearLayout.
     */
    private LinearLayout rootLayout;
    /**
     * bus.
     */
    private ToggleButton bus;
    /**
     * airplane.
     */
    private ToggleButton airplane;
    /**
     * train.
     */
    private ToggleButton train;
    /**
     * 新的分享popupWindow.
     */
    private PopupWindow popupWindow;
    /**
     * Registered in onCreate for a fixed action string. Any matching broadcast closes the
     * activity, whatever extras it carries.
     */
    BroadcastReceiver closeNowActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * app_name.
     */
    private String app_name;
    /**
     * countInfo ：获取阅读数.
     */
    String countInfo = "";
    /**
     * newsID：获取信息需要的参数之一.
     */
    String newsID = "";
    /**
     * methedName ：获取位置信息.
     */
    String methedName = "getLocationAndSignOut";
    /**
     * isAdd：是否有139邮箱账号.
     */
    boolean isAdd = true;
    /**
     * bindingNum ：139邮箱账号.
     */
    String bindingNum = "";
    /**
     * 分享弹窗.
     */
    private PopupWindow sharePopupWindow;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity. Message what=0 is posted only by get139Info's flag-2 path, and its obj is the
     * page address to load.
     */
    private Handler mHandler = new Handler() {
        // 这里的是运行在主线程的,所以这里可以刷刷新UI
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Loading the page and hiding the full_ll overlay happen together, so the retry
                // overlay shown by get139Info disappears only once a real page is requested.
                webView.loadUrl(msg.obj + "");
                full_ll.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads countload.js from assets and hands the text straight to loadUrl, so the asset content
     * must itself be a loadable URL such as a javascript: one. An empty or missing asset skips
     * loading. It runs only after setLastReadNum's callback has stored countInfo, so getRecord
     * already returns the new count.
     */
    private void addCountClickListener() {
        String js = getFromAssets("countload.js");
        Log.i("readNum", js);
        if (!TextUtils.isEmpty(js)) {
            try {
                webView.loadUrl(js);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the full_ll overlay with the retry button hidden while host lookup 71 is in flight.
     * The callback's flag then decides what happens next. The overlay stays up until flag 2
     * delivers a page through mHandler.
     */
    private void get139Info() {
        full_ll.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        webListener.getAppInfoNeedFlagCallBack(71, ServiceBrowserActivity.this, new WebFlagCallback() {
            @Override
            public void willWork(int flag, Object info) {
                // Flag 1 means the lookup failed, so the overlay stays and the retry button
                // appears.
                if (flag == 1) {
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                } else if (flag == 2) {
                    // Flag 2 info is a colon-separated string: isAdd flag, bindingNum, then the
                    // page to load. For example "false:42:x" sets isAdd=false and bindingNum="42",
                    // then posts "x" for loading. Fewer than three fields throws
                    // ArrayIndexOutOfBoundsException, which is caught and shows the retry button.
                    // A non-String info throws ClassCastException, which is handled the same way.
                    try {
                        String[] err = ((String) info).split(":");
                        isAdd = "true".equals(err[0]);
                        bindingNum = err[1];

                        // The load is posted to mHandler rather than done here, so webView and
                        // full_ll are touched on the handler's looper thread whichever thread runs
                        // this callback.
                        Message message = new Message();
                        message.obj = err[2];
                        message.what = 0;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        full_ll.setVisibility(View.VISIBLE);
                        retry_btn.setVisibility(View.VISIBLE);
                    }
                } else if (flag == 3) {
                    // Flag 3 only refreshes isAdd and leaves the overlay and page unchanged.
                    isAdd = "true".equals((String) info);
                } else if (flag == 4) {
                    // Flag 4 refreshes isAdd and then closes the activity. The overlay changes
                    // just before finish have no lasting effect.
                    isAdd = "true".equals((String) info);
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                    finish();
                } else if (flag == 5) {
                    // Flag 5 reports a connection error and offers retry. Any flag outside 1 to 5
                    // is ignored.
                    showToast("连接异常，请重试！");
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * (山东项目).
     */
    private void initTakePhotoPop() {
        // Inflates the share layout into pContentView and wraps it in mPopuWindow. initPopuWindow,
        // needShow and setViewWidth all call findViewById on pContentView, so this must run first;
        // onCreate calls it before the popups are configured.
        pContentView = LayoutInflater.from(this).inflate(
                R.layout.share_personalcard_new, null);
        mPopuWindow = new PopupWindow(pContentView,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mPopuWindow.setBackgroundDrawable(new ColorDrawable());

        // Gives each listed share item a quarter of the screen width so four fit per row. For
        // example, a 1080px-wide display gives each item 270px. Every id listed here must refer to
        // a LinearLayout, because setViewWidth casts to one.
        int widthAllNew[] = {R.id.application_introduction_new, R.id.refresh_new, R.id.copy_link_new, R.id.colleague_new, R.id.work_circle_new, R.id.the_browser_opens_new, R.id.weixin_friends_new, R.id.weixin_friends_circle_new, R.id.collect_container};
        for (int viewId :
                widthAllNew) {
            setViewWidth(viewId);
        }
    }

    /**
     * Turns one code from the comma-separated personalize string into a visible share item plus
     * its container row. Codes 4, 5, 7 and 8 reveal ll_top_share. Codes 1, 2, 3 and 6 reveal
     * ll_share_bottom_views and ll_mid_line. Any other code, including one with spaces such as "
     * 4", changes nothing. For example, "4,8" shows only the top row, with colleague_new and
     * weixin_friends_circle_new.
     */
    private void needShow(String str) {
        switch (str) {
            case "1":
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.application_introduction_new).setVisibility(View.VISIBLE);
                break;
            case "2":
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.refresh_new).setVisibility(View.VISIBLE);
                break;
            case "3":
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.copy_link_new).setVisibility(View.VISIBLE);
                break;
            case "4":
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.colleague_new).setVisibility(View.VISIBLE);
                break;
            case "5":
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.work_circle_new).setVisibility(View.VISIBLE);
                break;
            case "6":
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.the_browser_opens_new).setVisibility(View.VISIBLE);
                break;
            case "7":
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.weixin_friends_new).setVisibility(View.VISIBLE);
                break;
            case "8":
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.VISIBLE);
                pContentView.findViewById(R.id.weixin_friends_circle_new).setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
    /**
     * With a null context all six menu rows are shown. With a non-empty context each row's
     * visibility comes from the field personal_menu; the parameter only picks the branch. The
     * mapping is refresh=1, copy_url=2, ll_function_2=3, share2friend=4, share2circle=5,
     * open_url_by_wap=6. An empty string leaves every row unchanged.
     */
    private void setShowOrHide2(LinearLayout popup_linear, String context) {
        if (context == null) {
            setIsVisible(popup_linear.findViewById(R.id.ll_function_refresh), true);
            setIsVisible(popup_linear.findViewById(R.id.ll_function_2), true);
            setIsVisible(popup_linear.findViewById(R.id.ll_function_copy_url), true);
            setIsVisible(popup_linear.findViewById(R.id.ll_function_share2friend), true);
            setIsVisible(popup_linear.findViewById(R.id.ll_function_share2circle), true);
            setIsVisible(popup_linear.findViewById(R.id.ll_function_open_url_by_wap), true);
        }

        if (context != null && !context.equals("")) {
            // contains is a substring test on the whole string, so "12" enables both refresh and
            // copy_url. "1,4" enables refresh and share2friend and hides the other four.
            setIsVisible(popup_linear.findViewById(R.id.ll_function_refresh), personal_menu.contains("1"));
            setIsVisible(popup_linear.findViewById(R.id.ll_function_2), personal_menu.contains("3"));
            setIsVisible(popup_linear.findViewById(R.id.ll_function_copy_url), personal_menu.contains("2"));
            setIsVisible(popup_linear.findViewById(R.id.ll_function_share2friend), personal_menu.contains("4"));
            setIsVisible(popup_linear.findViewById(R.id.ll_function_share2circle), personal_menu.contains("5"));
            setIsVisible(popup_linear.findViewById(R.id.ll_function_open_url_by_wap), personal_menu.contains("6"));
        }
    }

    /**
     * Re-reads the display width on every call and sets the item to widthPixels / 4 using integer
     * division. For example, 1081px becomes 270. The height is reset to wrap its content.
     */
    private void setViewWidth(int viewId) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;

        LinearLayout view1 = (LinearLayout) pContentView.findViewById(viewId);
        ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = widthPixels / 4;
        view1.setLayoutParams(layoutParams);
    }


    private void shareToWorkCircle() {
        // Sends the current page URL, shareTitle and a fresh screenshot to host action 49. Both
        // the work_circle_new item and the share_circle_layout item route here.
        webListener.informApp(49, activity, webView.getUrl(), shareTitle, getScreenshot());
    }

    /**
     * 显示分享popu.
     */
    private void show() {
        // Anchors the popup to rl_top11 at the bottom of the window, stretched horizontally.
        mPopuWindow.showAtLocation((View) findViewById(R.id.rl_top11),
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);

        mPopuWindow.setFocusable(true);
        mPopuWindow.setTouchable(true);
        mPopuWindow.setOutsideTouchable(false);

        // Dims the whole activity window to 50% while the popup is up. The dismiss listener below
        // restores full opacity, so any path that dismisses mPopuWindow undoes the dimming.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;

        getWindow().setAttributes(lp);
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Toggle Share PopupWindow.
     */
    private void toggleSharePopupWindow() {
        // The share popup is built on first use and reused afterwards, so its click listeners and
        // dismiss listener are attached only once.
        if (sharePopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.web_share_info_popup, null);

            view.findViewById(R.id.share_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    sharePopupWindow.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The first three share targets each dismiss the popup first, then call host lookups
            // 65, 66 and 67 and toast the result. That result must be a String or the cast throws.
            view.findViewById(R.id.share_weixin1_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    sharePopupWindow.dismiss();
                    webListener.getAppInfoNeedCallBack(65, activity, new WebCallback() {
                        @Override
                        public void willWork(Object result) {
                            showToast((String) result);
                        }
                    });
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            view.findViewById(R.id.share_weixin2_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    sharePopupWindow.dismiss();
                    webListener.getAppInfoNeedCallBack(66, activity, new WebCallback() {
                        @Override
                        public void willWork(Object result) {
                            showToast((String) result);
                        }
                    });
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            view.findViewById(R.id.share_weibo_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    sharePopupWindow.dismiss();
                    webListener.getAppInfoNeedCallBack(67, activity, new WebCallback() {
                        @Override
                        public void willWork(Object result) {
                            showToast((String) result);
                        }
                    });
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The circle share reuses shareToWorkCircle, the same route as work_circle_new in the
            // other popup.
            view.findViewById(R.id.share_circle_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    sharePopupWindow.dismiss();
                    shareToWorkCircle();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The popup is full-width and as tall as its content. Being focusable, it takes key
            // events such as Back while it is showing.
            sharePopupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            sharePopupWindow.setOutsideTouchable(false);
            sharePopupWindow.setFocusable(true);
            // Restores full window opacity however the popup closes: cancel, a share item, or the
            // second tap on the more button.
            sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }

        // Acts as a toggle, so a second press of the more button while the popup is open closes it
        // instead of reopening it.
        if (sharePopupWindow.isShowing()) {
            sharePopupWindow.dismiss();
        } else {
            // The anchor view is looked up once and cached in rootLayout.
            if (rootLayout == null) {
                rootLayout = (LinearLayout) findViewById(R.id.webviewLinearLayout);
            }
            sharePopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the window to 60% here, slightly lighter than the 50% used by show().
            lp.alpha = 0.6f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 设置窗口的透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Applies an alpha to the whole activity window: 1 is fully opaque and 0 is fully
        // transparent.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化PopWindow.
     */
    public void initPopuWindow() {

        // Host flag 59 picks between two layouts for the menu popup. Both must contain every id
        // looked up below, or the casts and setOnClickListener calls fail.
        if (webListener.getAppInfoBoolean(59)) {
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout_ole, null);
        } else {
            popup_linear = (LinearLayout) View.inflate(this, R.layout.web_popuwindow_layout, null);
        }
        popup_linear.setFocusableInTouchMode(true);
        ll_function_1 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_1);
        ll_function_2 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_2);
        // Callers can hide the second menu section per launch through the hideFunction2 extra.
        if (getIntent().getBooleanExtra("hideFunction2",false)){
            ll_function_2.setVisibility(View.GONE);
        }

        ll_function_3 = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3);
        ll_function_3_all = (LinearLayout) popup_linear.findViewById(R.id.ll_function_3_all);

        //------------------------山东项目--------------------------------
        // 第一部分（应用简介）
        pContentView.findViewById(R.id.application_introduction_new)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Sends app_id and app_name, both taken from the launch intent, to host
                        // action 62.
                        webListener.informApp(62,ServiceBrowserActivity.this,app_id,app_name);
                        mPopuWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

        //第三部分
        ll_function_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Passes isAdd as the text "true" or "false", plus bindingNum. These hold the
                // defaults true and "" until get139Info's callback fills them.
                webListener.informApp(63,ServiceBrowserActivity.this,isAdd+"", bindingNum);
                if (popup != null) {
                    popup.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        pContentView.findViewById(R.id.refresh_new).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Reloads the current page, not firstUrl, so navigation done inside the
                        // WebView is kept.
                        webView.reload();
                        mPopuWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        pContentView.findViewById(R.id.copy_link_new).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        copyToClipboard();
                        mPopuWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
        pContentView.findViewById(R.id.colleague_new).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        mPopuWindow.dismiss();
                        // Sends the current URL, shareTitle and a screenshot to host action 48.
                        webListener.informApp(48, activity,webView.getUrl(), shareTitle, getScreenshot());
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });
        pContentView.findViewById(R.id.work_circle_new).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        mPopuWindow.dismiss();
                        shareToWorkCircle();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        pContentView.findViewById(R.id.the_browser_opens_new).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        openUrlByWAP();
                        mPopuWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

        pContentView.findViewById(R.id.weixin_friends_new).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Both WeChat items share the same title and URL. The first argument, 0
                        // here and 1 for the next item, is all that tells them apart.
                        InterfaceService.getListener().weiXinInvitation(0, shareTitle, webView.getUrl());
                        mPopuWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        pContentView.findViewById(R.id.weixin_friends_circle_new).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        InterfaceService.getListener().weiXinInvitation(1, shareTitle, webView.getUrl());
                        mPopuWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

        pContentView.findViewById(R.id.cancel_layout).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        mPopuWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        pContentView.findViewById(R.id.collect_container).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Sends the visible title text and current URL to host action 123. Unlike
                        // the other items, this one leaves the popup open.
                        webListener.informApp(123, ServiceBrowserActivity.this, detail_title.getText().toString(), webView.getUrl());
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });

        if (WebStringUtils.isNingxia(ServiceBrowserActivity.this)) {
            // The collect entry is shown only when WebStringUtils.isNingxia is true; otherwise it
            // is always gone.
            pContentView.findViewById(R.id.collect_view).setVisibility(View.VISIBLE);
        } else {
            pContentView.findViewById(R.id.collect_view).setVisibility(View.GONE);

        }
        // "0", the default set in onCreate, and "-1", which hides ll_more in onCreate, keep the
        // layout's own visibility. Any other value first hides every share item and row, then lets
        // needShow reveal only the listed codes.
        if (!personalize.equals("0") && !personalize.equals("-1")) {
            if (personalize != null) {
                String pers[] = personalize.split(",");

                // 隐藏所有view
                pContentView.findViewById(R.id.application_introduction_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.refresh_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.copy_link_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.colleague_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.work_circle_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.the_browser_opens_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.weixin_friends_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.weixin_friends_circle_new).setVisibility(View.GONE);
                pContentView.findViewById(R.id.ll_top_share).setVisibility(View.GONE);
                pContentView.findViewById(R.id.ll_mid_line).setVisibility(View.GONE);
                pContentView.findViewById(R.id.ll_share_bottom_views).setVisibility(View.GONE);

                // Each comma-separated part is handled on its own, and duplicates just set the
                // same views visible again.
                for (int i = 0; i < pers.length; i++) {
                    needShow(pers[i]);
                }
            }

        }
        //山东项目p_m :菜单项
        if (WebStringUtils.isShandong(ServiceBrowserActivity.this)){
            // A null, empty or "0" personal_menu shows all six menu rows, and "-1" hides the more
            // button. Any other value filters the rows through setShowOrHide2.
            if (personal_menu != null && !personal_menu.equals("")) {
                if (personal_menu .equals("-1") ) {
                    ll_more.setVisibility(View.GONE);
                } else if(personal_menu .equals("0")) {
                    setShowOrHide2(popup_linear , null);
                } else {
                    setShowOrHide2(popup_linear,  personal_menu);
                }
            }else {
                setShowOrHide2(popup_linear , null);
            }
        }

    }

    /**
     * 右上角更多getMethod
     *
     * @param v view
     */
    @Override
    protected void moreGetMethod(View v) {
        // Branches are checked in order. getFunctionKey defers to the base menu; otherwise admins
        // and employees get the share popup, and everyone else goes through the app-specific
        // branches below.
        if (getFunctionKey) {
            super.moreGetMethod(v);
        } else {
            if (isAdminOrEmployee()) {
                toggleSharePopupWindow();
            } else {

                //判断是否时其他应用（1：应用推广）
                int otherIcon = getIntent().getIntExtra("otherIcon",0);
                // For promoted apps (otherIcon 1) when isAnhui is true, the banner_share_* extras
                // go to host action 98. Absent extras are passed on as null.
                if (WebStringUtils.isAnhui(this) && otherIcon == 1) {
                    String titletext_other = getIntent().getStringExtra("banner_share_title");
                    String url_other = getIntent().getStringExtra("banner_share_url");
                    String icon_other = getIntent().getStringExtra("banner_share_icon");
                    String detail_other = getIntent().getStringExtra("banner_share_desc");
                    webListener.informApp(98, webView, ServiceBrowserActivity.this,url_other,titletext_other,detail_other,icon_other);
                } else if (ll_more.getVisibility() == View.VISIBLE && ll_more.getTag() != null
                        && Integer.parseInt(ll_more.getTag()
                        .toString()) == R.drawable.upload) {
                    // Reached when ll_more is visible and its tag parses to the R.drawable.upload
                    // resource id. A non-numeric tag makes parseInt throw NumberFormatException.
                    // It calls host action 64 and then lookup 68, ignoring the lookup's result.
                    webListener.informApp(64);
                    webListener.getAppInfoNeedCallBack(68, activity, new WebCallback() {
                        @Override
                        public void willWork(Object result) {
                        }
                    });
                } else if (app_id == null || getIntent().getBooleanExtra("hideRight", false)) {
                    // With no app_id, or with hideRight set, the base class's web popup is used
                    // instead of the share popup.
                    showOrDismissWebPop(v);
                } else {

                    if (WebStringUtils.isAnhui(this)) {// 是安徽移动的项目（4：在使用应用）
                        View  application_introduction_new = pContentView.findViewById(R.id.application_introduction_new);

                        // This isAnhui test is not chained to the isShandong test below. When only
                        // isAnhui is true, both showOrDismissWebPop and the mPopuWindow toggle in
                        // the else branch run.
                        showOrDismissWebPop(v);

                    }
                    if (WebStringUtils.isShandong(ServiceBrowserActivity.this)) {//是山东项目
                        showOrDismissWebPop(v);
                    } else
                    {
                        try {
                            // Toggles the share popup: open closes it, closed shows it, and null
                            // does nothing. Exceptions are only logged.
                            if (mPopuWindow != null
                                    && mPopuWindow.isShowing()) {
                                mPopuWindow.dismiss();
                            } else if (mPopuWindow != null) {
                                showPopupWindow();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The three ticket buttons behave as a segmented control. The pressed one gets its
        // highlighted background and the other two turn transparent. shareTitle is set to the
        // fixed travel title, and host action 92 receives "train", "car" for the bus button, or
        // "airplane". These buttons are wired only when the ticket extra is true.
        int id = v.getId();
        if (id == R.id.train) {
            setButtonView(train, true);
            setButtonView(bus, false);
            setButtonView(airplane, false);
            shareTitle = "我的出行";
            webListener.informApp(92,webView,ServiceBrowserActivity.this,"train");
        } else if (id == R.id.bus) {
            setButtonView(train, false);
            setButtonView(bus, true);
            setButtonView(airplane, false);
            shareTitle = "我的出行";
            webListener.informApp(92,webView,ServiceBrowserActivity.this,"car");
        } else if (id == R.id.airplane) {
            setButtonView(train, false);
            setButtonView(bus, false);
            setButtonView(airplane, true);
            shareTitle = "我的出行";
            webListener.informApp(92,webView,ServiceBrowserActivity.this,"airplane");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Js get Record.
     */
    class JSGetRecord {
        /**
         * Exposed to page script as recordlistener. It returns the count last stored by
         * setLastReadNum's callback, or "" before any count arrives.
         */
        @JavascriptInterface
        public String getRecord() {
            return countInfo;
        }
    }

    /**
     * Js get Location.
     */
    class JSGetLocation {
        /**
         * Exposed to page script as locationJS. JavaScript bridge methods run off the UI thread,
         * so the host call and WebView access are moved onto it with runOnUiThread.
         */
        @JavascriptInterface
        public void getLocation(String method) {
            methedName = method;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webListener.getAppInfoNeedCallBack(28, activity, new WebCallback() {
                        @Override
                        public void willWork(Object result) {
                            // Lookup 28's result is placed, as text, inside single quotes as the
                            // argument to the page's setLocation function.
                            webView.loadUrl("javascript:setLocation('" + result + "')");
                        }
                    });
                }
            });
        }
    }

    /**
     * runJS.
     *
     * @param js 字符串
     */
    public void runJS(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wraps the snippet in an immediately invoked function, so "a()" becomes
                    // "javascript:(function() { a()})()" and its var declarations stay local. Must
                    // run on the UI thread because it touches the WebView.
                    webView.loadUrl("javascript:(function() { " + js
                            + "})()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置mToggleButton样式.
     *
     * @param mToggleButton 切换Button
     * @param isClick       是否点击
     */
    public void setButtonView(ToggleButton mToggleButton, boolean isClick) {
        // Matches by reference against the three ticket fields. Any other button, or a call made
        // before the fields are assigned, matches no branch and changes nothing. The left, middle
        // and right drawables follow each button's position in the segment.
        if (mToggleButton == train) {
            if (isClick) {
                mToggleButton.setBackground(getResources().getDrawable(R.drawable.left_click));
                mToggleButton.setTextColor(getResources().getColor(R.color.segment_text_color_selector));

            } else {
                mToggleButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                mToggleButton.setTextColor(getResources().getColor(R.color.segment_text_color_select));

            }
        } else if (mToggleButton == bus) {
            if (isClick) {
                mToggleButton.setBackground(getResources().getDrawable(R.drawable.middle));
                mToggleButton.setTextColor(getResources().getColor(R.color.segment_text_color_selector));

            } else {
                mToggleButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                mToggleButton.setTextColor(getResources().getColor(R.color.segment_text_color_select));

            }
        } else if (mToggleButton == airplane) {
            if (isClick) {
                mToggleButton.setBackground(getResources().getDrawable(R.drawable.right_click));
                mToggleButton.setTextColor(getResources().getColor(R.color.segment_text_color_selector));

            } else {
                mToggleButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                mToggleButton.setTextColor(getResources().getColor(R.color.segment_text_color_select));

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base class setup is included in the measured
        // creation time.
        NBSTraceEngine.startTracing(ServiceBrowserActivity.this.
                getClass().getName());
        super.onCreate(savedInstanceState);

        // Both receivers are unregistered in onDestroy. These registrations must stay paired with
        // those calls, or unregisterReceiver throws IllegalArgumentException.
        registerReceiver(serviceReceiver, new IntentFilter(ServiceBrowserActivity.class.getName()));
        registerReceiver(closeNowActivityReceiver, new IntentFilter("com.bramero.shandong.IMMAinActivity"));

        // 加载第一层传递过来的web链接，网址
        String url = getIntent().getStringExtra("url");
        app_id = getIntent()
                .getStringExtra("app_id");
        app_name = getIntent().getStringExtra("app_name");

        // 获取个人定制字符串 （4,8）
        personalize = getIntent()
                .getStringExtra("personalize");
        // An absent or empty personalize extra becomes "0", so later equals checks never see null
        // and the share items keep their default visibility.
        if (personalize == null || personalize.isEmpty()) {
            personalize = "0";
        }

        if (getIntent().getBooleanExtra("no_network", false)) {
            // With no network a bundled placeholder page loads, and the more button is hidden
            // because its actions need a live page.
            webView.loadUrl("file:///android_asset/no_page_h5.html");
            findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
        } else {
            // Host lookup 188 may rewrite the incoming url before it loads. The result is kept in
            // firstUrl.
            firstUrl = webListener.getAppInfoString(188, activity, url);
            webView.loadUrl(firstUrl);
        }

        if (personalize.equals("-1")) {
            findViewById(R.id.ll_more).setVisibility(View.INVISIBLE);
        }

        webListener.informApp(57, activity);

        // Must stay ahead of initPopuWindow, which looks up views inside pContentView.
        initTakePhotoPop();

        //判断是不是票务的
        if(getIntent().getBooleanExtra("ticket",false)){
            // Ticket pages show the transport segment and route its clicks to onClick. Otherwise
            // train, bus and airplane stay null.
            findViewById(R.id.ticket).setVisibility(View.VISIBLE);
            train = (ToggleButton) findViewById(R.id.train);
            train.setOnClickListener(this);
            bus = (ToggleButton) findViewById(R.id.bus);
            bus.setOnClickListener(this);
            airplane = (ToggleButton) findViewById(R.id.airplane);
            airplane.setOnClickListener(this);
        }else {
            findViewById(R.id.ticket).setVisibility(View.GONE);
        }
        //记录分享的标题
        if (getIntent().getBooleanExtra("视听休闲",false)){
            // Two boolean extras keyed by title text preset shareTitle. If both are set, the first
            // one wins.
            shareTitle = "视听休闲";
        }else if (getIntent().getBooleanExtra("新闻速递",false)){
            shareTitle = "新闻速递";
        }
        // Closes the creation trace opened at the start of onCreate.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(serviceReceiver);
        unregisterReceiver(closeNowActivityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStartedMethod() {
        super.onStartedMethod();
        // Each later check overrides the earlier ones. hideRight or isAd hides the button. isAnhui
        // then decides visibility by otherIcon alone. isShandong can re-show it through
        // moreVisible and hide it for the named app. For example, with isAnhui true, hideRight
        // true and otherIcon 1, it ends visible.
        ll_more.setVisibility(View.VISIBLE);
        if (getIntent().getBooleanExtra("hideRight", false)) {
            ll_more.setVisibility(View.INVISIBLE);
        }
        if (getIntent().getBooleanExtra("isAd", false)) {
            ll_more.setVisibility(View.INVISIBLE);
        }
        //用于应用推广类型的
        int otherIcon = getIntent().getIntExtra("otherIcon",0);
        if (WebStringUtils.isAnhui(this)) {
            if (otherIcon ==1){
                ll_more.setVisibility(View.VISIBLE);
            }else {
                ll_more.setVisibility(View.INVISIBLE);
            }
        }

        if (WebStringUtils.isShandong(ServiceBrowserActivity.this)) {
            if (moreVisible) {
                ll_more.setVisibility(View.VISIBLE);
            }
            // The feedback button is hidden here, yet it still gets a listener that forwards
            // app_id and show_right_btn to host action 99 and refreshes the read count.
            ll_myfeedback.setVisibility(View.GONE);

            //-取消分享按钮--我的工分应用时，不显示分享按钮
            String pid = getIntent().getStringExtra("app_name");
            if (!TextUtils.isEmpty(pid)) {
                if ("我的工分".equals(pid)) {
                    ll_more.setVisibility(View.INVISIBLE);
                }
            }

            ll_myfeedback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (show_right_btn != null && show_right_btn.length() > 0) {
                        webListener.informApp(99, webView, ServiceBrowserActivity.this, app_id, show_right_btn);
                        setLastReadNum();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Runs every time onStartedMethod runs, including after reTry. The menu popup is
        // re-inflated and all share-item listeners are set again.
        initPopuWindow();
        ll_more.setOnClickListener(new OnClickListener() {// 更多按钮点击事件
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                moreGetMethod(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        newsID = getIntent().getStringExtra("newsID");
        // Registering the same bridge names again replaces the earlier objects, so repeated starts
        // do not pile up bridges.
        webView.addJavascriptInterface(new JSGetRecord(), "recordlistener");
        webView.addJavascriptInterface(new JSGetLocation(), "locationJS");

        boolean record = getIntent()
                .getBooleanExtra("isFromOther", false);
        // Pages opened from elsewhere (isFromOther) go straight to the read-count lookup and skip
        // app validation.
        if (record) {
            setLastReadNum();
        } else {
            // Lookup 60 returns [page or marker, isMore]. Only when both are present and isMore is
            // non-empty does this branch apply; otherwise the url extra is used.
            List<String> list = webListener.getAppInfoList(60, app_id);
            if (list != null && list.size() >= 2 && !WebStringUtils
                    .isEmpty( list.get(1))) {
                String url = list.get(0);
                String isMore = list.get(1);

                // isMore "0" or "2" lets the page open. Any other value reports to host action 61
                // and closes the activity.
                if ("0".equals(isMore)
                        || "2".equals(isMore)) {
                    // When the entry equals the fixed marker string, the third menu section is
                    // shown and get139Info supplies the page. Otherwise the section is hidden and
                    // the read count is fetched.
                    if (!"PCoxMzllbWFpbCo+".equals(url)) {
                        ll_function_3_all.setVisibility(View.GONE);
                        localHtml();
                        setLastReadNum();
                    } else {
                        ll_function_3_all.setVisibility(View.VISIBLE);
                        localHtml();
                        get139Info();
                    }
                } else {
                    webListener.informApp(61, ServiceBrowserActivity.this,
                            app_id, app_name);
                    finish();
                }
            } else {
                String targetUrl = getIntent().getStringExtra("url");

                // With no url at all the activity closes. The error toast appears in every case
                // except when isAnhui is true and the app_name extra is the named approval app.
                if (WebStringUtils.isEmpty(targetUrl)) {
                    if (!WebStringUtils.isAnhui(this)){
                        showToast("参数错误！");
                    }else if (!"工作审批".equals(getIntent().getStringExtra("app_name"))){
                        showToast("参数错误！");
                    }

                    finish();
                } else if (targetUrl.equals("PCoxMzllbWFpbCo+")) {
                    ll_function_3_all.setVisibility(View.VISIBLE);
                    localHtml();
                    //API 获取139号码
                    get139Info();
                } else {
                    ll_function_3_all.setVisibility(View.GONE);
                    localHtml();
                }
            }
        }
    }

    @Override
    protected void reTry() {
        // Retry replays the whole start path, including the instrumentation hooks and
        // onStartedMethod's validation and popup setup.
        onStart();
    }

    /**
     * setLastReadNum.
     */
    @Override
    protected void setLastReadNum() {
        super.setLastReadNum();
        // Host lookup 70 uses app_id and newsID. The result must be a String; it is shown in
        // read_num_tv and then the count script is injected.
        webListener.getAppInfoNeedCallBack(70, activity, new WebCallback() {
            @Override
            public void willWork(Object result) {
                countInfo = (String) result;
                read_num_tv.setText(countInfo);
                addCountClickListener();
            }
        }, app_id, newsID);
    }

    /**
     * 显示标题.
     */
    @Override
    protected void setOwnedTitle() {
        String titletext = getIntent().getStringExtra("titletext");
        // Only a non-empty titletext extra replaces shareTitle and the shown title; otherwise both
        // keep their current values.
        if(!WebStringUtils.isEmpty(titletext)) {
            shareTitle = titletext;
            detail_title.setText(shareTitle);
        }
    }

    /**
     * show popuWindow.
     */
    public void showPopupWindow() {
        // Only shows the popup when it is not already showing, which avoids stacking another
        // window-dimming pass.
        if (!mPopuWindow.isShowing()) {
            show();
        }
    }

    @Override
    protected void uploadSilently() {
        // Triggers host lookup 69 and ignores its result.
        webListener.getAppInfoNeedCallBack(69, activity, new WebCallback() {
            @Override
            public void willWork(Object result) {
            }
        });
    }

    @Override
    public void webViewLoaded() {
        super.webViewLoaded();
        // Refreshes the read count after every finished page load, so count and script follow
        // in-page navigation.
        setLastReadNum();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    public void onRestart() {
        // Instrumentation begin and end calls bracket super.onRestart so only the base class's
        // work is timed.
        NBSAppInstrumentation.activityRestartBeginIns(ServiceBrowserActivity.this.
                getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }


    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ServiceBrowserActivity.this.
                getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }


    public void onStart() {
        // Reports the start to the app-state monitor before super.onStart. reTry also comes
        // through here.
        NBSApplicationStateMonitor.getInstance().
                activityStarted(ServiceBrowserActivity.this.
                        getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }


    public void onStop() {
        // Reports the stop to the app-state monitor before the base class handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(ServiceBrowserActivity.this
                .getClass().getName());
        super.onStop();
    }


}
