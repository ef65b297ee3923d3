/*
 * Presenter behind the person detail screen opened from a QR code, acting on the one WeixinInfo it
 * is given. It sends an add-friend request, opens the system contact editor prefilled with the
 * person's name and phone, shares a text card through the WeChat SDK, and passes the person's
 * details to the mail editor or the SMS app. addFriend runs the HTTP call on an AsyncTask and
 * sends both its loading state and its result through requestListener, which updates the view.
 * buildShareText and buildBasicInfo write the same fields as one "label ：value" line each, in
 * different orders, and only the share text ends with a download footer.
 */
package com.bramero.vwechat.contact.personaldetail.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.view.QrPersonDetailActivity;
import com.bramero.vwechat.mail.MailEditActivity;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class QrDetailPersonPresenter implements IQrDetailPersenter {

    /**
     * The activity serves both as the view and as the Context for dialogs, intents, resources and
     * the WeChat API.
     */
    private QrPersonDetailActivity view;
    private WeixinInfo weixinInfo;
    /**
     * Null until the first share; sendWeixinMessage creates a new instance on every call.
     */
    private IWXAPI wxApi;

    public QrDetailPersonPresenter(QrPersonDetailActivity view, WeixinInfo info) {
        this.view = view;
        this.weixinInfo = info;
    }

    @Override
    public void addFriend() {
        // Started with no arguments; doInBackground ignores params and reads the id from
        // weixinInfo.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                HashMap requestParams = new HashMap<>();
                requestParams.put("toUserId", weixinInfo.getId());
                // Only the target id is sent, under "toUserId"; the raw response string, possibly
                // null, goes unchanged to onPostExecute.
                String result = HttpUtil.getInstance().requestAES(requestParams, "5007");
                return result;
            }

            // requestListener.onFailed does nothing but view.showLoading(true), so here it serves
            // as the loading hook; onSuccess turns loading off again.
            @Override
            protected void onPreExecute() {
                // shows the loading state before the request
                requestListener.onFailed("");
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                requestListener.onSuccess(result);
            }
        }.execute();
    }

    /**
     * Both callbacks run on the UI thread, from onPreExecute and onPostExecute. onSuccess hides
     * loading and reads the response; onFailed only shows loading.
     */
    private IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onSuccess(Object t) {
            view.showLoading(false);
            String result = (String) t;
            try {
                // A null or unparseable result ends in the catch below, either while parsing or
                // when reading response_code.
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                // Only "0000" counts as success. The id is then recorded through getSpUtil() and
                // the add-contact entry is hidden. Any other code only shows a failure toast.
                if ("0000".equals(jsonObject.getString("response_code"))) {
                    view.showToast("添加成功");
                    VWeChatApplication.getInstance().getSpUtil().addFriendId(weixinInfo.getId());
                    view.setAddContactHidden(true);
                } else {
                    view.showToast("添加失败");
                }
            } catch (Exception e) {
                view.showToast("服务器响应异常");
            }
        }

        @Override
        public void onFailed(Object t) {
            view.showLoading(true);
        }
    };

    @Override
    public void saveToContacts() {
        Uri insertPersonuri =  Uri
                .withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts");
        Intent contactIntent = new Intent(Intent.ACTION_INSERT,insertPersonuri);
        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, weixinInfo.getMemberName());
        if (!StringUtils.isEmpty(weixinInfo.getTelNum())) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, weixinInfo.getTelNum());
            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "手机");
        }

        try {
            // If no activity handles the intent, the exception is logged through LogFileUtil and
            // the user sees nothing.
            view.startActivity(contactIntent);
        } catch (Exception ee) {
            LogFileUtil.getInstance().onException(ee);
        }
    }

    @Override
    public void shareToWeixin() {
        sendWeixinMessage();
    }

    /**
     * The details go straight into the editor only when mail is set up. Otherwise the dialog
     * offers the mail login screen, and the text is not carried over, so the user must start again
     * after logging in.
     */
    @Override
    public void sendEmail() {
        String userinfo = buildBasicInfo();
        if (MailConfigModel.isLoggedIn()) {
            startMailEdit(view, 0, null, 0, userinfo, null);
        } else {
            // Not cancelable, so the user has to pick one of the two buttons.
            new MyAlertDialog.Builder(view).setTitle("提示")
                    .setCancelable(false)
                    .setMessage("您尚未进行设置邮箱设置，是否现在设置")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MailLoginActivity.start(view);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void sendSms() {
        String userinfo = buildBasicInfo();
        // ACTION_SENDTO with a bare "smsto:" leaves the recipient empty and prefills only the body
        // under "sms_body"; a failure to start is only printed.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", userinfo);
        try {
            view.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets results only through handleIntent in sendWeixinMessage, applied to the activity's
     * current intent. Each of the three listed codes maps to a toast; any other code is ignored.
     */
    IWXAPIEventHandler wxEventHandler = new IWXAPIEventHandler() {
        public void onResp(BaseResp resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    view.showToast("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    view.showToast("取消分享");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    view.showToast("分享被拒绝");
                    break;
            }
        }

        public void onReq(BaseReq req) {

        }
    };

    /**
     * Packs every argument into extras for MailEditActivity under the keys written here, including
     * "type_flage_email_uid". sendEmail passes type 0, action 0, a null uid and a null list.
     */
    @Override
    public void startMailEdit(Context context, int type, String uid, int action, String content, ArrayList<String> arrayList) {
        Intent intent = new Intent(context, MailEditActivity.class);
        intent.putExtra("type_flag_email", type);
        intent.putExtra("type_flage_email_uid", uid);
        intent.putExtra("type_flag_action", action);
        intent.putExtra("content", content);
        intent.putExtra("sendEmailListFromGroup", arrayList);
        context.startActivity(intent);

    }

    /**
     * Steps run in order: create the API with WX_APP_ID, pass the activity intent to
     * wxEventHandler, register the app, then send only if WeChat is installed.
     */
    private void sendWeixinMessage() {
        wxApi = WXAPIFactory.createWXAPI(view, view.getResources().getString(R.string.WX_APP_ID), false);
        wxApi.handleIntent(view.getIntent(), wxEventHandler);
        wxApi.registerApp(view.getResources().getString(R.string.WX_APP_ID));
        if (wxApi.isWXAppInstalled()) {
            String memberName = weixinInfo.getMemberName();
            String duty = weixinInfo.getDuty();
            String userinfo = "";
            // The description holds just name and duty, while the message text is the full
            // buildShareText output.
            if (memberName != null && !memberName.isEmpty())
                userinfo += "姓名 ：" + memberName + "\r\n";
            if (duty != null && !duty.isEmpty())
                userinfo += "职位 ：" + duty + "\r\n";

            WXTextObject textObject = new WXTextObject();
            textObject.text = buildShareText();

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObject;
            msg.description = userinfo;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // WXSceneSession sends the text to a chat session rather than posting it to moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } else {
            view.showToast("请安装微信客户端！");
        }
    }

    /**
     * Order is name, mobile, email, company, department, duty. Fields that are null or empty are
     * skipped. For example, name "Li" with everything else empty gives "姓名 ：Li\r\n" followed by
     * the footer.
     */
    public String buildShareText() {
        String memberName = weixinInfo.getMemberName();
        String duty = weixinInfo.getDuty();
        String deparName = weixinInfo.getPartName();
        String mailNumber = weixinInfo.getEmail();
        String mobileTel = weixinInfo.getTelNum();
        String cropName = weixinInfo.getCropName();

        String userinfo = "";
        if (memberName != null && !memberName.isEmpty())
            userinfo += "姓名 ：" + memberName + "\r\n";
        if (mobileTel != null && !mobileTel.isEmpty())
            userinfo += "手机 ：" + mobileTel + "\r\n";
        if (mailNumber != null && !mailNumber.isEmpty())
            userinfo += "邮箱 ：" + mailNumber + "\r\n";
        if (cropName != null && !cropName.isEmpty())
            userinfo += "公司 ：" + cropName + "\r\n";

        if (deparName != null && !deparName.isEmpty())
            userinfo += "部门 ：" + deparName + "\r\n";

        if (duty != null && !duty.isEmpty())
            userinfo += "职位 ：" + duty + "\r\n";

        // The footer is always appended and has no trailing line break, so the result is never
        // empty.
        userinfo += "来自" +
                VWeChatApplication.getApplication().getString(R.string.app_name) + "下载 http://www.app.example/android.html";

        return userinfo;
    }

    /**
     * Order is name, duty, department, mobile, email, company, with no footer. With every field
     * blank it returns "", and the mail or SMS body is then empty.
     */
    public String buildBasicInfo() {
        String memberName = weixinInfo.getMemberName();
        String duty = weixinInfo.getDuty();
        String deparName = weixinInfo.getPartName();
        String mailNumber = weixinInfo.getEmail();
        String mobileTel = weixinInfo.getTelNum();
        String cropName = weixinInfo.getCropName();

        String userinfo = "";
        if (memberName != null && !memberName.isEmpty())
            userinfo += "姓名 ：" + memberName + "\r\n";
        if (duty != null && !duty.isEmpty())
            userinfo += "职位 ：" + duty + "\r\n";
        if (deparName != null && !deparName.isEmpty())
            userinfo += "部门 ：" + deparName + "\r\n";
        if (mobileTel != null && !mobileTel.isEmpty())
            userinfo += "手机 ：" + mobileTel + "\r\n";
        if (mailNumber != null && !mailNumber.isEmpty())
            userinfo += "邮箱 ：" + mailNumber + "\r\n";
        if (cropName != null && !cropName.isEmpty())
            userinfo += "公司 ：" + cropName + "\r\n";
        return userinfo;
    }

}
