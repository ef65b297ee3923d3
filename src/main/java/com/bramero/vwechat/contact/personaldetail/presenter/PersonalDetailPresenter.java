/*
 * Presenter for a contact's detail screen that turns the member record loaded by
 * PersonalDetailModel into view state and carries out the screen's actions. The constructor loads
 * the member, derives a visibility rule, filters the filled fields in place, builds the department
 * path and pushes everything to IPersonalDetailView. The shared fields info, reserveFields,
 * deptPath and deptName are set once there and reused by every SMS, mail, clipboard and WeChat
 * share method. For voice calls, VoipReadyWaiter polls VoipUseUtil in the background and posts
 * message 1 or 2 to handler, which starts the call or shows a login-failure toast.
 */
package com.bramero.vwechat.contact.personaldetail.presenter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.icon.view.GroupBigheadImgActivity;
import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.contact.personaldetail.model.IPersonalDetailModel;
import com.bramero.vwechat.contact.personaldetail.model.PersonalDetailModel;
import com.bramero.vwechat.contact.personaldetail.view.IPersonalDetailView;
import com.bramero.vwechat.mail.MailEditActivity;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.rennodor.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PersonalDetailPresenter implements IPersonalDetailPresenter {

    private IPersonalDetailView view;

    private IPersonalDetailModel model;
    private WeixinInfo info;
    /**
     * Visibility rule from LoginUtil.getRuleInfo. In this class 0 shows the delete action, 1 hides
     * the mobile field, 2 hides all fields and 3 closes the screen, but 1 to 3 only apply when
     * qrFlag is false and the contact is not the logged-in user.
     */
    int ruleType = 0;
    /**
     * Filled fields from the model, filtered in place by filterReserveFields; the same list feeds
     * the view and every share text, and an empty list turns on the share button and, for another
     * corp, the edit hint.
     */
    List<ReserveFieldforPerson> reserveFields = new ArrayList<>();
    List<BaseContactBean> superDepts = new ArrayList<>();
    /**
     * Built by loadDeptPath from superDepts in reverse order, so a list [Sales, Region, Head]
     * becomes "Head/Region/Sales"; entry 0 also becomes deptName.
     */
    String deptPath = "";
    private IWXAPI wxApi;
    private Activity activity;
    String deptName = "";
    /**
     * Read from the launching intent; true skips rule filtering and picks the detail text instead
     * of the share text for WeChat.
     */
    boolean qrFlag = false;
    /**
     * Dismissed by VoipReadyWaiter once polling ends, if it is showing.
     */
    LoadingDialog loadingDialog;
    /**
     * Handler() binds to the looper of the thread that builds the presenter; every message carries
     * a Context in msg.obj.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 1:
                    ArrayList<String> membersNumParam = new ArrayList<>();
                    ArrayList<String> membersInfoParam = new ArrayList<>();
                    membersNumParam.clear();
                    membersNumParam.add(info.getTelNum());
                    membersInfoParam.clear();
                    // Head-image entry in the form name#tel#id##, e.g. "A#100#7##" for name A,
                    // number 100 and id 7.
                    membersInfoParam.add(info.getMemberName() + "#" + info.getTelNum() + "#" + info.getId() + "##");
                    // Checked again here, so a message posted just before readiness is lost starts
                    // no call.
                    if (VoipUseUtil.isReady()) {
                        VoipUseUtil.startVoip((Context) msg.obj, VoipSelectActivity.class, LoginUtil.getLN((Context) msg.obj),
                                info.getMemberName() + "#" + info.getTelNum() + ",", membersNumParam);
                        CallMeetingUtil.getInstance().updateHeadImages(membersInfoParam);
                    }
                    break;
                case 2:
                    Toast.makeText((Context) msg.obj, "电话会议登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    break;
                case 4:
                    Toast.makeText((Context) msg.obj, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    WeixinService weixinService = new WeixinService();


    /**
     * Order matters: info must exist before the rule is derived, and fields are filtered before
     * any view refresh so hidden ones never appear. A missing member finishes the activity and
     * returns early, leaving every later field at its default.
     */
    public PersonalDetailPresenter(Activity activity, IPersonalDetailView view) {
        this.activity = activity;
        this.view = view;
        model = new PersonalDetailModel(activity);
        Intent intent = activity.getIntent();
        qrFlag = intent.getBooleanExtra("qrFlag", false);
        info = model.getMemberInfo();
        if (info == null) {
            Toast.makeText(activity, "该用户已注销", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        reserveFields = model.collectFilledFields();
        ruleType = LoginUtil.getRuleInfo(info.getCorpId(), info.getRoleAuth(), info.getVisitAuth(), info);
        filterReserveFields(ruleType);
        updateViewState();
        loadDeptPath();
        refreshReserveView();
        // Must be set here, before sendInviteSms can append to it.
        shareUrl = URLConnect.getShareUrl(activity);
        showAddHint();
    }

    /**
     * The add-to-common button counts as done when the contact is in another corp, is the user, or
     * is already saved in the common list. Favorite state uses the same corp and self tests plus
     * an empty or "0" activation, and the menu is enabled only for an activation other than empty
     * or "0".
     */
    private void updateViewState() {
        if (!LoginUtil.getCorpID().equals(info.getCorpId()) ||
                (info.getTelNum().equals(LoginUtil.getLN(activity))) ||
                VWeChatApplication.getInstance().getSpUtil().isSavedToCommon(info.getId())) {
            view.onFriendAdded(true);
        } else {
            view.onFriendAdded(false);
        }
        if (ruleType == 0) {
            view.setDeleteVisible(true);
        } else {
            view.setDeleteVisible(false);
        }
        if (!LoginUtil.getCorpID().equals(info.getCorpId()) ||
                (info.getTelNum().equals(LoginUtil.getLN(activity))) ||
                StringUtils.isEmpty(info.getActivation()) || "0".equals(info.getActivation())) {
            view.setFavoriteState(true);
        } else {
            view.setFavoriteState(false);
        }

        if (LoginUtil.getCorpID().equals(info.getCorpId())) {
            view.setAddButtonVisible(true);
        } else {
            view.setAddButtonVisible(false);
        }

        if (!StringUtils.isEmpty(info.getActivation()) && !"0".equals(info.getActivation())) {
            view.setMenuState(true, ruleType);
        } else {
            view.setMenuState(false, ruleType);
        }
    }

    /**
     * The edit hint shows only for a contact from another corp with no filled fields left after
     * filtering.
     */
    private void showAddHint() {
        if (!LoginUtil.getCorpID().equals(info.getCorpId()) && reserveFields.size() == 0) {
            view.setEditEnabled(true);
        }
    }

    public WeixinInfo getWeixinInfo() {
        return info;
    }

    /**
     * CLEAR_TOP brings an existing chat screen forward instead of stacking a new one; taskPhone is
     * given the member id, not the phone number.
     */
    private void openMsgDetail() {
        Intent i = new Intent(activity, MsgDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("taskId", IMUtil.getTaskId(info.getId()));
        i.putExtra("taskName", info.getMemberName());
        i.putExtra("taskPhone", info.getId());
        i.putExtra("type", "1");
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    String shareUrl;

    /**
     * Text is the sender's name, looked up by the logged-in member id, followed by the invite with
     * "4&vo=0" appended to shareUrl; the SMS is addressed to the contact.
     */
    public void sendInviteSms() {
        String app = VWeChatApplication.getApplication().getString(R.string.app_name);
        String inviteTxt = "正在参加" + app + "邀请有礼活动，邀您一起注册" + app + "，分享链接 " + shareUrl + "4&vo=0";
        sendSms("您的好友【" + weixinService.getWeixinMenberNameByID(LoginUtil.getMemberID(activity), activity) + "】" + inviteTxt, true);

    }

    /**
     * The share button is only ever turned on here, never off, so it stays visible once shown.
     */
    public void refreshReserveView() {
        view.showReserveFields(reserveFields, info);
        if (reserveFields.size() == 0) {
            view.setShareVisible(true);
        }
    }

    /**
     * superDepts is replaced by the service result, so the clear only empties the previous list.
     * The loop stops before index 0 so the path ends with entry 0 and has no trailing slash; with
     * one entry only that name is used.
     */
    public void loadDeptPath() {
        view.showDetail(info);
        view.showCard(info);
        superDepts.clear();
        superDepts = weixinService.getAllSuperDeptbyMemberID(info.getId());
        for (int i = superDepts.size() - 1; i > 0; i--) {
            deptPath += superDepts.get(i).getName() + "/";
        }
        deptPath += superDepts.get(0).getName();
        deptName = superDepts.get(0).getName();
        view.setJobTitles(superDepts);
        view.showPersonInfo(info);
    }

    /**
     * Success means response_code "0000"; the id is then saved to the local common list so
     * updateViewState later treats the contact as added. A missing code counts as failure, and a
     * body that fails to parse shows the server-error toast.
     */
    private IRequestListener saveNumListener = new IRequestListener() {
        @Override
        public void onSuccess(Object obj) {
            view.showProgress(false);
            String responseStr = (String) obj;
            try {
                JSONObject responseJson = JSON
                        .parseObject(responseStr);
                String code = responseJson.getString("response_code");
                if ("0000".equals(code)) {
                    view.showToast("添加成功");
                    VWeChatApplication.getInstance().getSpUtil().saveToCommon(info.getId());
                    view.onFriendAdded(true);
                } else {
                    view.showToast("添加失败");
                }
            } catch (Exception e) {
                view.showToast("服务器响应异常");
            }
        }

        @Override
        public void onFailed(Object obj) {
            view.showProgress(true);
        }
    };

    /**
     * The model sends the request and reports back through saveNumListener.
     */
    public void saveNumToCommon() {
        model.saveNumToCommon(saveNumListener);
    }

    /**
     * Delegates to the model's addToContacts.
     */
    public void resetModel() {
        model.addToContacts();
    }

    /**
     * Sends a local broadcast with type 4 to in-process receivers before opening the chat screen.
     */
    public void sendChatBroadcast() {
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 4);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        openMsgDetail();
    }

    /**
     * Maps WeChat response codes to toasts and ignores all others. It only fires when handleIntent
     * in shareTextToWeixin finds a WeChat response in the activity's intent.
     */
    IWXAPIEventHandler shareRespHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq arg0) {
        }

        @Override
        public void onResp(BaseResp resp) {
            int result = resp.errCode;
            switch (result) {
                case BaseResp.ErrCode.ERR_OK:
                    view.showToast("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    view.showToast("取消分享");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    view.showToast("分享被拒绝");
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Invite SMS to the contact: inviteText, a line break, downloadText, then the share URL built
     * with arguments "4" and "3".
     */
    public void shareInvite() {
        sendSms(inviteText + "\r\n" + downloadText + "分享链接" + URLConnect.getNewShareUrl("4", "3"), true);
    }

    public void showInfo() {
        view.showEditInfo(info);
    }

    /**
     * Does nothing when the avatar is null or empty; the extra key "avater" is used as written.
     */
    public void openAvatar() {
        if (info.getAvatar() != null && !info.getAvatar().isEmpty()) {
            Intent intent = new Intent(activity, GroupBigheadImgActivity.class);
            intent.putExtra("avater", info.getAvatar());
            activity.startActivity(intent);
        }
    }

    /**
     * The body is built from the filtered fields and deptPath. With a configured mailbox it opens
     * the editor directly, otherwise a non-cancelable dialog offers the mail login screen or
     * dismissal.
     */
    public void sendMail() {
        String valueToSend = model.buildShareText(reserveFields, deptPath);
        if (MailConfigModel.isLoggedIn()) {
            startMailEdit(activity, 0, null, 0, valueToSend, null);
        } else {
            new MyAlertDialog.Builder(activity).setTitle("提示").setCancelable(false)
                    .setMessage("您尚未进行设置邮箱设置，是否现在设置")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MailLoginActivity.start(activity);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
                    .show();
        }
    }

    /**
     * withPhone is false, so the SMS app opens with no recipient and the user picks one.
     */
    public void sendReserveSms() {
        String valueToSend = model.buildShareText(reserveFields, deptPath);
        sendSms(valueToSend, false);
    }

    /**
     * Copies the share URL built with arguments "5" and "3", not shareUrl.
     */
    public void copyShareUrl() {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(URLConnect.getNewShareUrl("5", "3"));
        view.showToast("复制成功");
    }


    /**
     * Two branches on qrFlag. Without it, rules 1 to 3 apply only when the contact's number
     * differs from the user's; with it, only the short-number field is removed, and only for a
     * contact of a known, different corp.
     */
    private void filterReserveFields(int type) {
        if (!qrFlag) {
            if (type == 1 && !info.getTelNum().equals(LoginUtil.getLN(activity))) {   //隐藏手机号权限
                // Removes only the first field named 手机 and stops, so the index shift after remove
                // cannot skip an element.
                for (int i = 0; i < reserveFields.size(); i++) {
                    if (reserveFields.get(i).getReserveName().equals("手机")) {
                        reserveFields.remove(i);
                        break;
                    }
                }
            }

            if (type == 2 && !info.getTelNum().equals(LoginUtil.getLN(activity))) {//隐藏全部资料权限
                reserveFields.clear();
            }
            // finish() does not stop the constructor, which still refreshes the view after this
            // returns.
            if (type == 3 && !info.getTelNum().equals(LoginUtil.getLN(activity))) {//隐藏该联系人权限
                view.showToast("此成员已隐藏");
                activity.finish();
            }
            return;
        }

        // A null corp id skips the removal, so all fields stay.
        if (info.getCorpId() != null) {
            if (!LoginUtil.getCorpID().equals(info.getCorpId())) {
                int i = 0;
                while (i < reserveFields.size()) {
                    if (reserveFields.get(i).getReserveName().equals("短号")) {
                        reserveFields.remove(i);
                        break;
                    }
                    i++;
                }
            }
        }
    }

    public void shareToWeixin() {
        shareTextToWeixin();
    }

    /**
     * A new API object is created, fed the current intent and registered with the app id on every
     * call. The message description holds a name line and a job-title line, each added only when
     * non-empty, and the text goes to a single chat (session scene).
     */
    private void shareTextToWeixin() {
        wxApi = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WX_APP_ID), false);
        wxApi.handleIntent(activity.getIntent(), shareRespHandler);
        wxApi.registerApp(activity.getResources().getString(R.string.WX_APP_ID));
        if (wxApi.isWXAppInstalled()) {
            String description = "";
            String username = info.getMemberName();
            String position = info.getDuty();
            if (!username.isEmpty()) {
                description = "姓名 ：" + username + "\r\n";
            }
            if (!position.isEmpty()) {
                description += "职位 ：" + position + "\r\n";
            }
            WXTextObject textObj = new WXTextObject();
            // Detail text uses deptName alone; share text uses the full deptPath.
            if (qrFlag) {
                textObj.text = model.buildDetailText(reserveFields, deptName);
            } else {
                textObj.text = model.buildShareText(reserveFields, deptPath);
            }

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = description;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } else {
            view.showToast("请安装微信客户端！");
        }
    }

    String inviteText = LoginUtil.getLNName()
            + "邀请你共同使用"
            + VWeChatApplication.getApplication().getString(R.string.app_name)
            + "！";

    String downloadText = "下载“"
            + VWeChatApplication.getApplication().getString(R.string.app_name)
            + "发现更多移动办公轻应用";

    IWXAPIEventHandler inviteRespHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq arg0) {
        }

        @Override
        public void onResp(BaseResp resp) {
            int result = resp.errCode;
            switch (result) {
                case BaseResp.ErrCode.ERR_OK:
                    view.showToast("邀请成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    view.showToast("邀请失败");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    view.showToast("邀请被拒绝");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With withPhone the URI becomes "smsto:" plus the contact's number, otherwise bare "smsto:".
     * Any exception from startActivity, such as no app handling SENDTO, is printed and swallowed,
     * so the caller gets no signal.
     */
    public void sendSms(String value, boolean withPhone) {
        String contactPhone = info.getTelNum();
        String address = "smsto:";
        if (withPhone) {
            address += contactPhone;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(address));
        intent.putExtra("sms_body", value);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it needs no presenter; each argument goes into an extra under the key written
     * here, and sendMail passes 0, null, 0, the text and null.
     */
    public static void startMailEdit(Context context, int position, String group, int oprateType,
                                     String content, ArrayList<String> sendEmailListFromGroup) {
        Intent intent = new Intent(context, MailEditActivity.class);
        intent.putExtra("type_flag_email", position);
        intent.putExtra("type_flage_email_uid", group);
        intent.putExtra("type_flag_action", oprateType);
        intent.putExtra("content", content);
        intent.putExtra("sendEmailListFromGroup", sendEmailListFromGroup);
        context.startActivity(intent);
    }

    /**
     * The URL and description depend on scene == 1 while the target depends on scene == 0. So
     * scene 0 uses URL argument "2", gets downloadText as description and goes to a chat; scene 1
     * uses "1", has no description and goes to the timeline; any other value uses "2", has a
     * description and goes to the timeline.
     */
    public void shareWebpage(int scene, String title) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WX_APP_ID), false);
        wxApi.handleIntent(activity.getIntent(), inviteRespHandler);
        wxApi.registerApp(activity.getResources().getString(R.string.WX_APP_ID));
        // 判断微信是否已安装
        if (wxApi.isWXAppInstalled()) {
            WXWebpageObject webPage = new WXWebpageObject();
            if (scene == 1) {
                webPage.webpageUrl = URLConnect.getNewShareUrl("1", "3");
            } else {
                webPage.webpageUrl = URLConnect.getNewShareUrl("2", "3");
            }
            WXMediaMessage msg = new WXMediaMessage(webPage);

            if (scene == 1) {
                // TextUtils.isEmpty already covers both null and "", so a missing title falls back
                // to the app name.
                if (TextUtils.isEmpty(title) || "".equals(title)) {
                    msg.title = VWeChatApplication.getApplication().getString(R.string.app_name);
                } else {
                    msg.title = title;
                }
            } else {
                if (TextUtils.isEmpty(title) || "".equals(title)) {
                    msg.title = VWeChatApplication.getApplication().getString(R.string.app_name);
                } else {
                    msg.title = title;
                }
                msg.description = downloadText;
            }
            msg.setThumbImage(NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.icon_v));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds is used as the transaction id for this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } else {
            view.showToast("请安装微信客户端！");
        }
    }

    /**
     * Holds no resources to release, so this is empty.
     */
    @Override
    public void release() {

    }

    /**
     * presenter and context must be set before run, which sleeps and so must run off the handler's
     * thread. It polls every 500 ms for up to 8000 ms, about 16 checks, then dismisses the loading
     * dialog and posts the outcome.
     */
    static class VoipReadyWaiter implements Runnable {
        PersonalDetailPresenter presenter;
        Context context;

        public void run() {
            long start = System.currentTimeMillis();
            while ((System.currentTimeMillis() - start < 8000L) && !VoipUseUtil.isReady())
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            if ((this.presenter.loadingDialog != null) && (this.presenter.loadingDialog.isShowing()))
                this.presenter.loadingDialog.dismiss();
            Message msg;
            // Readiness is checked once more after the loop, so a timeout posts 2 and a late
            // success still posts 1.
            if (VoipUseUtil.isReady()) {
                msg = new Message();
                msg.what = 1;
                msg.obj = this.context;
                this.presenter.handler.sendMessage(msg);
            } else {
                msg = new Message();
                msg.what = 2;
                msg.obj = this.context;
                this.presenter.handler.sendMessage(msg);
            }
        }
    }
}
