/*
 * Builds an invite-sharing screen that shows a QR code for a share link and lets the user send
 * that link to WeChat chats or moments, Weibo, SMS or the clipboard. onCreate loads the base link
 * from URLConnect into shareUrl. initData then creates the WeChat and Weibo API objects and starts
 * a background thread that draws the QR code, and initView and initListener bind the buttons. Each
 * channel appends its own one-digit suffix to shareUrl before sending. Results from the two SDKs
 * come back through onResp and onResponse, which at most show a toast.
 */
package com.bramero.vwechat.ui.setting;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 二维码分享界面
 */
@NBSInstrumented
public class TwoDimensionActivity extends BaseActivity implements IWXAPIEventHandler, IWeiboHandler.Response{
    /**
     * Computed once, when the class is initialized, from the application's app_name string, so the
     * application object must already exist by then. Every share channel uses these two strings.
     */
    public static final String inviteTitle = VWeChatApplication.getApplication().getString(R.string.app_name) +"邀请有礼";
    public static final String inviteDescription = VWeChatApplication.getApplication().getString(R.string.app_name) +"邀请有礼，流量红包任你领。您的好友正在参加"+ VWeChatApplication.getApplication().getString(R.string.app_name) 
            +"邀请有礼活动 ，邀您一起注册"+ VWeChatApplication.getApplication().getString(R.string.app_name) +"！";
    /**
     * Base share link, empty until onCreate assigns it. Every channel reads it with a suffix
     * added, so it must be set before initData starts the QR thread.
     */
    String shareUrl = "";
    /**
     * Lets the anonymous listeners and the QR thread reach the activity, where a bare this would
     * mean the inner object.
     */
    Context ctx = this;
    private LinearLayout cancelLayout;
    private LinearLayout moreLayout;
    private ImageView qrCodeImage;
    private ImageView weixinFriendView;
    private ImageView weixinMomentsView;
    private ImageView weiboShareView;
    private ImageView smsShareView;
    private ImageView copyLinkView;
    private TextView titleView;
    /**
     * Both APIs are created in initData, before initListener attaches the click handlers that use
     * them, so a click cannot reach a null API object.
     */
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;

    /**
     * 微博分享对象
     * @param pageUrl 分享的URL
     * @return 网页分享对象
     */
    private WebpageObject buildWebpageObject(String pageUrl) {
        // A fresh GUID on each call gives every page object its own identify value, and the
        // thumbnail is decoded from icon_share on every call.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = inviteTitle;
        mediaObject.description = inviteDescription;

        // 设置 Bitmap
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_share);
        mediaObject.setThumbImage(bitmap);

        // 设置 Webpage 消息的 action
        mediaObject.actionUrl = pageUrl;
        return mediaObject;
    }

    /**
     * 分享到微博
     * 
     * @param pageUrl 分享的URL
     */
    private void shareToWeibo(String pageUrl) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = buildWebpageObject(pageUrl);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds tags the request so that responses can be matched to
        // it; two requests in the same millisecond would share a tag.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 授权
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // A stored token is passed when one is read; otherwise the empty string goes to the SDK,
        // leaving authorization to it.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        weiboApi.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException exception) {
            }

            // On successful authorization the new token is parsed from the returned bundle and
            // written back, so the next share can reuse it. Exceptions and cancels are ignored.
            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                showToast("onAuthorizeComplete token = " + newToken.getToken());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 分享到微信
     * 
     * @param flag 0：微信对话框；1：朋友圈
     * @param pageUrl 分享的URL
     */
    private void shareToWeixin(int flag, String pageUrl) {
        // When the WeChat app is not installed, nothing is sent and only a toast appears.
        if (wxApi.isWXAppInstalled()) {
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = pageUrl;
            WXMediaMessage msg = new WXMediaMessage(webObj);
            // Timeline posts use the long description as the title too, while a chat share uses
            // inviteTitle. For example, flag 1 makes the title equal to the description.
            if (flag == 1) {
                msg.title = inviteDescription;
                msg.description = inviteDescription;
            } else {
                msg.title = inviteTitle;
                msg.description = inviteDescription;
            }
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_share);
            msg.setThumbImage(bitmap);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Only flag 0 selects a chat session, and any other value posts to the timeline. The
            // title branch above treats only 1 specially, so flag 2 would post to the timeline
            // with the short title.
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            // 调用api接口发送数据到微信
            wxApi.sendReq(req);
        } else {
            // 提示用户没有安装微信
            showToast("请安装微信客户端！");
        }
    }

    private void initData() {
        // 微信分享
        wxApi = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
        // handleIntent passes any WeChat response carried by the launching intent to this
        // activity's onReq or onResp, and registerApp then registers the same app id from
        // resources.
        wxApi.handleIntent(getIntent(), this);
        wxApi.registerApp(getResources().getString(R.string.WX_APP_ID));

        // QR generation runs off the UI thread, and the bitmap is handed back with runOnUiThread.
        // onCreate itself runs on the UI thread, so the posted setImageBitmap cannot run before
        // onCreate finishes. By then initView has set qrCodeImage, even though it is called after
        // initData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 生成二维码
                String url = shareUrl + "6";
                // oleFilter(ctx) picks the centre icon: icon_v when it returns true, icon_share
                // otherwise. The code is 500 by 500 pixels and encodes shareUrl plus "6".
                int iconId = (VWeChatApplication.getInstance().oleFilter(ctx) ? R.drawable.icon_v : R.drawable.icon_share);
                Bitmap icon = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), iconId);
                final Bitmap bitmap = EncodingUtils.createQRCode(url, 500, 500, icon);

                if (bitmap != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            qrCodeImage.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    // A null bitmap from EncodingUtils means encoding failed, and the user only
                    // gets a toast.
                    showToast("二维码生成失败！");
                }
            }
        }).start();

        // 微博分享
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();
    }

    private void initListener() {
        // 取消
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click handler wraps its real action between instrumentation enter and exit
                // calls.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 微信好友
        weixinFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The suffixes are "1" for chat, "2" for moments, "3" for Weibo, "4" for SMS and
                // "5" for the copied link, while the QR code uses "6".
                shareToWeixin(0, shareUrl + "1");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 微信朋友圈
        weixinMomentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                shareToWeixin(1, shareUrl + "2");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 微博
        weiboShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                shareToWeibo(shareUrl + "3");
                NBSActionInstrumentation.onClickEventExit();
            }

        });
        // 发送短信
        smsShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
            	//发邀请短信额外需要弹出对话框确认
            	MyAlertDialog.Builder  mBuilder = new MyAlertDialog.Builder(ctx);
                mBuilder.setTitle("温馨提示");
                mBuilder.setMessage("本邀请短信按两条短信资费收取，请您确认是否发送？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // The sender's nickname is looked up from the logged-in member ID and put
                        // into the SMS body, which ends with shareUrl plus "4".
                        WeixinService wxService = new WeixinService();
                        String cardNo = LoginUtil.getMemberID(ctx);
                        String fromNick = wxService.getWeixinMenberNameByID(cardNo, ctx);
                        sendShareSms("您的好友【"+ fromNick +"】正在参加"+ VWeChatApplication.getApplication().getString(R.string.app_name) +"邀请有礼活动，邀您一起注册"+ VWeChatApplication.getApplication().getString(R.string.app_name) +"，分享链接 " + shareUrl + "4" );
                        dialog.dismiss();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = mBuilder.create();
                alertDialog.show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 复制链接
        copyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                copyToClipboard(shareUrl + "5");
                NBSActionInstrumentation.onClickEventExit();
            }

        });
    }

    /**
     * 获取视图
     */
    private void initView() {
        qrCodeImage = (ImageView) findViewById(R.id.share_qr_code);
        weixinFriendView = (ImageView) findViewById(R.id.share_weixin1);
        weixinMomentsView = (ImageView) findViewById(R.id.share_weixin2);
        weiboShareView = (ImageView) findViewById(R.id.share_weibo);
        smsShareView = (ImageView) findViewById(R.id.share_sendmsg);
        copyLinkView = (ImageView) findViewById(R.id.share_copy);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        // This screen hides the "more" area and sets a fixed title of 邀请好友 ("invite friends").
        moreLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText("邀请好友");
    }

    /**
     * 复制到剪贴板
     * @param content 复制的内容 
     */
    @SuppressWarnings("deprecation")
    void copyToClipboard(String content) {
        // Uses the older android.content.ClipboardManager.setText, hence the deprecation
        // suppression. The call replaces the current clip with plain text.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
        showToast("复制成功");
    }

    /**
     * 发送短信
     * 
     * @param smsBodyInfo 短信内容
     */

    public void sendShareSms(String smsBodyInfo) {
    	
    	// Opens an SMS composer with the body prefilled through the sms_body extra and no
    	// recipient, so the user chooses who gets it and sends it by hand.
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.putExtra("sms_body", smsBodyInfo); 
    	intent.setType("vnd.android-dir/mms-sms");
    	startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate. shareUrl is read before initData because the QR
        // thread and all listeners append to it.
        NBSTraceEngine.startTracing(TwoDimensionActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_info_activity);
        shareUrl = URLConnect.getShareUrl(this);
        
        initData();
        initView();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the superclass, so no key is intercepted.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only success, user cancel and auth-denied show a toast, and other WeChat error codes
        // pass silently.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            showToast("分享成功");
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            showToast("取消分享");
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            showToast("分享被拒绝");
            break;
        default:
            break;
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {// 微博客户端
        // Results from the Weibo client: OK, cancel and fail each show a toast, and other codes
        // show nothing.
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            showToast("分享成功");
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            showToast("取消分享");
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            showToast("分享失败");
            break;
        }
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with instrumentation calls keyed by this
        // class name. onStop only reports the stop before calling super.
        NBSAppInstrumentation.activityRestartBeginIns(TwoDimensionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TwoDimensionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TwoDimensionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TwoDimensionActivity.class.getName());
        super.onStop();
    }

}
