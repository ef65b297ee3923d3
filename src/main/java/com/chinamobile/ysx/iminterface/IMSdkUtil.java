/*
 * Wraps the Hyphenate IM client for meeting invitations. initIM must run first: it saves the two
 * contexts, builds EMOptions with optional vendor push, and initializes EMClient. loginHuanXin
 * then signs in asynchronously and, on success, registers a message listener and a connection
 * listener. The message listener turns each text message's JSON into an InviteMeeting through
 * parseInviteMeetingInfo. It sends action 3 through parseSipInfo and callDevice to the Zoom
 * room-system callout, and hands every other action to the caller's ImMessageListener. Listeners
 * are kept in fields so that repeated logins replace them rather than stack them.
 */
package com.chinamobile.ysx.iminterface;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.ysx.auther.SipDeviceInfo;
import com.chinamobile.ysx.utils.StringUtil;
import com.chinamobile.ysx.utils.logging.Logcat;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.push.EMPushConfig;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.hyphenate.push.PushListener;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import us.zoom.sdk.InviteRoomSystemHelper;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.RoomSystemDevice;
import us.zoom.sdk.ZoomSDK;

public class IMSdkUtil {
    /**
     * Created lazily by getInstance, and every caller of getInstance shares this one object with
     * its listener and context fields.
     */
    private static IMSdkUtil instance;
    /**
     * This class builds it on the first successful login and reuses it on later logins, so it
     * keeps forwarding to the ImMessageListener passed to that first login.
     */
    EMMessageListener msgListener;
    /**
     * Replaced on every successful login, after the previous one has been unregistered.
     */
    private EMConnectionListener connectionListener;
    /**
     * Assigned only by initIM and read by isMainProcess on the first successful login, so initIM
     * has to run before loginHuanXin.
     */
    private Context context;
    /**
     * Assigned only by initIM and handed to the HMS push helper on the first successful login.
     */
    private Application appContext;

    /**
     * synchronized stops two threads that call this at the same time from each creating an
     * instance.
     */
    public static synchronized IMSdkUtil getInstance() {
        if (instance == null) {
            instance = new IMSdkUtil();
        }
        return instance;
    }

    /**
     * Logs out with empty callbacks, so neither success nor failure reaches the caller. This
     * object's listener fields are left as they are.
     */
    public void logoutIm() {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int i, String s) {
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * Starts an asynchronous login, and nothing is set up until onSuccess runs in the SDK
     * callback. Failures are only logged and are not passed to either listener argument.
     */
    public void loginHuanXin(String username, String password, ImConnectionListener imConnectionListener, ImMessageListener imMessageListener) {
        try {
            EMClient.getInstance().login(username, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Only the first successful login enters this block, so the message listener
                    // and the push setup inside it are each created once per IMSdkUtil instance.
                    if (msgListener == null) {
                        msgListener = new EMMessageListener() {

                            @Override
                            public void onMessageReceived(List<EMMessage> messages) {
                                // Each continue below skips only the current message; the
                                // remaining messages in the batch are still handled.
                                if (messages != null && messages.size() > 0) {
                                    for (int i = 0; i < messages.size(); i++) {
                                        EMMessage message = messages.get(i);
                                        if (message != null) {
                                            // The body is cast to a text body, and its text is
                                            // expected to be a JSON object.
                                            String msg = ((EMTextMessageBody) message.getBody()).getMessage();
                                            Logcat.i("im", "messagereceived:" + msg);
                                            if (TextUtils.isEmpty(msg))
                                                continue;
                                            try {
                                                // The send time is read here with org.json before
                                                // filerObject runs. If the text is not JSON or has
                                                // no SendTime key, the JSONException is only
                                                // printed. The message then still goes on to
                                                // parseInviteMeetingInfo below, without the time
                                                // check.
                                                org.json.JSONObject jsoObjectJSONObject = new org.json.JSONObject(msg);
                                                String SendTime = jsoObjectJSONObject.getString("SendTime");
                                                StringUtil.filerObject(jsoObjectJSONObject);
                                                Logcat.d("im", "received" + jsoObjectJSONObject);
                                                // When TimeUtil rejects the send time, this message
                                                // is dropped.
                                                if (!TimeUtil.isHuanxinImNotify(TimeUtil.formatTime(SendTime)))
                                                    continue;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // The same text is parsed again with fastjson. A null
                                            // result means empty text or a parse failure, and the
                                            // message is skipped.
                                            InviteMeeting meeting = parseInviteMeetingInfo(msg);
                                            if (meeting == null) {
                                                continue;
                                            }
                                            // Action 3 carries room-system devices and is handled
                                            // here without telling the ImMessageListener. Any
                                            // other value, including the -1 used when Action is
                                            // absent, is forwarded as an InviteMeeting.
                                            if (meeting.getAction() == 3) {
                                                List<SipDeviceInfo> deviceInfoList = parseSipInfo(msg);
                                                if (deviceInfoList == null || deviceInfoList.size() == 0) {
                                                    continue;
                                                }
                                                for (int j = 0; j < deviceInfoList.size(); j++) {
                                                    // Each device is tried in order, and callDevice
                                                    // itself decides whether the current meeting
                                                    // matches.
                                                    callDevice(deviceInfoList.get(j));
                                                }
                                            } else {
                                                imMessageListener.onMeassageReceived(meeting);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCmdMessageReceived(List<EMMessage> messages) {

                            }

                            @Override
                            public void onMessageRead(List<EMMessage> messages) {

                            }

                            @Override
                            public void onMessageDelivered(List<EMMessage> message) {

                            }

                            @Override
                            public void onMessageRecalled(List<EMMessage> messages) {

                            }

                            @Override
                            public void onMessageChanged(EMMessage message, Object change) {

                            }
                        };
                        // HMS agent setup and the push error listener run only in the app's main
                        // process, as judged by isMainProcess with the context saved by initIM.
                        if (isMainProcess(context)) {
                            HMSPushHelper.getInstance().initHMSAgent(appContext);/** init huawei agent */
                            EMPushHelper.getInstance().setPushListener(new PushListener() {
                                @Override
                                public void onError(EMPushType pushType, long errorCode) {
                                    EMLog.e("PushClient", "Push client occur a error: " + pushType + " - " + errorCode);
                                }
                            });
                        }
                    }
                    // Groups and conversations are loaded after every successful login, not just
                    // the first.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    // Removing before adding leaves exactly one registration of msgListener even
                    // when login succeeds several times.
                    EMClient.getInstance().chatManager().removeMessageListener(msgListener);
                    EMClient.getInstance().chatManager().addMessageListener(msgListener);

                    // The connection listener from a previous login is removed before the new one
                    // is added, so each connection event is reported once.
                    if (connectionListener != null) {
                        EMClient.getInstance().removeConnectionListener(connectionListener);
                    }
                    // A fresh listener is built on each login so it forwards to this call's
                    // ImConnectionListener. onDisconnected passes the SDK's int code through
                    // unchanged.
                    connectionListener = new EMConnectionListener() {
                        @Override
                        public void onConnected() {
                            Logcat.i("im", "onConnected");
                            imConnectionListener.onConnected();
                        }

                        @Override
                        public void onDisconnected(int i) {
                            Logcat.i("im", "onDisconnected" + i);
                            imConnectionListener.onDisconnected(i);
                        }
                    };
                    EMClient.getInstance().addConnectionListener(connectionListener);
                }

                @Override
                public void onProgress(int i, String s) {
                }

                @Override
                public void onError(int i, String s) {
                    // Only the message text is logged; the int error code is dropped.
                    Logcat.w("IM   onError", "==" + s);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously by the login call itself. Later failures
            // arrive in onError instead.
            e.printStackTrace();
        }
    }

    /**
     * Must run before loginHuanXin. imp must not be null, since its getters are called
     * unconditionally, while server may be null.
     */
    public void initIM(Application appContext, Context context, IMOflineLinePushConfig imp, IMServer server) {
        this.context = context;
        this.appContext = appContext;
        EMOptions options = new EMOptions();
        // For example, a SENDERID with an empty Mi key leaves options without any push config, so
        // none of the four push services is enabled through the builder.
        if (!TextUtils.isEmpty(imp.getSENDERID()) && !TextUtils.isEmpty(imp.getMI_PUSH_APP_KEY())) {
            EMPushConfig.Builder builder = new EMPushConfig.Builder(context);
            builder.enableVivoPush()
                    .enableMiPush(imp.getMI_PUSH_APPID(), imp.getMI_PUSH_APP_KEY())
                    .enableHWPush()
                    .enableFCM(imp.getSENDERID());
            options.setPushConfig(builder.build());
        }
        String key = "";
        // With no server object a fixed built-in key is used. Otherwise only the server's AppKey
        // is read, and its chat and REST addresses are not applied here.
        if (server == null) {
            key = "EASEMOB_APP_KEY_PLACEHOLDER";
        } else {
            key = server.getAppKey();
        }
        Log.e("imappkey", key);
        options.setAppKey(key);
        // With auto-login off, each app start needs an explicit loginHuanXin before messages
        // arrive. Invitations are not accepted automatically.
        options.setAcceptInvitationAlways(false);
        options.setAutoLogin(false);

        // 初始化
        EMClient.getInstance().init(context, options);
        EMClient.getInstance().setDebugMode(true);
    }

    /**
     * check whether the current process is the main process
     *
     * @param context
     * @return true if it is main process
     */
    public boolean isMainProcess(Context context) {
        // Finds this process's pid among the running app processes and treats it as main when its
        // process name equals the package name. If the pid is not listed, the result is false.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return context.getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    /**
     * Every key is optional and falls back to the default set below. Any exception while parsing
     * yields null, which makes the caller drop that message.
     */
    private InviteMeeting parseInviteMeetingInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject == null) {
                return null;
            }

            // With these defaults, a message with no known keys still yields an InviteMeeting with
            // Action -1, AnswerCode -1, MeetingNo 0, false flags and empty strings.
            boolean IsMeetingEnd = false;// 会议是否结束
            String OwnerId = "";// 会议创建者Id
            String UTCSendTime = "";// 推送时间
            long MeetingNo = 0;// 会议号
            String MeetingId = "";// 会议号
            int Action = -1;// 动作
            String Topic = "";// 会议主题
            String Ids = "";// 用户id
            String StartTime = "";// 会议开始时间
            int MeetingType = 0;// 会议类型
            String SendTime = "";// 推送时间
            String UserName = "";// 用户名字
            String HeadPath = "";// 用户头像路径
            boolean DisableAudio = false;// 禁音
            boolean DisableVideo = false;// 禁视频
            int AnswerCode = -1;
            String Mobile = "";// 手机号

            if (jsonObject.containsKey("IsMeetingEnd")) {
                IsMeetingEnd = jsonObject.getBoolean("IsMeetingEnd");
            }
            if (jsonObject.containsKey("OwnerId")) {
                OwnerId = jsonObject.getString("OwnerId");
            }

            if (jsonObject.containsKey("UTCSendTime")) {
                UTCSendTime = jsonObject.getString("UTCSendTime");
            }
            if (jsonObject.containsKey("MeetingNo")) {
                // getLongValue and getIntValue return primitives, so a present but null MeetingNo,
                // Action or MeetingType comes back as 0.
                MeetingNo = jsonObject.getLongValue("MeetingNo");
            }
            if (jsonObject.containsKey("MeetingId")) {
                MeetingId = jsonObject.getString("MeetingId");
            }
            if (jsonObject.containsKey("Action")) {
                Action = jsonObject.getIntValue("Action");
            }
            if (jsonObject.containsKey("Topic")) {
                Topic = jsonObject.getString("Topic");
            }
            if (jsonObject.containsKey("Id")) {
                Ids = jsonObject.getString("Id");
            }
            if (jsonObject.containsKey("StartTime")) {
                StartTime = jsonObject.getString("StartTime");
            }
            if (jsonObject.containsKey("MeetingType")) {
                MeetingType = jsonObject.getIntValue("MeetingType");
            }
            if (jsonObject.containsKey("SendTime")) {
                SendTime = jsonObject.getString("SendTime");
            }
            if (jsonObject.containsKey("UserName")) {
                UserName = jsonObject.getString("UserName");
            }
            if (jsonObject.containsKey("HeadPath")) {
                HeadPath = jsonObject.getString("HeadPath");
            }
            if (jsonObject.containsKey("DisableAudio")) {
                DisableAudio = jsonObject.getBoolean("DisableAudio");
            }
            if (jsonObject.containsKey("DisableVideo")) {
                DisableVideo = jsonObject.getBoolean("DisableVideo");
            }
            // getBoolean and getInteger return boxed values, so a key present with a null value
            // makes the unboxing throw, and the catch below returns null. For example,
            // {"Action":1,"AnswerCode":null} is dropped, while {"Action":1} yields AnswerCode -1.
            if (jsonObject.containsKey("AnswerCode")) {
                AnswerCode = jsonObject.getInteger("AnswerCode");
            }
            if (jsonObject.containsKey("Mobile")) {
                Mobile = jsonObject.getString("Mobile");
            }
            InviteMeeting item = new InviteMeeting();
            item.setMeetingEnd(IsMeetingEnd);
            item.setOwnerId(OwnerId);
            item.setUTCSendTime(UTCSendTime);
            item.setAction(Action);
            item.setIds(Ids);
            item.setMeetingId(MeetingId);
            item.setMeetingNo(MeetingNo);
            item.setMeetingType(MeetingType);
            item.setStartTime(StartTime);
            item.setTopic(Topic);
            item.setSendTime(SendTime);
            item.setUserName(UserName);
            item.setHeadPath(HeadPath);
            item.setDisableAudio(DisableAudio);
            item.setDisableVideo(DisableVideo);
            item.setAnswerCode(AnswerCode);
            item.setMobile(Mobile);
            return item;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one SipDeviceInfo per entry of the Devices array, each stamped with the top-level
     * MeetingNo and SendTime. A message without Devices gives an empty list, which the caller
     * skips, and any parse error gives null. For example,
     * {"MeetingNo":88,"Devices":[{"IP":"a","DeviceType":2},{}]} yields two entries with MeetingNo
     * 88; the second has an empty IP and name and type 0.
     */
    private List<SipDeviceInfo> parseSipInfo(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(msg);
            List<SipDeviceInfo> infoList = new ArrayList<SipDeviceInfo>();
            long MeetingNo = 0;
            String SendTime = "";
            if (json.has("MeetingNo")) {
                // getLong throws when MeetingNo cannot be read as a number, which makes the whole
                // method return null.
                MeetingNo = json.getLong("MeetingNo");
            }
            if (json.has("SendTime")) {
                SendTime = json.getString("SendTime");
            }
            if (json.has("Devices")) {
                JSONArray devices = json.getJSONArray("Devices");
                if (devices != null) {
                    for (int i = 0; i < devices.length(); i++) {
                        org.json.JSONObject temp = devices.getJSONObject(i);
                        if (temp != null) {
                            String DeviceName = "";
                            int DeviceType = 0;
                            String IP = "";
                            if (temp.has("DeviceName")) {
                                DeviceName = temp.getString("DeviceName");
                            }
                            if (temp.has("DeviceType")) {
                                DeviceType = temp.getInt("DeviceType");
                            }
                            if (temp.has("IP")) {
                                IP = temp.getString("IP");
                            }
                            SipDeviceInfo info = new SipDeviceInfo();
                            info.setMeetingNo(MeetingNo);
                            info.setSendTime(SendTime);
                            info.setDeviceType(DeviceType);
                            info.setIp(IP);
                            info.setDeviceName(DeviceName);
                            infoList.add(info);
                        }
                    }
                }
            }
            return infoList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns without acting when there is no meeting service or the meeting check below fails.
     * For example, a device for meeting 88 is ignored while the user is in meeting 77.
     */
    private void callDevice(SipDeviceInfo info) {
        if (info == null) {
            return;
        }

        ZoomSDK.getInstance().isInitialized();
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if (meetingService == null) {
            return;
        }
        MeetingStatus status = meetingService.getMeetingStatus();
        long rtcMeetingNumber = meetingService.getCurrentRtcMeetingNumber();
        // only call out to the room system when already in the meeting it was invited to
        if (status == MeetingStatus.MEETING_STATUS_INMEETING && rtcMeetingNumber == info.getMeetingNo()) {
            InviteRoomSystemHelper inviteRoomSystemHelper = meetingService.getInviteRoomSystemHelper();
            String IP = info.getIp();
            int type = info.getDeviceType();
            // The new device gets only the IP and type; the device name and send time from the
            // message are not used.
            RoomSystemDevice device = new RoomSystemDevice();
            device.setIp(IP);
            device.setDeviceType(type);
            inviteRoomSystemHelper.callOutRoomSystem(device);
        }
    }
}
