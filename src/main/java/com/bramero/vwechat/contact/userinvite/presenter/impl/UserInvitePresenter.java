/*
 * Runs the invite-contacts screen: the constructor picks a member list by the launching intent's
 * "type" extra, shows it to the view 20 at a time through loadNextPage, and hides the change-page
 * control when one page holds everything. inviteContacts opens a dialog only when the view reports
 * selected numbers, and its callbacks copy a share link, send an SMS after a fee confirmation, or
 * share a web page to a WeChat chat or to Moments. Each channel asks URLConnect for a share URL
 * with its own code ("5" copy, "4" SMS, "2" chat, "1" Moments) plus inviteType, and WeChat replies
 * are turned into toasts by wxApiEventHandler.
 */
package com.bramero.vwechat.contact.userinvite.presenter.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.library_tbs.view.MyBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.userinvite.presenter.IuserInvitePresenter;
import com.bramero.vwechat.contact.userinvite.view.IuserInviteView;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.util.URLConnect;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class UserInvitePresenter implements IuserInvitePresenter {
    private Activity activity;
    private IuserInviteView view;
    /**
     * Index of the page the next loadNextPage call shows; it wraps to 0 after the last page.
     */
    private int pageIndex = 0;
    /**
     * Kept as a float so a partial last page counts: 45 members give 2.25, and 40 give exactly
     * 2.0.
     */
    private float pageCount = 0;
    private String inviteType;
    /**
     * These static strings are built when the class is first loaded; inviteTitle is rebuilt in
     * each constructor so it carries the name current in LoginUtil at that moment.
     */
    private static String inviteTitle = LoginUtil.getLNName() + "邀请你共同使用"
            + VWeChatApplication.getApplication().getString(R.string.app_name)
            + "！";
    private static String inviteDescription = "现在还可以参加“"
            + VWeChatApplication.getApplication().getString(R.string.app_name)
            + "邀请有礼，工分任你领”活动！我在["
            + VWeChatApplication.getApplication().getString(R.string.app_name)
            + "]等你！";
    private static String tipTitle = "温馨提示";
    private static String smsTipMessage = "本邀请短信按两条短信资费收取，请您确认是否发送？";
    /**
     * Full list for the current invite type; the constructor replaces this initial empty list.
     */
    private ArrayList<WeixinInfo> memberList = new ArrayList<WeixinInfo>();
    /**
     * Scratch copy that the sub-list passed to showUsers is backed by, so each loadNextPage call
     * clears and refills what the previous page view saw.
     */
    private ArrayList<WeixinInfo> pageMemberList = new ArrayList<WeixinInfo>();
    /**
     * Callbacks for the four actions of the activate dialog opened by inviteContacts; the SMS
     * action goes through a yes/no confirmation first because of the fee notice.
     */
    private GetMemberGoActivateUtil.DialogOnclick dialogOnClick = new GetMemberGoActivateUtil.DialogOnclick() {
        @Override
        public void onCopyLink() {
            copyShareUrl();
        }

        @Override
        public void onShareWeixin() {
            shareToWeChat(0);
        }

        @Override
        public void onSendMessage() {
            MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(activity);
            dialog.setTitle(tipTitle);
            dialog.setMessage(smsTipMessage)
                    .setCancelable(false)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            sendInviteSms();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = dialog.create();
            alert.show();
        }

        @Override
        public void onShareMoments() {
            shareToWeChat(1);
        }
    };

    public UserInvitePresenter(Activity activity, IuserInviteView view) {
        this.activity = activity;
        this.view = view;
        inviteTitle = LoginUtil.getLNName() + "邀请你共同使用"
                + VWeChatApplication.getApplication().getString(R.string.app_name)
                + "！";
        inviteType = activity.getIntent().getStringExtra("type");
        // Type "2" takes the invite list of the member's top corp id; any other value reuses the
        // shared list held in GetMemberGoActivateUtil.infos.
        if (inviteType.equals("2")) {
            memberList = (ArrayList<WeixinInfo>) GetMemberGoActivateUtil.getInstant().getInviteMemberList(GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()));
        } else {
            memberList = (ArrayList<WeixinInfo>) GetMemberGoActivateUtil.infos;
        }
        // Computed before loadNextPage runs, because loadNextPage uses it to decide when pageIndex
        // wraps.
        pageCount = memberList.size() / 20f;
        loadNextPage();
        // Up to 20 members fit on one page, so the change-page control is shown only when there is
        // more than one page.
        if (memberList.size() <= 20) {
            view.setChangeMoreVisible(false);
        } else {
            view.setChangeMoreVisible(true);
        }
    }

    private void copyShareUrl() {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the share link built with code "5" and the current invite type.
        cmb.setText(URLConnect.getNewShareUrl("5", inviteType));
        view.showToast("复制成功");
    }

    private void sendInviteSms() {
        // Title, description and a code "4" share link go into one SMS body, addressed to every
        // number the view reports as selected.
        sendSms(inviteTitle + "\r\n" + inviteDescription + "分享链接" + URLConnect.getNewShareUrl("4", inviteType), view.getSelectedUsers());
    }

    @Override
    public void openShareActivity() {
        Intent intent = new Intent(activity, MyBrowserActivity.class);
        intent.putExtra("app_name", "分享活动");
        intent.putExtra("otherIcon", R.drawable.share);
        intent.putExtra("isOpen", false);
        // Opens the activity page in the in-app browser with type fixed to 0, whatever inviteType
        // is.
        intent.putExtra("url", URLConnect.getCJUrl() + "&type=" + "0");
        activity.startActivity(intent);
    }

    @Override
    public void inviteContacts() {
        // The dialog is shown only after at least one person is selected, so the SMS path never
        // gets an empty recipient list from here.
        if (view.getSelectedUsers().size() > 0) {
            GetMemberGoActivateUtil.getInstant().showActivateDialog(activity, dialogOnClick);
        } else {
            view.showToast("请选择被邀请人");
        }
    }

    @Override
    public void loadNextPage() {
        pageMemberList.clear();
        pageMemberList.addAll(memberList);
        // Shows the slice [pageIndex*20, min((pageIndex+1)*20, size)); with 45 members the pages
        // are 0–20, 20–40 and 40–45, and then pageIndex becomes 3, which is at least 2.25, so it
        // wraps to 0.
        int startIndex = pageIndex * 20;
        int endIndex = (pageIndex + 1) * 20;
        if (memberList.size() <= endIndex) {
            endIndex = memberList.size();
        }
        view.showUsers(pageMemberList.subList(startIndex, endIndex));
        pageIndex++;
        // Comparing against the float count prevents an empty trailing page: with 40 members
        // pageIndex reaches 2, and 2 >= 2.0 wraps it. With no members the slice is 0–0 and the
        // index wraps at once.
        if (pageIndex >= pageCount) {
            pageIndex = 0;
        }
    }

    /**
     * flag 0 sends to a WeChat chat (session) with URL code "2"; flag 1 posts to Moments
     * (timeline) with URL code "1". Title and description are the same for both.
     */
    private void shareToWeChat(int flag) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WX_APP_ID), false);
        // Passes the activity's intent to the WeChat API so any response it carries reaches
        // wxApiEventHandler.
        api.handleIntent(activity.getIntent(), wxApiEventHandler);
        api.registerApp(activity.getResources().getString(R.string.WX_APP_ID));
        // Nothing is built or sent unless the WeChat app is installed; otherwise the user only
        // gets a toast.
        if (api.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            Bitmap thumb = NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.icon_v);
            if (flag == 1) {
                webpage.webpageUrl = URLConnect.getNewShareUrl("1", inviteType);
                msg.title = inviteTitle;
                msg.description = inviteDescription;
            } else {
                webpage.webpageUrl = URLConnect.getNewShareUrl("2", inviteType);
                msg.title = inviteTitle;
                msg.description = inviteDescription;
            }
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id that labels this
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            view.showToast("请安装微信客户端！");
        }
    }

    IWXAPIEventHandler wxApiEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onResp(BaseResp resp) {
            // Only denied, cancelled and successful results produce a toast; any other error code
            // is ignored.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    view.showToast("邀请被拒绝");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    view.showToast("邀请失败");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    view.showToast("邀请成功");
                    break;
            }
        }

        @Override
        public void onReq(BaseReq req) {
        }
    };

    private void sendSms(String smsBody, List<String> userList) {
        // Numbers are joined with ';' and keep a trailing separator, so ["a","b"] gives
        // "smsto:a;b;".
        String recipients = "";
        Uri uri;
        for (String num : userList) {
            recipients += num + ";";
        }
        uri = Uri.parse("smsto:" + recipients);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smsBody);
        // Any failure to start the SMS activity, for example when no app handles ACTION_SENDTO, is
        // only printed, and the user sees no message.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
