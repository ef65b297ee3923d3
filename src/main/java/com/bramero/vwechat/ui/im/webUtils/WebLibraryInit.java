/*
 * Connects the web-view library to app features. getInstant builds one shared instance, registers
 * a VwtWebInterfaceListener with WebInterfaceService and initialises X5; after that the library
 * calls the listener with integer codes, and its switches send each code to a helper here or in
 * another app class. Answers go back as return values, as WebCallback or WebFlagCallback strings
 * (often javascript: calls such as onGetVoiceText), or as activity results that come back through
 * getAppInfoNeedCallBackIntent. State is shared through fields: localRecords maps recording ids to
 * paths for codes 45 and 47, mIat carries a recognizer across codes 127 to 130, and shareProcessor
 * is reused while the activity and callback stay the same. Code 11 must run before recording codes
 * 24, 25 and 27, because only it creates audioRecordController and lisener.
 */
package com.bramero.vwechat.ui.im.webUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeX5Client;
import com.bramero.library_tbs.InitX5;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.WebListener;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.speech.SpeechInputDialog;
import com.bramero.vwechat.contact.speech.SpeechRecognizerUtil;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.mail.utils.RoyaUtils;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.AudioRecordController;
import com.bramero.vwechat.ui.dialog.IRecordLisener;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.dialog.MyLocationClient;
import com.bramero.vwechat.ui.im.MessageByShareActivity;
import com.bramero.vwechat.ui.im.ShowWebImageActivity;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.announcement.util.GGUtil;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.ParameterSettingActivity;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.PostTalkByShareActivity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.setting.AccessTokenKeeper;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;
import com.bramero.vwechat.ui.setting.subscribe.VerifyPhoneNum139Activity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;
import com.bramero.vwechat.util.image.MD5;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.component.album.Album;
import com.rennodor.component.alertwindow.FloatUtil;
import com.rennodor.component.alertwindow.view.FloatWindowManager;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;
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
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is reached through getInstant, and all web requests flow into the private listener
 * class below. The helpers keep per-feature state in this object's fields so that later codes can
 * find what earlier codes created, such as a recorder, a recognizer or a stored recording path.
 */
@NBSInstrumented
public class WebLibraryInit {
    /**
     * Created lazily by getInstant. The field is public and non-final, so assigning it directly
     * skips the listener registration and X5 initialisation that getInstant performs on first
     * creation.
     */
    public static WebLibraryInit instant;

    /**
     * Created once, on the first code-31 request that passes the audio permission check, and
     * reused afterwards. Its listener and that listener's result buffer are therefore shared by
     * every later dialog session.
     */
    private SpeechInputDialog speechInput;
    /**
     * Assigned only in setRecord (code 11). Code 25 calls it directly with the stopped recording's
     * path, so it must exist before a stop request arrives.
     */
    private IRecordLisener lisener;
    private RecognizerListener mRecoListener;
    private AudioRecordController audioRecordController;
    /**
     * Limits passed to startTimedRecording. Code 27 clamps the page's request into this range: 90
     * becomes 60, 0 or -5 becomes 30, and 45 stays 45.
     */
    private static final int DEFAULT_AUDIO_TIME = 30;
    private static final int MAX_AUDIO_TIME = 60;
    /**
     * Assigned in code 10, and also inside the background work of getCustomerInfo and get139Info,
     * which then read their base URL keys from it.
     */
    ACache mcache;

    /**
     * Written by get139Info. A 200 reply sets it to false, the 确定 button of the binding prompt
     * sets it to true, and 返回 sets it to false; it is sent to the page as the text "true" or
     * "false".
     */
    boolean isAdd = true;
    String bindingNum = "";
    //需要传给web的本地id与文件路径的map
    private Map<String, String> localRecords = new HashMap<String, String>();

    /**
     * Current recognizer for codes 127 to 130. Code 127 replaces it with a new one each time, 128
     * and 129 stop or cancel whichever one is current, and informApp code 130 cancels, destroys
     * and clears it.
     */
    private SpeechRecognizer mIat;

    /**
     * Replaced on every code-28 request that passes the location permission check.
     */
    private MyLocationClient locationClient;

    /**
     * Shared loading dialog for getCustomerInfo, getGGDetail and get139Info. Each call overwrites
     * the field, and each onPostExecute dismisses whatever dialog the field holds at that moment.
     */
    LoadingDialog dlg;

    /**
     * Creates the instance on the first call, then registers the listener, then initialises X5
     * with the application object; later calls return the same object. The null check has no
     * locking around it.
     */
    public static WebLibraryInit getInstant() {
        if (instant == null) {
            instant = new WebLibraryInit();
            instant.setInit();
            InitX5.initX5(VWeChatApplication.getApplication());
        }
        return instant;
    }

    /**
     * Installs a new listener as WebInterfaceService's static listener. That listener is an
     * inner-class object bound to this WebLibraryInit, so its handlers read and write this
     * instance's fields.
     */
    public void setInit() {
        WebInterfaceService.setListener(new VwtWebInterfaceListener());
    }


    /**
     * Handles codes 127, 128 and 129 as types 1, 2 and 3. Type 1 builds a fresh recognizer and
     * starts listening. Result chunks are appended to a captured buffer, and only when the final
     * chunk arrives is the text escaped and sent to the page as an onGetVoiceText call. Without
     * audio permission nothing happens and the page gets no callback.
     */
    private void getLingXiInfo(int type, Activity activity, WebCallback webCallback) {
        if (PhoneRightsUtils.checkAudioPermission(activity)) {
            if (type == 1) {
                //open
                final String[] result = {""};
                // A new recognizer is created for each type-1 call and stored in mIat, so that
                // later type-2 or type-3 calls and code 130 act on this one.
                mIat = SpeechRecognizerUtil.createRecognizer(activity, null, true);
                mRecoListener = new RecognizerListener() {
                    @Override
                    public void onVolumeChanged(int i, byte[] bytes) {

                    }

                    @Override
                    public void onBeginOfSpeech() {

                    }

                    @Override
                    public void onEndOfSpeech() {

                    }

                    @Override
                    public void onResult(RecognizerResult textDTO, boolean b) {
                        result[0] += SpeechRecognizerUtil.parseResult(textDTO);
                        // Empty text is never sent. If nothing has accumulated, even the final
                        // chunk produces no callback, so silent input gives the page neither text
                        // nor an error.
                        if (StringUtils.isNotEmpty(result[0])) {
                            if (b) {
                                // Backslashes are doubled before quotes are escaped, so the text
                                // fits inside the single-quoted JS string; the reverse order would
                                // double the backslash added for each quote. For example, it's a\b
                                // becomes it\'s a\\b.
                                String content = String.format("javascript:onGetVoiceText('%s')", result[0].replace("\\", "\\\\").replace("'", "\\'"));
                                webCallback.willWork(content);
                                // Clearing after the final chunk lets the next session, which
                                // reuses this listener only within this call, start from empty
                                // text.
                                result[0] = "";
                            }
                        }
                    }

                    @Override
                    public void onError(SpeechError speechError) {
                        // Errors go to onGetVoiceError with the SpeechError's toString text, and
                        // the buffer is cleared so the next session starts empty.
                        String content = "javascript:onGetVoiceError('" + speechError.toString() + "')";
                        webCallback.willWork(content);
                        result[0] = "";
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {

                    }
                };

                mIat.startListening(mRecoListener);
            } else if (type == 2) {
                //close
                if (mIat != null) {
                    // The null checks make type 2 or type 3 do nothing when no type-1 call has
                    // run, or after code 130 has cleared mIat.
                    mIat.stopListening();
                }
            } else if (type == 3) {
                //cancel
                if (mIat != null) {
                    mIat.cancel();
                }
            }
        }
    }

    /**
     * Code 31 shows the recognizer dialog. The dialog and its listener are built only on the first
     * call that has audio permission. After that, each call closes a visible dialog and starts
     * listening again with the current activity. Results always go to the webCallback captured at
     * creation, not to the callback of later calls.
     */
    private void setLingXiCloud(Activity activity, WebCallback webCallback) {
        if (PhoneRightsUtils.checkAudioPermission(activity)) {
            // This buffer is captured only by the listener made on the first successful call;
            // later calls create a new array that nothing reads.
            final String[] result = {""};
            if (speechInput == null) {
                speechInput = new SpeechInputDialog();
                speechInput.setListener(new RecognizerDialogListener() {
                    @Override
                    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                        result[0] += SpeechRecognizerUtil.parseResult(recognizerResult);
                        if (StringUtils.isNotEmpty(result[0])) {
                            if (isLast) {
                                // This uses the same escaping as getLingXiInfo: backslashes first,
                                // then single quotes, so that the JS string literal stays well
                                // formed.
                                String content = String.format("javascript:onGetVoiceText('%s')", result[0].replace("\\", "\\\\").replace("'", "\\'"));
                                webCallback.willWork(content);
                                result[0] = "";
                            }
                        }
                    }

                    @Override
                    public void onError(SpeechError e) {
                        // This path uses getErrorDescription, whereas the recognizer path in
                        // getLingXiInfo uses the error's toString.
                        String content = "javascript:onGetVoiceError('" + e.getErrorDescription() + "')";
                        webCallback.willWork(content);
                        result[0] = "";
                    }
                });
            }
        }
        // Both a granted and a denied call reach this point; only a dialog that was never created
        // ends the method here.
        if (speechInput == null) {
            return;
        }
        // An already visible dialog is dismissed first, and then a new listening session starts on
        // the same dialog object.
        if (speechInput.isVisible()) {
            speechInput.dismiss();
        }
        speechInput.startListening(activity);
    }

    /**
     * Code 28, reached only after the listener's location permission check. A new MyLocationClient
     * posts its success string to the page on the UI thread. Failures are ignored, so the page
     * gets no callback on failure.
     */
    private void setLocation(Activity activity, WebCallback webCallback) {
        locationClient = new MyLocationClient(activity);
        locationClient.setRecordListener(new IRecordLisener() {

            @Override
            public void onSuccess(String path) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webCallback.willWork(path);
                    }
                });
            }

            public void onFail(String failStr) {

            }
        });
        locationClient.startLocating(activity);
    }

    /**
     * Code 11 prepares recording but does not start it; codes 24 and 27 start recording and code
     * 25 stops it. When a path arrives, a new local id is stored in localRecords and only the id
     * goes to the page; the page later passes the id to code 45 to get the path or to code 47 to
     * upload. Each call replaces both the listener and the controller.
     */
    private void setRecord(Activity activity, WebCallback webCallback) {
        lisener = new IRecordLisener() {
            @Override
            public void onSuccess(String path) {
                // A null path from the controller is dropped, and the page is not told.
                if (path != null) {
                    // The id is the MD5 of the current time in milliseconds. Two recordings that
                    // finish in the same millisecond get the same id, and the second path replaces
                    // the first in localRecords.
                    final String loaclId = getLocalID();
                    localRecords.put(loaclId, path);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webCallback.willWork(loaclId);
                        }
                    });
                }
            }

            public void onFail(String failStr) {

            }

            private String getLocalID() {
                return MD5.encode("" + System.currentTimeMillis());
            }
        };
        audioRecordController = new AudioRecordController();
        // The controller's prefix is the member id, because getCurrentUser falls back to
        // LoginUtil.getMemberID() when it gets an empty uid.
        audioRecordController.setFilePrefix(getCurrentUser(""));
        audioRecordController.setRecordListener(lisener);
    }

    /**
     * 获取当前用户
     *
     * @param uid 用户id
     */
    public String getCurrentUser(String uid) {
        // A non-empty uid is returned unchanged; only an argument that StringUtils reports as
        // empty is replaced by the logged-in member id.
        if (StringUtils.isEmpty(uid)) {
            return LoginUtil.getMemberID();
        } else {
            return uid;
        }

    }

    /**
     * 展示安全证书对话框
     *
     * @param activity
     * @param webCallback
     */
    private void showSafetyDialog(Activity activity, final WebCallback webCallback) {
        // Code 9 asks whether to keep visiting a site with a certificate problem and answers the
        // page with the string "true" or "false". The dialog cannot be cancelled, so the back key
        // cannot close it without an answer.
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        ((AlertDialog.Builder) builder).setMessage("此网站的安全证书有问题，是否继续访问？").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webCallback.willWork("true");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webCallback.willWork("false");
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Implements the web library's dispatch interface. Every method switches on an integer code.
     * Unknown codes do nothing, or return "", false, 0 or null depending on the return type.
     * params is indexed without any length check, so each code needs the page to send as many
     * arguments as that branch reads.
     */
    private class VwtWebInterfaceListener implements WebListener {

        //    需要在接口实现类中处理
        @Override
        public void getAppInfoNeedCallBack(int code, final Activity mActivity, final WebCallback webCallback, final String... params) {
            // These requests answer later through webCallback instead of returning a value. Codes
            // 65, 66 and 67 reuse shareProcessor only when it was built for this same activity and
            // callback; otherwise a new one is built, and its init registers with WeChat and Weibo
            // again.
            switch (code) {
                case 9:
                    showSafetyDialog(mActivity, webCallback);
                    break;
                case 11:
                    setRecord(mActivity, webCallback);
                    break;
                case 28:
                    if (PhoneRightsUtils.checkLocationPermission(mActivity)) {
                        setLocation(mActivity, webCallback);
                    }
                    break;
                case 31:
                    setLingXiCloud(mActivity, webCallback);
                    break;
                case 47:
                    // params[0] is the upload URL and params[1] the local id that setRecord
                    // issued; UploadTask turns the id into a file path through localRecords.
                    new UploadTask(mActivity, webCallback).execute(params[0], params[1]);
                    break;
                case 52:
                    setReadNum(mActivity, params[0], webCallback);
                    break;
                case 54:
                    // Codes 54, 68 and 69 differ only in the three boolean flags given to
                    // LogUpLoadingUtil. The new instance is not stored anywhere.
                    new LogUpLoadingUtil(mActivity, true, false, false);
                    break;
                case 65:
                    if (shareProcessor == null || shareProcessor.activity != mActivity || shareProcessor.callback != webCallback) {
                        shareProcessor = new ShareProcessor(mActivity, webCallback);
                    }
                    shareProcessor.shareViaWx(0);
                    break;
                case 66:
                    if (shareProcessor == null || shareProcessor.activity != mActivity || shareProcessor.callback != webCallback) {
                        shareProcessor = new ShareProcessor(mActivity, webCallback);
                    }
                    shareProcessor.shareViaWx(1);
                    break;
                case 67:
                    if (shareProcessor == null || shareProcessor.activity != mActivity || shareProcessor.callback != webCallback) {
                        shareProcessor = new ShareProcessor(mActivity, webCallback);
                    }
                    shareProcessor.shareViaWeibo();
                    break;
                case 68:
                    new LogUpLoadingUtil(mActivity, true, true, false);
                    break;
                case 69:
                    new LogUpLoadingUtil(mActivity, false, true, false);
                    break;
                case 70:
                    serviceSetLastReadNum(mActivity, params[0], params[1], webCallback);
                    break;
                case 74:
                    GetInviteInfo(webCallback, params[0], params[1]);
                    break;
                case 104:
                    // params[0] must be a JSON object with type and imageUrl fields; JSON that is
                    // not an object makes the cast throw. toShare downloads the image on the
                    // calling thread before sharing it.
                    com.alibaba.fastjson.JSONObject shareInfo = (com.alibaba.fastjson.JSONObject)
                            com.alibaba.fastjson.JSON.parse(params[0]);
                    String type = shareInfo.getString("type");
                    String imageUrl = shareInfo.getString("imageUrl");
                    toShare(type, imageUrl, mActivity, webCallback);
                    break;
                case 127:
                    getLingXiInfo(1, mActivity, webCallback);
                    break;
                case 128:
                    getLingXiInfo(2, mActivity, webCallback);
                    break;
                case 129:
                    getLingXiInfo(3, mActivity, webCallback);
                    break;
            }
        }

        @Override
        public void getAppInfoNeedCallBackIntent(int code, Activity mActivity, final WebCallback webCallback, Intent data) {
            switch (code) {
                case 1931:
                    // If the Intent is null, the method returns without calling back. It does the
                    // same, after a toast, when any selected path is not an image or does not
                    // exist, and any images already encoded are then discarded.
                    final List<String> imgbase64List = new ArrayList<>();
                    if (data == null) {
                        return;
                    }
                    //未压缩图片
                    List<String> mSelectPath = Album.parseResult(data);
                    // mSelectPath keeps the picker's order, so the page receives the images in the
                    // order they were chosen.
                    for (int j = 0; j < mSelectPath.size(); j++) {
                        if (j != 0) {
                            try {
                                // Before each image after the first, the calling thread is blocked
                                // for 10 ms. An interrupt is swallowed and the loop carries on.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (!FileUtils.isImage(mSelectPath.get(j))) {
                            UIHelper.showToast(mActivity, "请选择图片文件");
                            return;
                        }
                        File file = new File(mSelectPath.get(j));
                        if (!file.exists()) {
                            UIHelper.showToast(mActivity, "选择的文件不存在");
                            return;
                        }
                        if (mSelectPath.get(j) != null) {
                            File file2 = new File((mSelectPath.get(j)));

                            // Each image is re-encoded by ThumbnailUtils with arguments 320 and
                            // 10240 (10 * 1024), and the compressed file's bytes are
                            // base64-encoded without line breaks. The MIME type is read from the
                            // original file's header, so a PNG source gives a value such as
                            // data:image/png;base64,....
                            String path = ThumbnailUtils.compressImage(mSelectPath.get(j), 320, 10 * 1024);
                            File file3 = new File(path);
                            String imgBase642 = Base64.encodeToString(FileUtils.readFileToBytes(file3), Base64.NO_WRAP);
                            imgbase64List.add("data:" + getImgMimeType(file2) + ";base64," + imgBase642);
                        }
                    }
                    String imgbase64Json = JSON.toJSONString(imgbase64List);
                    webCallback.willWork(imgbase64Json);
                    break;
                case 1941://文件选择回调
                    List<String> results = new ArrayList<>();
                    // Each CHOICE_LIST entry is a path and a number joined by '#'; a number of 0
                    // means an empty file. For example, /sdcard/a.pdf#2048 gives the path
                    // /sdcard/a.pdf. An entry without '#' makes split()[1] throw.
                    if (data != null && data.getStringArrayListExtra("CHOICE_LIST") != null && data.getStringArrayListExtra("CHOICE_LIST").size() > 0) {
                        List<String> files = data.getStringArrayListExtra("CHOICE_LIST");
                        for (int j = 0; j < files.size(); j++) {
                            // An empty file only shows a toast; the loop goes on, and the other
                            // valid files are still sent.
                            if (Integer.parseInt(files.get(j).split("#")[1]) == 0) {
                                Toast.makeText(mActivity, "不能选择空文件，请重新选择", Toast.LENGTH_SHORT).show();
                            } else {

                                String filePath = files.get(j).split("#")[0];

                                File file = new File(filePath);
                                String suffix = FileUtils.getSuffix(file.getName()).toLowerCase();
                                String drawableString = Base64.encodeToString(FileUtils.readFileToBytes(file), Base64.NO_WRAP);
                                // The lowercased suffix becomes the MIME subtype, so Report.PDF
                                // gives data:application/pdf;base64,.... ofd files are labelled
                                // application/octet-stream instead.
                                if (suffix.equals("ofd")) {
                                    results.add("data:application/octet-stream;base64," + drawableString);
                                } else {
                                    results.add("data:application/" + suffix + ";base64," + drawableString);
                                }

                            }
                        }
                    }
                    // This branch always answers the page, sending [] when the Intent is null or
                    // every entry was empty.
                    webCallback.willWork(JSON.toJSONString(results));
                    break;
            }

        }

        @Override
        public void getAppInfoNeedFlagCallBack(int code, Activity mActivity, WebFlagCallback flagCallback, String... param) {
            switch (code) {
                case 53:
                    getGGDetail(mActivity, flagCallback, param[0]);
                    break;
                case 56:
                    getCustomerInfo(mActivity, flagCallback);
                    break;
                case 71:
                    get139Info(mActivity, flagCallback);
                    break;
            }
        }

        @Override
        public void informApp(int code, String... params) {
            // Notifications that need no activity and return nothing. Code 21 parses params[0] as
            // a long and throws NumberFormatException on text that is not a number.
            switch (code) {
                case 15:
                    VWeChatApplication.getInstance().setmCookie(params[0]);
                    break;
                case 16:
                    //清除网页缓存
                    RoyaUtils.clearWebViewCache();
                    break;
                case 64:
                    VoipUseUtil.openVoip();
                    break;
                case 21:
                    VWeChatApplication.getInstance().getSpUtil().saveTimestamp(Long.valueOf(params[0]));
                    break;
                case 130:
                    // Code 130 releases the recognizer from getLingXiInfo: cancel first, then
                    // destroy. Setting mIat to null turns later codes 128 and 129 into no-ops
                    // until code 127 runs again.
                    if (mIat != null) {
                        mIat.cancel();
                        mIat.destroy();
                        mIat = null;
                    }
                    break;
            }
        }

        @Override
        public String getAppInfoString(int code, Activity activity, String... params) {
            // Lookups that return a string straight to the web layer. Codes 40 and 41 both call
            // AESUtil.decode with the same two arguments. The RSA codes 42 and 43 use the
            // publickey string resource and return null on any exception, while unknown codes
            // return "".
            switch (code) {
                case 13:
                    return IMServiceNoUtil.decode(params[0]);
                case 20:
                    return Constant.webViewFileSavePath;
                case 23:
                    return VWeChatApplication.getInstance().getmCookie();
                case 30:
                    return DeviceUtil.getDeviceId(activity);
                case 33:
                    return LoginUtil.getLN(activity);
                case 34:
                    return LoginUtil.getMemberID(activity);
                case 35:
                    return URLConnect.getUrl(activity);
                case 36:
                    return URLConnect.getVGPUrl(activity);
                case 37:
                    return AESUtil.getAesKey(activity, LoginUtil.getLN(activity));
                case 39:
                    return AESUtil.encode(params[0], params[1]);
                case 40:
                    return AESUtil.decode(params[0], params[1]);
                case 41:
                    return AESUtil.decode(params[0], params[1]);
                case 42:
                    try {
                        return RSAUtil.encryptPublicKey(params[0], VWeChatApplication.getApplication().getResources().getString(R.string.publickey));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                case 43:
                    try {
                        return RSAUtil.decryptPublicKey(params[0], VWeChatApplication.getApplication().getResources().getString(R.string.publickey));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                case 44:
                    // 获取软件版本号，对应AndroidManifest.xml下android:versionName
                    try {
                        PackageManager manager = activity.getPackageManager();
                        String packagename = activity.getPackageName();
                        // Flag 0 asks for no extra package details; only versionName is read, and
                        // any failure gives "".
                        PackageInfo info = manager.getPackageInfo(packagename, 0);
                        String version = info.versionName;
                        return version;
                    } catch (Exception e) {
                        return "";
                    }
                case 45:
                    // Turns a local id from setRecord back into its stored recording path; an
                    // unknown id gives null.
                    return localRecords.get(params[0]);
                case 46:
                    return Constant.filePath() + "WebViewPhoto/";
                // The detail URL is built by appending query text to createHtmlUrl's result. For
                // example, params[0] = 12 adds &id=12&userid= followed by the member id.
                case 50:
                    // 跳转文本详情
                    return URLConnect.createHtmlUrl("/h5/html/news/index.html") + "&id=" + params[0] + "&userid=" + LoginUtil.getMemberID();
                case 55:
                    return "linkclick://com.bramero.vwechat_message_private_url";
                case 72:
                    String exportPasswordStr = MailConfigModel.getUserName();//当前邮箱
                    // The JSON is built by string concatenation and then parsed again, so a value
                    // containing a double quote makes the parse fail. ifBinding is 1 when
                    // Nulls.isEmpty reports a stored mail user name, otherwise 0. String.valueOf
                    // of the parsed JSONObject gives its compact JSON text.
                    return String.valueOf(JSON.parseObject("{\"ifBinding\":\"" + (Nulls.isEmpty(exportPasswordStr) ? 0 : 1) + "\"," + "\"mailboxBinding\":\"" + exportPasswordStr + "\"," + "\"telnum\":\"" + LoginUtil.getLN() + "\"," + "\"userid\":\"" + LoginUtil.getMemberID() + "\"}"));
                case 73:
                    CommonReq req = CommonReq.getInstance(null);
                    // ifRegistered is 1 or 0, taken from isRegistDHHY, and is sent as a quoted
                    // string like the other fields.
                    int ifRegistered = req.isRegistDHHY() ? 1 : 0;
                    return String.valueOf(JSON.parseObject("{\"ifRegistered\":\"" + ifRegistered + "\"," + "\"telnum\":\"" + LoginUtil.getLN() + "\"," + "\"userid\":\"" + LoginUtil.getMemberID() + "\"}"));
                case 75:
                    return String.valueOf(JSON.parseObject("{\"telnum\":\"" + LoginUtil.getLN() + "\"" + "," + "\"userid\":\"" + LoginUtil.getMemberID() + "\"" + "}"));
                case 76:
                    return NetworkUtils.getNetworkName(activity);
                case 77:
                    WeixinService service = new WeixinService();
                    return service.getInfoByUserID(params[0]);
                case 111:
                    try {
                        ACache mCache = ACache.get(activity);
                        // Finds the cached oaAccountList entry whose userId matches the member id
                        // and flattens its accountArr by removing brackets and double quotes, so
                        // ["a","b"] becomes a,b. A missing cache entry, a missing userId or a
                        // parse error ends in the catch, which returns "".
                        String result = mCache.getAsString("oaAccountList");
                        JSONArray jsonAry = JSON.parseArray(result);
                        for (int i = 0; i < jsonAry.size(); i++) {
                            JSONObject jsonObj = (JSONObject) jsonAry.get(i);
                            if (jsonObj.getString("userId").equals(LoginUtil.getMemberID())) {
                                return jsonObj.getString("accountArr").replace("[", "").replace("]", "").replaceAll("\"", "");
                            }
                        }
                    } catch (Exception e) {
                        return "";
                    }
                    return "";
                case 188:
                    // Returns the first argument unchanged.
                    return params[0];
            }
            return "";
        }

        @Override
        public void informApp(int code, Activity mActivity, String... params) {
            switch (code) {
                case 10:
                    //实现字体切换时立即改变页面设置方法
                    FontSizeCacheUtil.setFontSize(mActivity, 1);
                    mcache = ACache.get(mActivity);
                    break;
                case 12:
                    mActivity.startActivity(new Intent(mActivity, ShareInfoActivity.class));
                    break;
                case 14:
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 666);
                    } else {
                        //网页图片预览
                        Intent intent = new Intent();
                        intent.putExtra("image_urls", params[0]);
                        // params[1] is parsed as the start position within the image list in
                        // params[0]; text that is not a number throws NumberFormatException.
                        intent.putExtra("position", Integer.valueOf(params[1]));
                        intent.setClass(mActivity, ShowWebImageActivity.class);
                        mActivity.startActivity(intent);
                    }
                    break;
                case 17:
                    FontSizeCacheUtil.setFontSize(mActivity, FontSizeCacheUtil.getFontSize());
                    break;
                // Code 18 uploads a click record asynchronously with the fixed fields "H5" and
                // "1". params[1] is first decoded with IMServiceNoUtil, the same decoding that
                // code 13 offers the page.
                case 18:
                    //上传点击事件
                    checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(mActivity), "H5", "1", params[0], IMServiceNoUtil.decode(params[1]));
                    break;
                case 22:
                    //文档打开查看
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 666);
                    } else {
                        File file = new File(params[0]);
                        if (file.exists())
                            FileUtils.openFile(mActivity, file);
                        else {
                            Toast.makeText(mActivity, "文件不存在", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 24:
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 666);
                    } else {
                        // Records for up to MAX_AUDIO_TIME. audioRecordController exists only
                        // after code 11.
                        audioRecordController.startTimedRecording(mActivity, MAX_AUDIO_TIME);
                    }
                    break;
                case 25:
                    // The path returned by stopRecording goes to lisener.onSuccess, which stores
                    // it and answers the code-11 callback with a new local id; this call itself
                    // returns nothing.
                    lisener.onSuccess(audioRecordController.stopRecording());
                    break;
                case 26:
                    LogFileUtil.getInstance().writeHtmlLog(params[0]);
                    break;
                case 27:
                    //startTime
                    int maxTime = Integer.valueOf(params[0]);
                    // Clamps the page's limit. For example, "90" records for 60, "0" or "-5" for
                    // 30, and "45" for 45. Text that is not a number throws before this point.
                    if (maxTime > MAX_AUDIO_TIME) {
                        maxTime = MAX_AUDIO_TIME;
                    } else {
                        if (maxTime <= 0) {
                            maxTime = DEFAULT_AUDIO_TIME;
                        }
                    }
                    audioRecordController.startTimedRecording(mActivity, maxTime);
                    break;
                // Starts the QR scanner for a result, with request code 0.
                case 29:
                    //去扫描
                    mActivity.startActivityForResult(new Intent(mActivity, CaptureActivity.class), 0);
                    break;
                case 32:
                    // Only the exact string "true" counts as already bound; null or any other
                    // value shows the binding prompt. In both branches the action sits on the
                    // negative button and 取消 on the positive button, and both actions open
                    // MailLoginActivity.
                    if (!"true".equals(MailConfigModel.getFirstBoundMail())) {
                        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(mActivity);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您尚未绑定邮箱，是否立即绑定？");
                        builder.setCancelable(false).setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.startActivity(new Intent(mActivity, MailLoginActivity.class));
                                        dialog.dismiss();
                                    }
                                }

                        );
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(mActivity);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您已绑定过邮箱，无法参加本次活动");
                        builder.setCancelable(false).setNegativeButton("立即进入邮箱", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.startActivity(new Intent(mActivity, MailLoginActivity.class));
                                        dialog.dismiss();
                                    }
                                }

                        );
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    break;
                case 48:
                    // params[0], [1] and [2] become the url, title and file extras of an
                    // ACTION_SEND intent with type "text" and shareType 1. Code 49 sends the same
                    // data to PostTalkByShareActivity and also adds isShareByWebView.
                    Intent intent = new Intent(mActivity, MessageByShareActivity.class);
                    intent.setType("text");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra("shareType", 1);
                    intent.putExtra("url", params[0]);
                    intent.putExtra("title", params[1]);
                    intent.putExtra("file", params[2]);
                    mActivity.startActivity(intent);
                    break;
                case 49:
                    Intent intentWork = new Intent(mActivity, PostTalkByShareActivity.class);
                    intentWork.setType("text");
                    intentWork.setAction(Intent.ACTION_SEND);
                    intentWork.putExtra("shareType", 1);
                    intentWork.putExtra("url", params[0]);
                    intentWork.putExtra("title", params[1]);
                    intentWork.putExtra("file", params[2]);
                    intentWork.putExtra("isShareByWebView", true);
                    mActivity.startActivity(intentWork);
                    break;
                case 61:
                    Intent myintentAI = new Intent();
                    myintentAI.setClass(mActivity, ParameterSettingActivity.class);
                    myintentAI.putExtra("app_id", params[0]).putExtra("app_name", params[1]);
                    mActivity.startActivity(myintentAI);
                    break;
                case 62:
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(mActivity, AppDetailActivity.class);
                    serviceIntent.putExtra("flag", "1");
                    // Only the app id is decoded with IMServiceNoUtil; the name in params[1] is
                    // passed through as given.
                    serviceIntent.putExtra("appId", IMServiceNoUtil.decode(params[0]));
                    serviceIntent.putExtra("app_name", params[1]);
                    mActivity.startActivity(serviceIntent);
                    break;
                case 63:
                    Intent intent139 = new Intent();
                    intent139.setClass(mActivity, VerifyPhoneNum139Activity.class);
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text, including null, gives false.
                    intent139.putExtra("operIsAdd", Boolean.valueOf(params[0]));
                    intent139.putExtra("bindingNum", params[1]);
                    mActivity.startActivity(intent139);
                    break;
                case 109:
                    jumpStartInterface(mActivity);
                    break;
                case 110:
                    suspensionWindow(mActivity);
                    break;
                case 134:
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 666);
                    } else {
                        String url = params[0];
                        // Downloads params[0] through HttpUtil, with params[1] as the third
                        // argument, once read-storage permission is held.
                        HttpUtil.getInstance().downloadFile(params[0], mActivity, params[1]);
                    }
                    break;
                case 138:
                    // Opens a workbench app only if SNManage has a record for the id; otherwise a
                    // toast asks the user to refresh.
                    CollectionAppDTO cApp = SNManage.getInstance().getSNInfo(params[0]);
                    if (cApp == null) {
                        UIHelper.showToast(mActivity, "应用不存在，请刷新工作台再做操作");
                    } else {
                        SNManage.getInstance().openHTML5(mActivity, cApp);
                    }
                    break;
                case 145:
                    Intent intentScan = new Intent(mActivity, CaptureActivity.class);
                    intentScan.putExtra("isOtherFunc", true);
                    intentScan.putExtra("abID", params[0]);
                    intentScan.putExtra("cbFuncName", params[1]);
                    mActivity.startActivityForResult(intentScan, 0);
                    break;
                case 189:
                    // String.valueOf turns a null argument into "null" instead of throwing; only
                    // "1" opens the wireless settings.
                    if ("1".equals(String.valueOf(params[0]))) {
                        mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                    break;
                case 193:
                    // Storage permission is checked against HomeTabHostAcitivity.currentInstance,
                    // not mActivity. The album is started with 1931, the same request code the
                    // result handler checks.
                    if (PhoneRightsUtils.checkStoragePermission(HomeTabHostAcitivity.currentInstance)) {
                        Album.startAlbum(mActivity, 1931, 9, 4, mActivity.getResources().getColor(R.color.color_5da8de),
                                mActivity.getResources().getColor(R.color.color_5da8de), Album.IOSTYPE, "确定", false, false);
                    }
                    break;
                case 194:
                    // fileSelect parses params[0] as JSON, and its picker result comes back under
                    // request code 1941.
                    if (PhoneRightsUtils.checkStoragePermission(HomeTabHostAcitivity.currentInstance)) {
                        fileSelect(mActivity, params[0]);
                    }
                    break;
            }
        }

        @Override
        public void informApp(int code, WebView mWebView, final Activity mActivity, String... params) {
            switch (code) {
                case 139:
                    // Codes 139 and 195 attach the instrumentation library to the given X5
                    // WebView: 139 adds its JS bridge, and 195 starts JS monitoring with params[0]
                    // parsed as an int.
                    NBSWebChromeX5Client.addWebViewBridge(mWebView);
                    break;
                case 195:
                    NBSWebChromeX5Client.initJSMonitorX5(mWebView, Integer.parseInt(params[0]));
                    break;
            }
        }

        @Override
        public boolean getAppInfoBoolean(int code, String... params) {
            switch (code) {
                case 19:
                    // Code 19 reports connectivity for the application context, 59 passes on
                    // oleFilter, and 192 is always true; any other code gives false.
                    return NetworkUtils.isConnected(VWeChatApplication.getApplication()) ? true : false;
                case 59:
                    if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
                        return true;
                    } else {
                        return false;
                    }
                case 192:
                    return true;
            }
            return false;
        }

        @Override
        public boolean getAppInfoBoolean(int code, Activity mActivity, String... params) {
            switch (code) {
                case 133:
                    // Both checks must pass; && evaluates them left to right, so the storage check
                    // is skipped when the camera check fails.
                    if (PhoneRightsUtils.checkCameraPermission(mActivity) && PhoneRightsUtils.checkStoragePermission(mActivity)) {
                        return true;
                    } else {
                        return false;
                    }
            }
            return false;
        }

        @Override
        public int getAppInfoInt(int type, String... params) {
            // Returns 0 for every type.
            return 0;
        }

        @Override
        public List<String> getAppInfoList(int code, String... params) {
            switch (code) {
                case 60:
                    // Looks up an HTML5 parameter array by key. Arrays.asList wraps the array in a
                    // fixed-size list backed by it. A missing key gives null, the same as an
                    // unknown code.
                    String[] mDataStrings = VWeChatApplication.getInstance().html5Param.get(params[0]);
                    if (mDataStrings != null) {
                        List<String> list = Arrays.asList(mDataStrings);
                        return list;
                    } else {
                        return null;
                    }
            }
            return null;
        }

        @Override
        public void informApp(int code, Intent intent, String... param) {

        }
    }

    /**
     * 更新服务器阅读数
     *
     * @param activity
     * @param app_id
     */
    protected void serviceSetLastReadNum(final Activity activity, final String app_id, final String newsID, final WebCallback webCallback) {
       // Code 70 runs only when newsID is non-empty. It sends serviceID (decoded from app_id),
       // newsID and a corpID to service 8001 in the background, then answers the page with a
       // read-count label. An empty newsID sends no request and no callback.
       if(!StringUtils.isEmpty(newsID)) {
		   new AsyncTask<Void, Integer, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					HashMap<String, String> headMap = new HashMap<String, String>();
					headMap.put("serviceID", IMServiceNoUtil.decode(app_id));
					headMap.put("newsID", newsID);
					String type = activity.getIntent().getStringExtra("req_type");
					// The hosting activity's req_type extra gives corpID: customer gives -2,
					// system gives -1, corp gives the user's corp id, and anything else gives "".
					// A missing extra makes type null, and equals then throws inside
					// doInBackground.
					headMap.put("corpID", type.equals("customer") ? "-2" : (type.equals("system") ? "-1" : (type.equals("corp") ? LoginUtil.getCorpID() : "")));
	
					return HttpUtil.getInstance().requestAES(headMap, "8001");
				}
	
				@Override
				protected void onPostExecute(String s) {
					String readNum = "";
					try {
						// finally also runs on these early returns. The page gets "" when the
						// device is offline (after detect's toast) and the error label when the
						// reply is empty.
						if (!detect(activity)) {
							return;
						}
						if ("".equals(s) || s == null) {
							readNum = "连接异常，请重试！";
							return;
						} else {
							JSONObject jsonObject = JSON.parseObject(s);
							String response_code = jsonObject.getString("response_code");
							// For response_code 0000 the body is itself a JSON string, which is
							// parsed again to read graphicRecord; a value of 12 gives 阅读人数 12. A
							// missing response_code throws, and the catch sends the error label.
							if (response_code.equals("0000")) {
								JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("response_body"));
								readNum = "阅读人数 " + jsonObject1.getString("graphicRecord");
								Log.i("readNum",readNum);
							} else {
								readNum = "连接异常，请重试！";
							}
						}
					} catch (Exception e) {
						readNum = "连接异常，请重试！";
						return;
					} finally {
						webCallback.willWork(readNum);
					}
				}
	
			}.execute();
	   }
    }

    /**
     * 获取公告阅读数
     */
    private void setReadNum(final Activity activity, final String ggID, final WebCallback webCallback) {
        // Code 52 follows the same flow as serviceSetLastReadNum, but asks service 2003 by id and
        // reads announcementRecord. When detect fails, finally again sends "".
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                HashMap<String, String> headMap = new HashMap<String, String>();
                headMap.put("id", ggID);

                return HttpUtil.getInstance().requestAES(headMap, "2003");
            }

            @Override
            protected void onPostExecute(String s) {
                String readNum = "";
                try {
                    if (!detect(activity)) {
                        return;
                    }
                    if ("".equals(s) || s == null) {
                        readNum = "连接异常，请重试！";
                        return;
                    } else {
                        // The error label is set before parsing, so any response_code other than
                        // 0000 sends that label.
                        readNum = "连接异常，请重试！";
                        JSONObject jsonObject = JSON.parseObject(s);
                        String response_code = jsonObject.getString("response_code");
                        if (response_code.equals("0000")) {
                            JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("response_body"));
                            readNum = "阅读人数 " + jsonObject1.getString("announcementRecord");
                        }
                    }
                } catch (Exception e) {
                    readNum = "连接异常，请重试！";
                } finally {
                    webCallback.willWork(readNum);
                }
            }

        }.execute();
    }

    //判断网络是否可用
    public boolean detect(Activity mActivity) {
        // Shows a toast and returns false when offline. The async helpers call it in
        // onPostExecute, after the request has already been attempted, so it only decides whether
        // the reply is processed.
        if (!NetworkUtils.isConnected(mActivity)) {
            Toast.makeText(mActivity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Share helper reused by codes 65 to 67 and by toShare while the activity and callback stay
     * the same.
     */
    private ShareProcessor shareProcessor = null;

    /**
     * Handles WeChat and Weibo sharing for one activity and one callback. The constructor runs
     * init, which reads the share URL, logs through reqLogIntf, and creates and registers both SDK
     * APIs. Share results reach the page as short status strings through callback.
     */
    @NBSInstrumented
    private class ShareProcessor implements IWXAPIEventHandler, IWeiboHandler.Response {


        // 微博开放平台上申请应用，appkey将会被赋予，格式为整数，如AppKey：123456
        public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
        // 微博开放平台分配的授权回调地址
        public static final String REDIRECT_URL = "http://www.sina.com";
        // 新浪微博开放平台申请应用时，权限那一项要求至少添加一项，这里申请微博登录权限
        public static final String SCOPE = "email," + "direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write," +
                "statuses_to_me_read,follow_app_official_microblog," + "invitation_write";

        /**
         * Built per instance from the app_name resource. It is the description on both platforms
         * and the title of WeChat timeline shares.
         */
        public final String DES_STR = VWeChatApplication.getApplication().getString(R.string.app_name) + "，办公更高效，信息更安全！一起来" + VWeChatApplication.getApplication().getString(R.string.app_name) + "体验吧！";

        /**
         * Title for WeChat session shares and for the Weibo web page object.
         */
        public final String TITLE_STR = "1分钟了解" + VWeChatApplication.getApplication().getString(R.string.app_name) + "移动智能办公";

        @Override
        public void onReq(BaseReq req) {

        }

        /**
         * Maps WeChat results. Codes other than OK, user-cancel and auth-denied produce no
         * callback to the page.
         */
        @Override
        public void onResp(BaseResp resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    callback.willWork("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.willWork("取消分享");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callback.willWork("分享被拒绝");
                    break;
            }
        }

        /**
         * activity and callback are compared by identity in the listener and in toShare to decide
         * whether this instance can be reused.
         */
        private Activity activity;
        private WebCallback callback;

        /**
         * IWXAPI 是第三方app和微信通信的openapi接口
         */
        private IWXAPI wxApi;
        private IWeiboShareAPI mWeiboShareAPI;

        private ImageView share_weixin1;
        private TextView txt_title;
        private ImageView share_weixin2;
        private ImageView share_sendmsg;
        private ImageView share_copy;
        private ImageView share_qr_code;
        private ImageView share_weibo;

        private LinearLayout ll_cancel;
        private LinearLayout ll_more;
        String url = "";

        private void init() {
            // The share URL is read once, at construction; shareViaWx and shareViaWeibo both build
            // on it.
            url = URLConnect.getShareUrl(activity);
            CommonReq.getInstance(activity).reqLogIntf("11");

            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            wxApi = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WX_APP_ID), false);

            // 将该app注册到微信
            wxApi.handleIntent(activity.getIntent(), this);
            // handleIntent runs before registration and is given the activity's current intent
            // with this object as handler; if that intent carries a WeChat response, it reaches
            // onResp here.
            wxApi.registerApp(activity.getResources().getString(R.string.WX_APP_ID));

            // 创建微博 API 接口对象
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
            // 注册到新浪
            mWeiboShareAPI.registerApp();
        }

        private ShareProcessor(Activity activity, WebCallback webCallback) {
            this.activity = activity;
            this.callback = webCallback;

            init();
        }

        private WebpageObject getWebpageObj(String url) {
            WebpageObject mediaObject = new WebpageObject();
            // Each Weibo web page object gets a fresh GUID as its identify value.
            mediaObject.identify = Utility.generateGUID();

            mediaObject.title = TITLE_STR;
            mediaObject.description = DES_STR;
            // 设置缩略图
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.icon_share);
            mediaObject.setThumbImage(bitmap);
            mediaObject.actionUrl = url;
            return mediaObject;
        }

        /**
         * Shares url as a Weibo web page, using the stored access token or "" when none is stored.
         * When authorisation completes, the new token is saved and the page gets a string
         * containing it; exceptions and cancellation send nothing.
         */
        private void shareViaWeibo() {
            // 1. 初始化微博的分享消息
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            weiboMessage.mediaObject = getWebpageObj(url);

            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            // The transaction is the current time in milliseconds, which keeps the requests of one
            // session apart.
            request.multiMessage = weiboMessage;

            // 3. 发送请求消息到微博，唤起微博分享界面
            AuthInfo authInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity.getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException arg0) {
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // The token parsed from the authorisation bundle replaces any stored one
                    // before the page is told.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(activity.getApplicationContext(), newToken);
                    callback.willWork("onAuthorizeComplete token = " + newToken.getToken());
                }

                @Override
                public void onCancel() {
                }
            });
        }


        //        分享图片到微信
        public void shareViaWxPicture(int scene, Bitmap bmp) {
            // 检查微信是否安装
            if (wxApi.isWXAppInstalled()) {
                // Used by toShare for types 0 and 1: scene 0 goes to a chat session and any other
                // value to the timeline. When WeChat is not installed, the page gets 请安装微信客户端！
                // instead.
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                // The thumbnail is the same bitmap passed through bitmap2Bytes with a 32768-byte
                // limit, and it may still be larger if even the lowest quality does not fit.
                msg.thumbData = bitmap2Bytes(bmp, 32768);  // 设置缩略图

                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());  //某个时间
                req.message = msg;
                req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
            } else {
                callback.willWork("请安装微信客户端！");
            }
        }

        /**
         * Appends "1" to the share URL for a session share and "2" for a timeline share. The title
         * is TITLE_STR for sessions and DES_STR for the timeline, and the icon_v drawable is the
         * thumbnail.
         */
        private void shareViaWx(int scene) {
            if (wxApi.isWXAppInstalled()) {
                // 初始化WXWebpageObject，填写url
                String urlwx = "";
                if (scene == 0) {
                    urlwx = url + "1";
                } else {
                    urlwx = url + "2";
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = urlwx;

                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.description = DES_STR;
                msg.title = (scene == 0) ? TITLE_STR : DES_STR;

                Bitmap thumb = NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.icon_v);
                msg.setThumbImage(thumb);

                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());  //某个时间
                req.message = msg;
                req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                // 调用api接口发送数据到微信
                wxApi.sendReq(req);
            } else {
                callback.willWork("请安装微信客户端！");
            }
        }

        // 微博分享结果回调
        @Override
        public void onResponse(BaseResponse response) {
            // Maps Weibo's numeric result codes 0, 1 and 2 to success, cancel and failure labels;
            // other codes send nothing.
            switch (response.errCode) {
                case 0:
                    callback.willWork("分享成功");
                    break;
                case 1: //用户取消
                    callback.willWork("取消分享");
                    break;
                case 2: //发送失败
                    callback.willWork("分享失败");
                    break;
            }
        }
    }

    /**
     * First tries lossless PNG. If the result is larger than size bytes, the bitmap is re-encoded
     * as JPEG at quality 100, 90, … 20, 10, and then 9, 8, … 1, stopping as soon as it fits. If
     * quality 1 still does not fit, the loop ends at quality 0 and returns that last oversize
     * result.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] result = baos.toByteArray();
        int quality = 100;
        while (result.length > size) {
            if (quality == 0)
                break;
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            result = baos.toByteArray();
            if (quality > 10) {
                quality = quality - 10;
            } else {
                quality--;
            }
        }
        return result;
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixels are allocated. outMimeType is null
     * for a file that cannot be decoded.
     */
    public String getImgMimeType(File f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(f.getPath(), options);
        return options.outMimeType;
    }

    /**
     * Code 47 uploads the recording stored for a local id by calling URLClientUtil.uploadFile with
     * an empty map and "video". Nothing is sent to the page when there are not exactly two
     * parameters, the id is unknown, or the upload returns null.
     */
    private class UploadTask extends AsyncTask<String, String, String> {

        private WebCallback callback;
        private final Activity activity;

        public UploadTask(Activity mActivity, WebCallback webCallback) {
            this.activity = mActivity;
            this.callback = webCallback;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            if (params != null && params.length == 2) {
                //params[0]是网址，params[1]是localId
                String url = params[0];
                String locaId = params[1];
                String path = localRecords.get(locaId);
                if (url != null && path != null) {
                    result = URLClientUtil.uploadFile(new HashMap<String, String>(), path, "video", url);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's reply is placed, unescaped, as the single-quoted argument
                        // of onUploadVoiceSuc.
                        String content = "javascript:onUploadVoiceSuc('" + result + "')";
                        callback.willWork(content);
                    }
                });
            }
        }
    }

    /**
     * Code 74 posts telnum, userid and the page's start and end times as request 1325. Success
     * results and error objects both go unchanged to the same callback.
     */
    private void GetInviteInfo(WebCallback webCallback, String startTime, String endTime) {
        Map<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("telnum", LoginUtil.getLN());
        postDataMap.put("userid", LoginUtil.getMemberID());
        postDataMap.put("startTime", startTime);
        postDataMap.put("endTime", endTime);
        RequestFactor.request(new IRequestListener() {
            @Override
            public void onFailed(Object err) {
                webCallback.willWork(err);
            }

            @Override
            public void onSuccess(Object result) {
                webCallback.willWork(result);
            }
        }, postDataMap, "1325");
    }

    /**
     * 获取客服信息
     *
     * @param activity
     * @param webFlagCallback
     */
    private void getCustomerInfo(final Activity activity, final WebFlagCallback webFlagCallback) {
        // Code 56 shows the loading dialog and posts msisdn and a fixed name to the cached VICURL
        // base plus /VIC/vhall/getVhall. It answers 1 for an empty reply (after a toast), 2 with
        // the url when result is "200", and 3 otherwise or on a parse failure.
        dlg = new LoadingDialog(activity, R.style.dialogNeed, "请稍候...");
        dlg.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                HashMap<String, String> headMap = new HashMap<String, String>();
                mcache = ACache.get(activity);
                String vicUrl = mcache.getAsString("VICURL");
                headMap.put("msisdn", LoginUtil.getLN());
                headMap.put("name", "meter");
                // A missing VICURL entry makes postForm receive an empty URL.
                String url = vicUrl == null ? "" : vicUrl + "/VIC/vhall/getVhall";
                return URLClientUtil.postForm(headMap, url);
            }

            @Override
            protected void onPostExecute(String s) {
                dlg.dismiss();

                try {
                    if (!detect(activity)) {
                        return;
                    }
                    if ("".equals(s) || s == null) {
                        UIHelper.showToast(activity, "连接异常，请检查网络！");
                        webFlagCallback.willWork(1, "");
                        return;
                    } else {
                        // This reply is parsed with org.json, whose getString throws for a missing
                        // key; that ends in the catch and status 3.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(s);
                        String response_code = jsonObject.getString("result");
                        if (response_code.equals("200")) {
                            String url = jsonObject.getString("url");
                            webFlagCallback.willWork(2, url);
                        } else {
                            webFlagCallback.willWork(3, "");
                        }
                    }
                } catch (Exception e) {
                    webFlagCallback.willWork(3, "");
                }
            }

        }.execute();
    }

    /**
     * Code 53 fetches announcement ggID from service 2002. For 0000 the HTML is written by
     * GGUtil.writeHTML; a response_code other than 0000 gives 4 with response_desc, and any
     * exception gives 4 with the error label.
     */
    private void getGGDetail(final Activity activity, final WebFlagCallback webFlagCallback, final String ggID) {
        dlg = new LoadingDialog(activity, R.style.dialogNeed, "请稍候...");
        dlg.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                HashMap<String, String> headMap = new HashMap<String, String>();
                headMap.put("id", ggID);

                return HttpUtil.getInstance().requestAES(headMap, "2002");
            }

            @Override
            protected void onPostExecute(String s) {
                dlg.dismiss();
                try {
                    if (!detect(activity)) {
                        return;
                    }
                    if ("".equals(s) || s == null) {
                        UIHelper.showToast(activity, "连接异常，请检查网络！");
                        webFlagCallback.willWork(1, "");
                        return;
                    } else {
                        JSONObject jsonObject = JSON.parseObject(s);
                        String response_code = jsonObject.getString("response_code");
                        if (response_code.equals("0000")) {
                            JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("response_body"));
                            String html = jsonObject1.getString("announcementInfo");
                            GGUtil.writeHTML("", html);
                            File file = new File("file:///mnt/sdcard/V_WeChat/.HTML_INFO/" + "");
                            if (file.exists()) {
                                String fileUrls = "file:///mnt/sdcard/V_WeChat/.HTML_INFO/" + "";
                                webFlagCallback.willWork(2, fileUrls);
                            } else {
                                webFlagCallback.willWork(3, html);
                            }
                        } else {
                            String response_desc = jsonObject.getString("response_desc");
                            webFlagCallback.willWork(4, response_desc);
                        }
                    }
                } catch (Exception e) {
                    webFlagCallback.willWork(4, "连接异常，请重试！");
                }
            }

        }.execute();
    }

    /**
     * Code 71 posts the user's number to the cached VFCURL base plus /VFC/mail/useMail. It answers
     * 1 for an empty reply, 2 for result "200", and either shows the binding prompt for "0" or
     * sends 5 with the error label for anything else or an exception.
     */
    private void get139Info(final Activity activity, final WebFlagCallback webFlagCallback) {
        dlg = new LoadingDialog(activity, R.style.dialogNeed, "请稍候...");
        dlg.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                HashMap<String, String> headMap = new HashMap<String, String>();
                mcache = ACache.get(activity);
                String vicUrl = mcache.getAsString("VFCURL");
                headMap.put("vwtTel", LoginUtil.getLN());
                String url = vicUrl == null ? "" : vicUrl + "/VFC/mail/useMail";
                return URLClientUtil.postForm(headMap, url);
            }

            @Override
            protected void onPostExecute(String s) {
                dlg.dismiss();
                try {
                    if (!detect(activity)) {
                        return;
                    }
                    if ("".equals(s) || s == null) {
                        UIHelper.showToast(activity, "连接异常，请检查网络！");
                        webFlagCallback.willWork(1, "");
                        return;
                    } else {
                        JSONObject jsonObject = JSON.parseObject(s);
                        String response_code = jsonObject.getString("result");
                        if (response_code.equals("200")) {
                            isAdd = false;
                            try {
                                bindingNum = jsonObject.getString("Mobile_No");
                            } catch (Exception e) {
                                bindingNum = "";
                            }
                            String url = jsonObject.getString("url");

                            // The success value joins three parts with colons: isAdd, which is
                            // always false here, the Mobile_No field and the url, for example
                            // false:123:u.
                            webFlagCallback.willWork(2, isAdd + ":" + bindingNum + ":" + url);
                        } else if (response_code.equals("0")) {
                            // The prompt cannot be cancelled. 确定 sends 3 with "true" and opens
                            // VerifyPhoneNum139Activity with operIsAdd true; 返回 sends 4 with
                            // "false".
                            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                            ((AlertDialog.Builder) builder).setMessage("您尚未绑定139邮箱，请先绑定您的邮箱账号")
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            isAdd = true;
                                            webFlagCallback.willWork(3, "" + isAdd);
                                            Intent intent = new Intent();
                                            intent.setClass(activity, VerifyPhoneNum139Activity.class);
                                            intent.putExtra("operIsAdd", isAdd);
                                            activity.startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            isAdd = false;
                                            webFlagCallback.willWork(4, "" + isAdd);
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            webFlagCallback.willWork(5, "连接异常，请重试！");
                        }
                    }
                } catch (Exception e) {
                    webFlagCallback.willWork(5, "连接异常，请重试！");
                }
            }

        }.execute();
    }

    private void toShare(String type, String imageUrl, Activity mActivity, WebCallback webCallback) {

        // type is parsed before anything is downloaded, so type text that is not a number throws
        // at once. Only values 0 to 3 share; any other value saves the file and then does nothing,
        // with no callback.
        int shareType = Integer.parseInt(type);
        String shareFilePath = Constant.picSavePath1;
        // The file is named by the URL's hashCode, so the same URL always maps to the same file,
        // for example -123.jpg, and a later share overwrites it.
        String shareFileName = imageUrl.hashCode() + ".jpg";

        // The image is downloaded on the calling thread; a failed download or decode answers 分享失败
        // and saves nothing.
        Bitmap bitmap = WebLibraryInit.getBitMBitmap(imageUrl);
        if (bitmap == null) {
            webCallback.willWork("分享失败");
            return;
        }
        ImageUtils.save(bitmap, shareFilePath + File.separator + shareFileName, Bitmap.CompressFormat.JPEG);
        // Types 0 and 1 share the bitmap through ShareProcessor. Type 2 opens
        // MessageByShareActivity with the saved path as thumbnail, and type 3 opens
        // PostTalkByShareActivity with a one-element PhotoUrl list.
        switch (shareType) {
            //分享到微信
            case 0:
                if (shareProcessor == null || shareProcessor.activity != mActivity || shareProcessor.callback != webCallback) {
                    shareProcessor = new ShareProcessor(mActivity, webCallback);
                }
                shareProcessor.shareViaWxPicture(0, bitmap);
                break;
            //分享到朋友圈
            case 1:
                if (shareProcessor == null || shareProcessor.activity != mActivity || shareProcessor.callback != webCallback) {
                    shareProcessor = new ShareProcessor(mActivity, webCallback);
                }
                shareProcessor.shareViaWxPicture(1, bitmap);
                break;
            //分享到消息
            case 2:
                Intent intent = new Intent(mActivity, MessageByShareActivity.class);
                intent.setType("image");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra("thumbnail", shareFilePath + File.separator + shareFileName);
                intent.putExtra("from", "H5_Share");
                mActivity.startActivity(intent);
                break;
            //分享到工作圈
            case 3:
                ArrayList list1 = new ArrayList();
                list1.add(shareFilePath + File.separator + shareFileName);
                Intent intent1 = new Intent(mActivity, PostTalkByShareActivity.class);
                intent1.setType("image");
                intent1.setAction(Intent.ACTION_SEND);
                intent1.putStringArrayListExtra("PhotoUrl", list1);
                intent1.putExtra("isShareByWebView", true);
                mActivity.startActivity(intent1);
                break;
        }
    }

    /**
     * Opens the URL through the instrumentation wrapper and decodes the stream. An IOException,
     * including a malformed URL, is logged and gives null, and so does a stream BitmapFactory
     * cannot decode. The stream is closed in finally whenever it was opened.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        InputStream in = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = NBSInstrumentation.openConnection(url.openConnection());
            conn.connect();
            in = conn.getInputStream();
            map = NBSBitmapFactoryInstrumentation.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    //获取悬浮窗权限
    public static void suspensionWindow(Activity activity) {
        //检查
        boolean isPermissionOK = FloatUtil.setContext(activity).commonROMPermissionCheck();
        // Code 110: when the overlay permission check passes, a toast is shown on the UI thread;
        // otherwise FloatWindowManager requests the permission through applyPermissionNoDialog.
        if (isPermissionOK) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "悬浮窗设置已开启", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            FloatWindowManager.getInstance().applyPermissionNoDialog(activity);
        }
    }

    /**
     * Code 109 delegates to jumpStartInterfaceDetail, with the activity as the context.
     */
    public static void jumpStartInterface(final Activity activity) {
        jumpStartInterfaceDetail(activity);
    }

    /**
     * 获取手机厂商
     */
    public static String getMobileType() {
        // Returns the manufacturer text exactly as the device reports it, so the comparisons below
        // are case-sensitive.
        return Build.MANUFACTURER;
    }

    /**
     * Picks a manufacturer-specific auto-start settings screen by exact comparison against five
     * maker strings; any other maker gets this package's app-details settings.
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it. If startActivity
     * throws, for example because the component is absent, the error is written to the user log
     * and the general settings screen opens instead.
     */
    public static void jumpStartInterfaceDetail(Context context) {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = null;
            if (getMobileType().equals("Xiaomi")) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileType().equals("samsung")) {
                componentName = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (getMobileType().equals("HUAWEI")) {
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
            } else if (getMobileType().equals("vivo")) {
                componentName = ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity");
            } else if (getMobileType().equals("OPPO")) {
                componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
            } else {
                // Every device on GINGERBREAD or later takes this first branch; the FROYO branch
                // only applies to older releases.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
            }
            // In the fallback branch componentName is still null, and setComponent(null) leaves
            // the action and data to resolve the intent.
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            //如果ComponentName的包名和类名获取错误会导致跳转失败
            LogFileUtil.getInstance().writeUserLog("jumpStartInterface:" + e.toString());
            //抛出异常就直接打开设置页面
            intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }

    //文件选择
    private void fileSelect(Activity activity, String jsonStr) {
        // Code 194: params[0] must be JSON with a fileType array of strings. A non-empty array is
        // passed as FILE_TYPE, while an empty one sends no FILE_TYPE extra. MAX_COUNT is fixed at
        // 5.
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        Intent mIntent = new Intent(activity, FileSelectActivity.class);
        mIntent.putExtra("MAX_COUNT", 5);
        List<String> list = JSON.parseArray(jsonObject.getString("fileType"), String.class);
        if (list.size() > 0) {
            mIntent.putExtra("FILE_TYPE", list.toArray(new String[0]));
        }
        mIntent.putExtra("RESULT_CODE", 1941);
        mIntent.putExtra("BUTTON_STR", "确定");
        // 1941 is both the request code and the RESULT_CODE extra, matching the 1941 branch of
        // getAppInfoNeedCallBackIntent, which encodes the chosen files.
        activity.startActivityForResult(mIntent, 1941);
    }
}
