/*
 * Shows an invite-a-friend screen that turns one per-user base link into a QR code, a WeChat chat
 * or Moments message, a Weibo post, an SMS draft and a clipboard copy. onCreate loads the base
 * link into shareUrl, then runs initData, initView and initListener in that order. Each channel
 * appends its own digit and "&vo=0" to shareUrl, so the link must be loaded before any of them
 * run. The WeChat and Weibo SDK handles made in initData are used later by the click handlers. The
 * activity also receives both SDKs' result callbacks and reports them with toasts.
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
import com.bramero.vwechat.ui.common.CommonReq;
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

@NBSInstrumented
public class ShareInfoActivity extends BaseActivity implements IWXAPIEventHandler, IWeiboHandler.Response {
    /**
     * Evaluated once, when the class is initialized, from app_name read through
     * VWeChatApplication, so a later change of that string resource is not reflected here.
     */
    public static final String SHARE_TEXT = "请下载【" + VWeChatApplication.getApplication().getString(R.string.app_name) + "】app，我在【" + VWeChatApplication.getApplication().getString(R.string.app_name) + "】等你！";
    /**
     * Appended after the member's name to form the title of the Weibo card and the WeChat chat
     * message.
     */
    public static final String INVITE_TEXT = "邀请你共同使用" + VWeChatApplication.getApplication().getString(R.string.app_name) + "！";

    private ImageView qrCodeImage; //二维码图片
    private ImageView shareWeixin1; //微信会话分享
    private ImageView shareWeixin2; //微信朋友圈分享
    private ImageView shareWeibo; //微博分享
    private ImageView shareSendMsg; //短信分享
    private ImageView shareCopy; //复制分享链接

    private LinearLayout cancelLayout;
    private LinearLayout moreLayout;
    private TextView titleView;

    /**
     * Created in initData; shareToWeixin dereferences it, so initData must have run before any
     * share button is clicked.
     */
    private IWXAPI wxApi;

    /**
     * Base share link, empty until onCreate fills it from URLConnect; every channel adds its own
     * suffix to it rather than changing it.
     */
    String shareUrl = "";
    /**
     * Assigned at construction and used as the Context for the member lookup, logging, dialogs and
     * the SMS text.
     */
    Context ctx = this;

    /**
     * Created and registered in initData, then used by shareToWeibo to send the request.
     */
    private IWeiboShareAPI weiboApi; //微博分享对象
    /**
     * Builds the Weibo web page card: a fresh GUID as identify, the logged-in member's name plus
     * INVITE_TEXT as title, SHARE_TEXT as description, icon_v as thumbnail and the given link as
     * actionUrl.
     */
    private WebpageObject createWebpageObject(String url) {
        WebpageObject mediaObject = new WebpageObject();
        WeixinService weixinService = new WeixinService();
        String memberName =  weixinService.getWeixinMenberNameByID(
                LoginUtil.getMemberID(ctx), ctx);
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = memberName+INVITE_TEXT;
        mediaObject.description = SHARE_TEXT;

        // shareToWeixin makes the same oleFilter call immediately before decoding the icon_v
        // thumbnail.
        VWeChatApplication.getInstance().oleFilter(ctx);
        mediaObject.setThumbImage(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_v));
        mediaObject.actionUrl = url;
        return mediaObject;
    }
    //微博分享
    private void shareToWeibo(String url) {
        // 初始化微博分享对象
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // 用 WebpageObject 对象来分享网页内容

        weiboMessage.mediaObject = createWebpageObject(url);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds, as a string, serves as this request's transaction
        // identifier.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 分享
        String WB_APP_ID = "YOUR_WEIBO_APP_KEY"; //微博分享ID
		// Bundles the app key, redirect URL and scope list so sendRequest can authorize the user
		// if no usable token is passed.
		AuthInfo authInfo = new AuthInfo(this, WB_APP_ID,
                "http://www.sina.com", "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write");

        /**
         * Oauth2AccessToken accessToken|Oauth2AccessToken类是SDK中<br>
         * 封装了OAuth2.0 的access token，expires in、refresh token，<br>
         * 并提供了他们的管理功能 <br>
         *            用于存放已获取到的Token
         */
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        // Stays empty when no token has been stored, so the SDK is sent an empty token in that
        // case.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        // Sends the card with the stored token. The share result comes back through onResponse,
        // while this listener only handles authorization.
        weiboApi.sendRequest(this,request,authInfo,token,new WeiboAuthListener() {

            // Authorization errors produce no message.
            @Override
            public void onWeiboException(WeiboException exception) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Stores the token the SDK returns so the next shareToWeibo call reads it back and
                // passes it to sendRequest.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                showToast("onAuthorizeComplete token = " + newToken.getToken());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    //微信分享
    private void shareToWeixin(int type, String url) {
        // When WeChat is not installed, only a toast is shown and nothing is sent.
        if(wxApi.isWXAppInstalled()){
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            WeixinService weixinService = new WeixinService();
            String memberName =  weixinService.getWeixinMenberNameByID(
                    LoginUtil.getMemberID(ctx), ctx);
            // Type 1 (Moments) uses SHARE_TEXT as both title and description; any other type uses
            // member name plus INVITE_TEXT as title.
            if(type == 1){
                msg.title = SHARE_TEXT;
                msg.description = SHARE_TEXT;
            }else{
                msg.title = memberName+INVITE_TEXT;
                msg.description = SHARE_TEXT;
            }

            VWeChatApplication.getInstance().oleFilter(ctx);
            msg.setThumbImage(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_v));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, identifies this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Type 0 targets a chat session and any other value targets Moments, matching the 0
            // and 1 the two WeChat buttons pass.
            req.scene = type==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
            // WeChat reports the outcome through onResp.
            wxApi.sendReq(req);
        }else{
            showToast("请安装微信客户端！");
        }
    }

    /**
     * @Title: initData
     * @Description: 微信初始化数据
     */
    private void initData() {
        // The same WX_APP_ID resource is used to create the handle and to register it.
        wxApi = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
        // Passes the launching intent to the SDK so a WeChat response carried in it reaches onReq
        // or onResp.
        wxApi.handleIntent(getIntent(), this);
        wxApi.registerApp(getResources().getString(R.string.WX_APP_ID));//将应用ID事先注册到微信终端
        //生成二维码
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Encodes shareUrl plus "6&vo=0" as a 500 by 500 pixel QR code with icon_v
                // embedded. The work runs on a worker thread, and the bitmap is posted back
                // through runOnUiThread because views may only be changed on the UI thread.
                final Bitmap qrBitmap =
                        EncodingUtils.createQRCode(shareUrl + "6&vo=0", 500, 500,
                                NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_v));
                if (qrBitmap != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            qrCodeImage.setImageBitmap(qrBitmap);
                        }});
                } else {
                    showToast("二维码生成失败！");
                }
            }
        }).start();
        // Uses the same app key that shareToWeibo later passes to AuthInfo.
        String WB_APP_ID = "YOUR_WEIBO_APP_KEY"; //微博分享ID
        weiboApi = WeiboShareSDK.createWeiboAPI(this, WB_APP_ID);
        weiboApi.registerApp();
    }

    /**
     * @Title: initListener
     * @Description: 页面监听事件
     */
    private void initListener() {
        /************************************ 标题栏返回事件监听*******************************************/
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click handler wraps its body between NBS onClickEventEnter and
                // onClickEventExit.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /************************************ 微信会话分享事件监听*******************************************/
        shareWeixin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Chat share: type 0 with suffix 1; Moments, Weibo, SMS, copy and QR use suffixes
                // 2, 3, 4, 5 and 6.
                shareToWeixin(0,shareUrl + "1&vo=0");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /************************************ 微信朋友圈分享事件监听*******************************************/
        shareWeixin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Type 1 selects the Moments scene and the SHARE_TEXT title in shareToWeixin.
                shareToWeixin(1,shareUrl + "2&vo=0");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /************************************ 微博分享事件监听*******************************************/
        shareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                shareToWeibo(shareUrl + "3&vo=0");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /************************************ 短信分享事件监听*******************************************/
        shareSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Asks for confirmation before the SMS draft opens because the message warns it is
                // billed as two texts. setCancelable(false) means the user must pick "是" or "否" to
                // close it.
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
                builder.setTitle("温馨提示");
                builder.setMessage("本邀请短信按两条短信资费收取，请您确认是否发送？")
                        .setCancelable(false)
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The member name is looked up when the user confirms. For
                                        // example, name N gives "您的好友【N】邀请您下载" + app name + "，分享链接
                                        // " + shareUrl + "4&vo=0".
                                        WeixinService weixinService = new WeixinService();
                                        String memberName =  weixinService.getWeixinMenberNameByID(
                                                LoginUtil.getMemberID(ctx), ctx);
                                        // 发送短信的执行操作
                                        sendSms("您的好友【"+memberName+"】邀请您下载"+VWeChatApplication.getApplication().getString(R.string.app_name)+"，分享链接 "+shareUrl + "4&vo=0");
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining only closes the dialog and sends nothing.
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /************************************ 复制链接事件监听*******************************************/
        shareCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                copyToClipboard(shareUrl + "5&vo=0");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * @Title: initView
     * @Description: 页面控件初始化
     */
    private void initView() {
        // Views are looked up after initData has already started the QR thread; the thread reaches
        // qrCodeImage only inside its runOnUiThread callback.
        qrCodeImage = (ImageView)findViewById(R.id.share_qr_code);

        shareWeixin1 = (ImageView)findViewById(R.id.share_weixin1);
        shareWeixin2 = (ImageView)findViewById(R.id.share_weixin2);
        shareWeibo = (ImageView)findViewById(R.id.share_weibo);
        shareSendMsg = (ImageView)findViewById(R.id.share_sendmsg);
        shareCopy = (ImageView)findViewById(R.id.share_copy);

        cancelLayout = (LinearLayout)findViewById(R.id.ll_cancel);
        moreLayout = (LinearLayout)findViewById(R.id.ll_more);
        // The shared title bar's "more" area is hidden, and its title is set to "邀请好友".
        moreLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText("邀请好友");

    }


    /**
     * 复制内容到剪切板
     */
    void copyToClipboard(String text) {
        // 复制文本到剪贴板
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the link on the clipboard as plain text through the android.content
        // ClipboardManager, then confirms with a toast.
        cmb.setText(text);
        showToast("复制成功");
    }

    /**
     * 打开短信界面发短信
     * @param text
     */
    public void sendSms(String text) {
        // ACTION_VIEW with the SMS MIME type and an sms_body extra opens a messaging app with the
        // draft filled in, and the user still sends it there.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", text);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns after all setup.
        NBSTraceEngine.startTracing(ShareInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_info_activity);

        // Must precede initData, whose QR thread reads shareUrl.
        shareUrl = URLConnect.getShareUrl(this);
        CommonReq.getInstance(ctx).reqLogIntf("11");
        initData();
        initView();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only defers to the superclass, so key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only success, user cancel and auth denied get a toast; any other WeChat code produces no
        // message.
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
        }

    }

    /**
     * 接收微博客户端请求的数据。
     * 当微博客户端唤起当前应用并进行分享时，该方法被调用。
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only OK, cancel and fail get a toast; any other Weibo code is silent.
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
        // This and the following lifecycle overrides only wrap the superclass call with NBS start
        // and end markers.
        NBSAppInstrumentation.activityRestartBeginIns(ShareInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShareInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ShareInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop to NBS before calling super.onStop, with no end marker afterwards.
        NBSApplicationStateMonitor.getInstance().activityStopped(ShareInfoActivity.class.getName());
        super.onStop();
    }
}
