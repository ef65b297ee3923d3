/*
 * Drives the meeting SDK for the app. CheckToken brings the SDK to a logged-in state: when no
 * token is cached, it fetches one with MeetingHttpUtil.GetToken and stores it through setToken,
 * then initialises the SDK, then logs in, and reports the outcome through initListener. The token
 * sits in a static field shared by every caller, and initSDK and SDKlogin both choose their key
 * pair from VWeChatApplication.oleFilter(). joinMeeting needs an initialised SDK; it configures
 * and joins the meeting on the UI thread and registers a status listener that opens
 * MyMeeting1Activity when the meeting starts connecting. The mute methods forward to the SDK's
 * in-meeting audio and video controllers.
 */
package com.bramero.vwechat.videomeeting.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.alibaba.fastjson.JSONObject;
import com.chinamobile.ysx.YSXInMeetingAudioController;
import com.chinamobile.ysx.YSXInMeetingVideoController;
import com.chinamobile.ysx.YSXJoinMeetingOptions;
import com.chinamobile.ysx.YSXJoinMeetingParams;
import com.chinamobile.ysx.YSXMeetingService;
import com.chinamobile.ysx.YSXMeetingServiceListener;
import com.chinamobile.ysx.YSXMeetingSettingsHelper;
import com.chinamobile.ysx.YSXMeetingStatus;
import com.chinamobile.ysx.YSXMessageListener;
import com.chinamobile.ysx.YSXSdk;
import com.chinamobile.ysx.YSXSdkInitializeListener;
import com.chinamobile.ysx.auther.LoginResult;
import com.chinamobile.ysx.auther.YSXLoginResultListener;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.videomeeting.activity.MyMeeting1Activity;

/**
 * 功能:视讯管理类,将云视讯SDK二次封装以更好的适用于营视讯
 */
public class VideoMeetingUtil {
    /**
     * Empty until setToken stores a server token. CheckToken skips the server request when it is
     * non-empty, and SDKlogin always logs in with it.
     */
    private static String Token = "";           // 云视讯登录凭证
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String APP_KEY_VWT = "YOUR_APP_KEY_VWT";
    private static final String APP_SECRET_VWT = "YOUR_APP_SECRET_VWT";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String API_SECRET = "YOUR_API_SECRET";

    /**
     * Created when the class loads, so getInstance returns this same object.
     */
    private static VideoMeetingUtil instance = new VideoMeetingUtil();
    public static VideoMeetingUtil getInstance(){
        if (instance == null){
            instance = new VideoMeetingUtil();
        }
        return instance;
    }

    /**
     * Used for both the init and login steps. Callbacks may arrive on a background thread when the
     * token had to be fetched, because that path runs on GetToken's worker thread.
     */
    public interface initListener {
        void onSuccess();
        void onFailed(String error);
    }


    /**
     * 登录、初始化回调
     */
    public void CheckToken(final Context context, final initListener listener){
        // Four cases. Not initialised with a cached token: initSDK. Not initialised without a
        // token: fetch a token, then setToken. Initialised but logged out: SDKlogin. Initialised
        // and logged in: onSuccess immediately on the caller's thread.
        YSXSdk ysxSdk = YSXSdk.getInstance();
        if (!ysxSdk.isInitialized()){
            if (Token != null && Token.length() > 0) {
                initSDK(context,listener);
            }else {
                MeetingHttpUtil.getInstance().GetToken(new MeetingHttpUtil.httpListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // The cast relies on the body being a JSON object. If it throws,
                        // MeetingHttpUtil only logs the exception, and this listener is never
                        // notified.
                        JSONObject object1 = (JSONObject) object;
                        String token = object1.getString("token");
                        // A reply without a token field fails here and caches nothing, so the next
                        // CheckToken asks the server again.
                        if (token == null) {
                            listener.onFailed("获取Token失败");
                            return;
                        }
                        // Still on GetToken's worker thread, so SDK init and login start from
                        // there.
                        setToken(token,context,listener);
                    }

                    @Override
                    public void onFailure(String error) {
                        // These two codes only show a toast, and the listener receives no
                        // callback. Any other code is appended to the message, e.g. "-1001" gives
                        // "获取Token失败-1001".
                        if ("-1026".equals(error) || "-1005".equals(error)){
                            // 回调在子线程中执行，Toast需切回主线程
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"请联系企业管理员开通该功能使用权限！",Toast.LENGTH_LONG).show();
                                }
                            });
                        }else {
                            listener.onFailed("获取Token失败" +error);
                        }
                    }
                });
            }
        }else {
            // The SDK is already set up, so only login may be missing.
            if (!ysxSdk.isLoggedIn()){
                SDKlogin(listener);
            }else {
                listener.onSuccess();
            }
        }
    }

    /**
     * 根据token,登录SDK
     * @param token
     */
    public void setToken(String token,Context context,initListener listener){
        // Token is static, so this assignment is visible to every caller. It must happen before
        // SDKlogin runs, because login reads this field.
        this.Token = token;
        YSXSdk ysxSdk = YSXSdk.getInstance();
        if (!ysxSdk.isInitialized()){
            initSDK(context,listener);
        }else {
            if (!ysxSdk.isLoggedIn()){
                SDKlogin(listener);
            }else {
                listener.onSuccess();
            }
        }
    }

    private void initSDK(Context context,final initListener listener){
        String app_key,app_sercet;
        // The same condition picks the keys in SDKlogin, so init and login use a matching pair as
        // long as oleFilter() keeps its answer.
        if (VWeChatApplication.getApp().oleFilter()){
            app_key = APP_KEY;
            app_sercet = APP_SECRET;
        }else {
            app_key = APP_KEY_VWT;
            app_sercet = APP_SECRET_VWT;
        }
        YSXSdk.getInstance().initSDK(VWeChatApplication.getApplication(), context, app_key,app_sercet, true, new YSXSdkInitializeListener() {
            @Override
            public void onYSXSdkInitializeResult(int i, int i1) {
                // Result 0 means success and leads straight to login, whose outcome arrives later
                // through its own callback. Any other result ends with onFailed.
                if (i == 0){
                    SDKlogin(listener);
                    YSXSdk ysxsdk = YSXSdk.getInstance();
                    YSXMeetingSettingsHelper settings = ysxsdk.getMeetingSettingsHelper();
                    // showMeetingUi opens MyMeeting1Activity only while this setting is on, and it
                    // is turned on only after a successful init.
                    settings.setCustomizedMeetingUIEnabled(true);     //启用自定义会议界面
                }else {
                    listener.onFailed("SDK初始化失败");
                }
            }
        });
    }

    /**
     * 登录Sdk
     * @param listener
     */
    private void SDKlogin(final initListener listener){
        String app_key,app_sercet;
        if (VWeChatApplication.getApp().oleFilter()){
            app_key = APP_KEY;
            app_sercet = APP_SECRET;
        }else {
            app_key = APP_KEY_VWT;
            app_sercet = APP_SECRET_VWT;
        }
        // Uses whatever Token holds at the time of the call; code 0 from the SDK means logged in.
        YSXSdk.getInstance().loginByToken(Token, app_key, app_sercet, new YSXLoginResultListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                if (loginResult.getCode() == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailed("SDK登陆失败");
                }
            }
        });
    }

    /**
     * 加入会议
     */
    public void joinMeeting(final Activity context,final String meetingId,final String meetingNo){
        // Moves the SDK calls and any Toast onto the UI thread, so joinMeeting can be called from
        // a worker thread such as an httpListener callback.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YSXSdk ysxSdk = YSXSdk.getInstance();
                // Without init, the method shows a toast and returns before joining or registering
                // the status listener. The caller must run CheckToken first.
                if(!ysxSdk.isInitialized()){
                    Toast.makeText(context, "SDK还未初始化，请重试", Toast.LENGTH_LONG).show();
                    return;
                }

                ysxSdk.getMeetingSettingsHelper().setAutoConnectVoIPWhenJoinMeeting(true);
                YSXMeetingService meetingService = ysxSdk.getMeetingService();
                YSXJoinMeetingOptions options = new YSXJoinMeetingOptions();
                // Joins with the camera on, matching setTurnOffMyVideoWhenJoinMeeting(false)
                // below.
                options.no_video = false;

                YSXJoinMeetingParams params = new YSXJoinMeetingParams();
                params.meetingNo = meetingNo;
                // The name shown to other participants comes from the logged-in user.
                params.displayName = LoginUtil.getLNName();

                YSXMeetingSettingsHelper ysxInitializeHelper = ysxSdk.getMeetingSettingsHelper();
                ysxInitializeHelper.setAutoConnectVoIPWhenJoinMeeting(true);    //设置进入会议时，是否自动连接VoIP.
                ysxInitializeHelper.setMuteMyMicrophoneWhenJoinMeeting(false);   //设置进入会议时，是否关闭麦克风.
                ysxInitializeHelper.setTurnOffMyVideoWhenJoinMeeting(false);    //设置进入会议时，是否关闭摄像头.

                meetingService.joinMeetingWithParams(context, meetingId, 0, params, options,
                        new YSXMessageListener() {

                            @Override
                            public void onCallBack(int errCode, String action) {
                                if(errCode == 0){
                                    "".equals(action);
                                }
                            }
                        });
                // Registered on every join. getListener hands back the same listener object each
                // time and only updates which Activity it launches from.
                YSXSdk.getInstance().getMeetingService().addListener(getListener(context));
            }

        });
    }

    /**
     * Created on first use by getListener and reused for all later joins.
     */
    YSXMeetingServiceListener listener;
    /**
     * Held weakly so the long-lived listener does not keep a finished Activity in memory. Once it
     * is cleared, status changes no longer open the meeting screen.
     */
    private WeakReference<Activity> listenerActivity;
    /**
     * Built only once. The Activity passed on the latest call is the one used to launch the
     * meeting screen for later status changes.
     */
    private YSXMeetingServiceListener getListener(final Activity activity){
        listenerActivity = new WeakReference<Activity>(activity);
        if (listener == null){
            listener = new YSXMeetingServiceListener() {
                @Override
                public void onMeetingStatusChanged(YSXMeetingStatus ysxMeetingStatus, int i, int i1) {
                    // Runs on every status change, not only on connecting.
                    YSXSdk.getInstance().getInMeetingService().getInMeetingAudioController().connectAudioWithVoIP();  //连接VoIP语音
                    // Only the connecting status opens the meeting screen.
                    if (ysxMeetingStatus == YSXMeetingStatus.MEETING_STATUS_CONNECTING) {
                        Activity current = listenerActivity.get();
                        if (current != null) {
                            showMeetingUi(current);
                        }
                    }
                }
            };
        }
        return listener;
    }

    /**
     * Does nothing unless the customized meeting UI is enabled.
     */
    private void showMeetingUi(Activity activity) {
        YSXSdk ysxSdk = YSXSdk.getInstance();
        YSXMeetingSettingsHelper ysxInitializeHelper = ysxSdk.getMeetingSettingsHelper();

        if(ysxInitializeHelper.isCustomizedMeetingUIEnabled()){
            Intent intent = new Intent(activity, MyMeeting1Activity.class);
            // Brings an existing MyMeeting1Activity in the task to the front instead of starting
            // another one if connecting is reported again.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    /**
     * 控制会议操作
     */

    public void muteAllAudio(boolean isMuteAll) {
        // true mutes every attendee; false unmutes them all.
        YSXInMeetingAudioController ysxinMeetingAudioController = YSXSdk.getInstance().getInMeetingService().getInMeetingAudioController();
        if(isMuteAll){
           ysxinMeetingAudioController.muteAllAttendeeAudio(true); //关闭所有
        }else{
            ysxinMeetingAudioController.unmuteAllAttendeeAudio();    // 打开所有
        }
    }

    public void muteAttendeeAudio(long id, boolean isMute) {
        YSXInMeetingAudioController ysxinMeetingAudioController = YSXSdk.getInstance().getInMeetingService().getInMeetingAudioController();
        // The controller takes the flag first and the attendee ID second, the reverse of this
        // method's parameters.
        ysxinMeetingAudioController.muteAttendeeAudio(isMute, id);
    }

    public void muteAttendeeVideo(long id, boolean isMute) {
        YSXInMeetingVideoController ysxInMeetingVideoController = YSXSdk.getInstance().getInMeetingService().getInMeetingVideoController();
        // Muting stops the attendee's video. Unmuting goes through askAttendeeStartVideo, so the
        // two directions use different controller calls.
        if(isMute){
            ysxInMeetingVideoController.stopAttendeeVideo(id);    // 停止视频
        }else{
            ysxInMeetingVideoController.askAttendeeStartVideo(id);  //开始视频
        }
    }

    public void muteMyAudio(boolean isMute){
        // Acts on the local user only; isMute is passed through unchanged.
        YSXSdk.getInstance().getInMeetingService().getInMeetingAudioController().muteMyAudio(isMute);
    }

    public void muteMyVideo(boolean isMute){
        // Same as muteMyAudio, for the local camera.
        YSXSdk.getInstance().getInMeetingService().getInMeetingVideoController().muteMyVideo(isMute);
    }
}
