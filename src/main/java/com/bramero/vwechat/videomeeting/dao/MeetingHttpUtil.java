/*
 * Wraps the meeting module's server requests. Each public method builds a parameter map from its
 * own arguments, usually adding the logged-in user's corp ID, mobile or member ID from LoginUtil.
 * It then calls HttpUtil.requestAES with a request code on a new background thread. The raw reply
 * goes to jsonStrDispose, or to jsonStrDispose2 for meeting details; these check response_code and
 * call the caller's httpListener with either the parsed response_body or an error string. Apart
 * from GetVirtualID's empty-input check, listener callbacks therefore run on the worker thread, so
 * callers must switch to the UI thread before touching views.
 */
package com.bramero.vwechat.videomeeting.dao;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

/**
 * @Description 用于管理会议模块相关HTTP请求
 */
public class MeetingHttpUtil {
    /**
     * Created lazily by getInstance. It keeps no per-request state, so every caller can share the
     * one instance.
     */
    private static MeetingHttpUtil mInstance;
    public static MeetingHttpUtil getInstance(){
        if (mInstance == null){
            mInstance = new MeetingHttpUtil();
        }
        return mInstance;
    }

    /**
     *  服务端监听
     */
    public interface httpListener{
        /**
         * Receives whatever JSON.parse produced from response_body, which can be a fastjson
         * JSONObject, a JSONArray or a plain value. In jsonStrDispose it can also be a String
         * message when the body is missing.
         */
        void onSuccess(Object object);
        /**
         * Receives the server's response_code text (for example "-1026"), an exception's toString,
         * or a fixed message such as "jsonStr is null".
         */
        void onFailure(String error);
    }

    /**
     *  消息处理
     */
    private void jsonStrDispose(String jsonStr,httpListener listener){
        if (jsonStr != null){
            // Marks the point where the listener has been handed a result. Any exception caught
            // after that comes from the caller's own callback and must not produce a second,
            // onFailure call. The listener is therefore notified at most once per reply.
            boolean delivered = false;
            try{
                // A reply that is not a JSON object throws here while delivered is still false, so
                // the caller gets onFailure with the exception text.
                JSONObject object = JSON.parseObject(jsonStr);
                String response_code = object.getString("response_code");
                if ("0000".equals(response_code)){
                    // getString returns the body as text whether the server sent a nested object
                    // or a JSON string. For example,
                    // {"response_code":"0000","response_body":{"token":"t"}} yields the text
                    // {"token":"t"}, which parses back to a JSONObject with a token field.
                    String meetid = object.getString("response_body");
                    // JSON.parse returns null when the body field is absent, which selects the
                    // else branch below.
                    Object object1 = JSON.parse(meetid);
                    delivered = true;
                    if (object1 != null){
                        // onSuccess runs inside the try. If the caller's callback throws, for
                        // example on a bad cast, the exception is only logged and onFailure is not
                        // called.
                        listener.onSuccess(object1);
                    }else {
                        // A missing body still counts as success here, and the listener receives
                        // this String instead of parsed JSON. jsonStrDispose2 treats the same case
                        // as a failure.
                        listener.onSuccess("response_body is null");
                    }
                }else {
                    // Any code other than "0000" is passed through as the error text.
                    // VideoMeetingUtil.CheckToken compares this text against specific codes. If
                    // the field is absent, the listener gets null.
                    listener.onFailure(object.getString("response_code"));
                }
            }catch (Exception ex){
                // Exceptions thrown by the listener's own callback are printed and swallowed.
                if (delivered) {
                    ex.printStackTrace();
                    return;
                }
                listener.onFailure(ex.toString());
            }
        }else {
            listener.onFailure("jsonStr is null");
        }
    }
    /**
     * Same flow as jsonStrDispose, with two differences. It writes the raw body to the phone log
     * first, and it reports a missing body through onFailure rather than onSuccess. Only
     * GetMeetingDetail uses it.
     */
    private void jsonStrDispose2(String jsonStr,httpListener listener){
        if (jsonStr != null){
            boolean delivered = false;
            try{
                JSONObject object = JSON.parseObject(jsonStr);
                String response_code = object.getString("response_code");
                if ("0000".equals(response_code)){
                    String meetid = object.getString("response_body");
                    // Logged before parsing, so a body that fails to parse is still recorded.
                    LogFileUtil.getInstance().writePhoneLog("VideoParticipantActivity" +"  +  response_body:  "+ meetid);
                    Object object1 = JSON.parse(meetid);
                    delivered = true;
                    if (object1 != null){
                        listener.onSuccess(object1);
                    }else {
                        listener.onFailure("response_body is null");
                    }
                }else {
                    listener.onFailure(object.getString("response_code"));
                }
            }catch (Exception ex){
                if (delivered) {
                    ex.printStackTrace();
                    return;
                }
                listener.onFailure(ex.toString());
            }
        }else {
            listener.onFailure("jsonStr is null");
        }
    }

    /**
     *  营视讯app获取token  13004
     */
    public synchronized void GetToken(final httpListener listener){
        // Every call starts its own thread. The synchronized modifier only covers creating and
        // starting that thread, so several requests can be in flight at once and their callbacks
        // can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                // VideoMeetingUtil.CheckToken reads the token field of the returned object, so it
                // needs the body to be a JSON object.
                paramsGet.put("mobile",LoginUtil.getLN());
                paramsGet.put("corpId", LoginUtil.getCorpID());
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13004");
                jsonStrDispose(jsonStr,listener);
            }
        }).start();
    }

    /**
     *   营视讯app通过用户id列表添加会议联系人 13005
     */
    public synchronized void InviteContacts(final String meetid, final String receiverIds, final int sendMsg, final httpListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                paramsGet.put("meetId",meetid);
                paramsGet.put("userId",LoginUtil.getMemberID());
                paramsGet.put("receiverIds",receiverIds);
                // sendMsg is sent as its decimal text, e.g. 1 becomes "1". receiverIds is passed
                // exactly as the caller joined it.
                paramsGet.put("sendMsg",String.valueOf(sendMsg));
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13005");
                jsonStrDispose(jsonStr,listener);
            }
        }).start();
    }

    /**
     *  营视讯app查询会议联系人列表 13006
     */
    public synchronized void GetContactsList(final int pagePosition, final int pageSize, final httpListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                paramsGet.put("corpId", LoginUtil.getCorpID());
                // Paging values are sent as text, e.g. page 2 and size 20 become "2" and "20".
                paramsGet.put("page",String.valueOf(pagePosition));
                paramsGet.put("size",String.valueOf(pageSize));
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13006");
                jsonStrDispose(jsonStr,listener);
            }
        }).start();
    }

    /**
     *   营视讯app-创建立即会议 13007
     */
    public synchronized void CreateInstantMeeting(final String otherUserIds, final String meetId, final String meetingNo, final String topic, final int meetingType, final httpListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                paramsGet.put("userId",LoginUtil.getMemberID());
                paramsGet.put("otherUserIds",otherUserIds);
                paramsGet.put("meetId",meetId);
                paramsGet.put("meetingNo",meetingNo);
                paramsGet.put("topic",topic);
                // meetingType is sent as its decimal text.
                paramsGet.put("meetingType",String.valueOf(meetingType));
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13007");
                jsonStrDispose(jsonStr,listener);
            }
        }).start();
    }

    /**
     *  营视讯app获取会议列表 13008
     */
    public synchronized void GetMeetingList(final Activity activity, final int page, final int status, final httpListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                paramsGet.put("corpId",LoginUtil.getCorpID());
                paramsGet.put("mobile",LoginUtil.getLN());
                paramsGet.put("page", String.valueOf(page));
                // Page size is fixed at 10 here, whereas GetContactsList takes it from the caller.
                paramsGet.put("size", "10");
                paramsGet.put("status", String.valueOf(status));
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13008");
                jsonStrDispose(jsonStr,listener);
            }
        }).start();
    }

    /**
     * 营视讯app获取会议详情 13009
     */
    public synchronized void GetMeetingDetail(final String meetId, final httpListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                paramsGet.put("corpId",LoginUtil.getCorpID());
                paramsGet.put("mobile",LoginUtil.getLN());
                paramsGet.put("meetId", meetId);
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13009");
                // The whole reply is logged before handling. jsonStrDispose2 then treats a missing
                // body as a failure.
                LogFileUtil.getInstance().writePhoneLog("VideoParticipantActivity" +"  +  jsonStr:  "+ jsonStr);
                jsonStrDispose2(jsonStr,listener);
            }
        }).start();
    }

    /**
     * 营视讯app创建预约会议 13010
     */
    public synchronized void CreateReserveMeeting(final String topic, final String startTime, final int duration, final String virtualUserIds, final httpListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                paramsGet.put("corpId", LoginUtil.getCorpID());
                paramsGet.put("mobile", LoginUtil.getLN());
                paramsGet.put("topic", topic);
                // startTime is sent unchanged, so the caller decides its format. duration is sent
                // as decimal text.
                paramsGet.put("startTime", startTime);
                paramsGet.put("duration", String.valueOf(duration));
                paramsGet.put("virtualUserIds", virtualUserIds);
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13010");
                jsonStrDispose(jsonStr,listener);
            }
        }).start();
    }

    /**
     * 营视讯app编辑预约会议 13011
     */
    public synchronized void EditReserveMeeting(final String topic, final String meetId, final String startTime, final int duration, final String virtualUserIds, final httpListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                paramsGet.put("corpId", LoginUtil.getCorpID());
                paramsGet.put("mobile", LoginUtil.getLN());
                // Sends the same fields as CreateReserveMeeting plus meetId, which identifies the
                // meeting to change.
                paramsGet.put("meetId", meetId);
                paramsGet.put("topic", topic);
                paramsGet.put("startTime", startTime);
                paramsGet.put("duration", String.valueOf(duration));
                paramsGet.put("virtualUserIds", virtualUserIds);
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13011");
                jsonStrDispose(jsonStr,listener);
            }
        }).start();
    }

    /**
     * 营视讯app删除预约会议 13012
     */
    public synchronized void DeleteReserveMeeting(final String meetId, final httpListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                paramsGet.put("corpId", LoginUtil.getCorpID());
                paramsGet.put("mobile", LoginUtil.getLN());
                // Only the meeting ID and the user's corp and mobile are sent.
                paramsGet.put("meetId", meetId);
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13012");
                jsonStrDispose(jsonStr,listener);
            }
        }).start();
    }

    /**
     * 营视讯app 修改预约会议-添加成员 13013
     */
    public synchronized void AddMeetingContacts(final String meetId, final String addVirtualUserIds, final httpListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsGet = new HashMap<>();
                paramsGet.put("corpId", LoginUtil.getCorpID());
                paramsGet.put("mobile", LoginUtil.getLN());
                paramsGet.put("meetId", meetId);
                // addVirtualUserIds is passed as a single string already joined by the caller.
                paramsGet.put("addVirtualUserIds", addVirtualUserIds);
                String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13013");
                jsonStrDispose(jsonStr,listener);
            }
        }).start();
    }

    /**
     * 营视讯app获取云视讯中对应的useid  13015
     */
    public synchronized void GetVirtualID(final String userIds, final httpListener listener){
        // When StringUtils.isNotEmpty rejects userIds, no thread is started and no request is
        // sent.
        if (StringUtils.isNotEmpty(userIds)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> paramsGet = new HashMap<>();
                    paramsGet.put("otherUserIds", userIds);
                    String jsonStr = HttpUtil.getInstance().requestAES(paramsGet, "13015");
                    jsonStrDispose(jsonStr,listener);
                }
            }).start();
        }else {
            // Unlike the other failures in this class, this one is delivered synchronously on the
            // calling thread.
            listener.onFailure("userIds is empty");
        }
    }

}
