/*
 * Builds protobuf requests for chat text, heartbeats, message-status checks, role lookups and
 * history fetches, and hands them to the shared connection singleton. One process-wide instance
 * holds the application context and a single-thread executor. Heartbeats and status queries run on
 * that executor in submission order, off the caller's thread. Heartbeat replies and history
 * replies are awaited by polling a field on the application object every 500 ms; the field is
 * cleared once read, and the wait ends at a time limit or when the network drops. The time of the
 * last heartbeat sent is kept in a cache under one key, so the five-minute limit holds across
 * calls.
 */
package com.bramero.vwechat.netty.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.common.ReqServerBack;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: IM 工具类
 */
@NBSInstrumented
public class ChatUtil {

    /**
     * The application context, not the caller's, so the singleton does not keep an Activity alive.
     */
    private Context context;
    private static volatile ChatUtil instance;
    /**
     * A task submitted by sendHeartBeat can wait up to 15 s for its reply, and any status query
     * queued behind it waits until then.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    Map<String, Long> timeCache = new HashMap<>();

    private ChatUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Cache key for the last heartbeat send time, stored as a decimal string of epoch
     * milliseconds.
     */
    private String heartKey = "response_heart";

    /**
     * When nothing is stored, it stores and returns the current time, so the first check counts as
     * fresh and a non-forced heartbeat is sent only after 300 s. A non-numeric stored value makes
     * parseLong throw NumberFormatException.
     */
    public Long getHeartTime() {
        Long hearTime = null;
        String str = ACache.create().getAsString(heartKey);
        if (str == null || str.length() <= 0) {
            hearTime = System.currentTimeMillis();
            saveHeartTime(hearTime);
        } else {
            hearTime = Long.parseLong(str);
        }
        return hearTime;
    }

    /**
     * Double-checked locking on a volatile field; only the first caller's context is used, and
     * later callers' contexts are ignored.
     */
    public static ChatUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatUtil.class) {
                if (instance == null) {
                    instance = new ChatUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends without waiting for a reply and ignores whether the send succeeded; taskId must parse
     * as a long, or NumberFormatException is thrown.
     */
    public void sendMessage(String message, String taskId) {
        VWTProtocol.MessageRelated.Builder msg = VWTProtocol.MessageRelated.newBuilder();
        msg.setRequestId(UUID.randomUUID().toString());
        msg.setDestinationType(1);
        msg.setContent(message);
        msg.setType(1);
        msg.setTaskId(new Long(taskId));
        ChatConnection.getInstance().sendRequestWithContext(context, VWTProtocol.Packet.Head.MessageRelated, msg.build().toByteString());
    }

    public void saveHeartTime(Long time) {
        ACache.create().put(heartKey, time + "");
    }

    /**
     * @param type false:发送間隔超过5分钟才发送心跳, true:立即发送
     */
    public synchronized void sendHeartBeat(boolean type, final int retry) {
        // Returns at once; the synchronized lock covers only the submit, and the work runs later
        // on the executor thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Long heartTime = getInstance(VWeChatApplication.getApplication()).getHeartTime();
                // Worked case with type false: stored time 200 s ago gives 200000 < 300000, so
                // nothing is sent; at 300 s or more the heartbeat goes out. With type true it is
                // always sent.
                if (type || (heartTime != null && System.currentTimeMillis() - heartTime >= 300000L)) {
                    VWTProtocol.HeartBeat.Builder msg = VWTProtocol.HeartBeat.newBuilder();
                    msg.setRequestId("response_" + LoginUtil.getAllMemberID());

                    boolean success = ChatConnection.getInstance().sendRequestWithContext(null, VWTProtocol.Packet.Head.HEARTBEAT, msg.build().toByteString());
                    if (success) {
                        // Records the send time, not the reply time, so the five-minute window
                        // starts even if no reply ever arrives.
                        saveHeartTime(System.currentTimeMillis());
                        LogFileUtil.getInstance().writeUserLog("成功发送回执心跳");
                        long time = System.currentTimeMillis();

                        // 等待心跳回执，最多15秒
                        while ((System.currentTimeMillis() - time <= 1000 * 15) && NetworkUtils.isConnected(VWeChatApplication.getApplication())) {
                            // The reply is taken from a field that other code sets; clearing it at
                            // once stops a later heartbeat from reading a stale reply.
                            if (VWeChatApplication.getInstance().heartBeat != null) {
                                VWTProtocol.Response resp = VWeChatApplication.getInstance().heartBeat;
                                VWeChatApplication.getInstance().heartBeat = null;
                                // A negative code forces a disconnect and zero is only logged; a
                                // positive code also ends the wait without further action.
                                if (resp.getResponseCode() < 0) {
                                    ConnUtil.logDebug("errorConn心跳异常");
                                    LogFileUtil.getInstance().writeUserLog("errorConn心跳异常：" + resp.getResponseCode());
                                    ChatConnection.getInstance().handleDisconnect(context);
                                } else if (resp.getResponseCode() == 0) {
                                    ConnUtil.logDebug("normalConn 心跳正常" + retry);
                                    LogFileUtil.getInstance().writeUserLog("normalConn 心跳正常" + retry);
                                }
                                // Returning here skips the forced disconnect below, which runs
                                // only when no reply was seen.
                                return;
                            }
                            try {
                                // At 500 ms per poll, the 15 s window allows about 30 checks.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                        // Reached when 15 s pass without a reply, or when the network is reported
                        // down during the wait.
                        ChatConnection.getInstance().handleDisconnect(context);
                    } else {
                        LogFileUtil.getInstance().writeUserLog("回执心跳发送失败");
                        ChatConnection.getInstance().handleDisconnect(context);
                    }
                }
            }
        });

    }

    /**
     * A null callback means nothing is sent at all, since there would be no way to report the
     * result.
     */
    public synchronized void requestMessageStatus(final String msgId, final long groupId, final boolean isMyGroup, final ChatUtil.ResultCallback callback) {
        if (callback == null) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                VWTProtocol.MessageRelated.Builder msg = VWTProtocol.MessageRelated.newBuilder();
                msg.setRequestId(UUID.randomUUID().toString());
                msg.setType(2);
                // Type 2 request whose content is a JSON object with roleId, msgId, userName and
                // isMyGroup, addressed by group id through the task id field.
                JSONObject json = new JSONObject();
                json.put("roleId", LoginUtil.getMemberID());
                json.put("msgId", msgId);
                json.put("userName", LoginUtil.getLNName());
                json.put("isMyGroup", isMyGroup);
                msg.setDestinationType(1);
                msg.setTaskId(groupId);
                msg.setContent(json.toString());
                // The reply is matched by request id. Code 0 passes the server time to onSuccess
                // as a string, and any other code passes the code and the UTF-8 body to onError. A
                // transport failure reports the retry count as the code, with an empty message.
                ReqServerBack.getInstance(context).sendRequest(msg.getRequestId(), VWTProtocol.Packet.Head.MessageRelated, msg.build().toByteString(), new ReqServerBack.ResponseCallback() {
                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getServerTime() + "");
                        } else {
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                        }
                    }
                    @Override
                    public void onError(int retry) {
                        callback.onError(retry, "");
                    }
                });
            }
        });
    }

    /**
     * Type 0 request with content such as {"roleIds":"..."}; sent without waiting, and no reply is
     * returned here.
     */
    public void queryRoleInfo(String roleIds){

        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("roleIds",roleIds);

        VWTProtocol.RequestAction.Builder req = VWTProtocol.RequestAction.newBuilder();
        req.setRequestId(UUID.randomUUID().toString());
        req.setType(0);
        req.setContent(NBSJSONObjectInstrumentation.toString(new org.json.JSONObject(hashMap)));

        ChatConnection.getInstance().sendRequestWithContext(context,VWTProtocol.Packet.Head.RequestAction,req.build().toByteString());
    }

    /**
     * Blocks the calling thread for up to 40 s, asking for the last 10 days of history. It returns
     * null on timeout or when the network drops.
     */
    public CustomPacket fetchHistoryMessages() {
        VWTProtocol.ImMessageHis.Builder msg = VWTProtocol.ImMessageHis.newBuilder();
        msg.setRequestId(UUID.randomUUID().toString());
        msg.setDays(10);
        msg.setDestinationType(1);
        msg.setRoleId(LoginUtil.getMemberID(context));
        ChatConnection.getInstance().sendRequestWithContext(null, VWTProtocol.Packet.Head.ImMessageHis, msg.build().toByteString());
        long time = System.currentTimeMillis();
        // 等待历史消息返回，最多40秒
        while ((System.currentTimeMillis() - time <= 1000 * 40) && NetworkUtils.isConnected(VWeChatApplication.getApplication())) {
            if (VWeChatApplication.getInstance().allHisMsg != null) {
                CustomPacket packet = VWeChatApplication.getInstance().allHisMsg;
                VWeChatApplication.getInstance().allHisMsg = null;
                return packet;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Discards a packet stored after the last poll, so it is not taken as a later call's
        // result.
        VWeChatApplication.getInstance().allHisMsg = null;
        return null;
    }

    /**
     * Result of requestMessageStatus.
     */
    public interface ResultCallback {

        public void onSuccess(String serverTime);

        public void onError(int code, String message);
    }

    /**
     * Answers an incoming packet on its own Netty channel: same head, RESPONSE type, and the
     * content as UTF-8 body. It does not go through the connection singleton.
     */
    public void sendResponse(ChannelHandlerContext ctx, VWTProtocol.Packet packet, String content) {
        VWTProtocol.Packet.Builder resp = VWTProtocol.Packet.newBuilder();
        resp.setMessageType(VWTProtocol.Packet.MessageType.RESPONSE).setHead(packet.getHead()).setBody(ByteString.copyFromUtf8(content));
        ctx.writeAndFlush(resp.build());
    }

    /**
     * Same as queryRoleInfo but with request type 2.
     */
    public void queryRoleStatus(String roleIds){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("roleIds",roleIds);

        VWTProtocol.RequestAction.Builder req = VWTProtocol.RequestAction.newBuilder();
        req.setRequestId(UUID.randomUUID().toString());
        req.setType(2);
        req.setContent(NBSJSONObjectInstrumentation.toString(new org.json.JSONObject(hashMap)));
        ChatConnection.getInstance().sendRequestWithContext(context,VWTProtocol.Packet.Head.RequestAction,req.build().toByteString());
    }

    /**
     * Starts a new thread on each call instead of using the executor; when seqs is empty, nothing
     * is sent.
     */
    public void queryRoleSeqs(final String roleId,final String seqs){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(seqs)){
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("roleId",roleId);
                    hashMap.put("seqs",seqs);

                    VWTProtocol.RequestAction.Builder req = VWTProtocol.RequestAction.newBuilder();
                    req.setRequestId(UUID.randomUUID().toString());
                    // Type 4 request carrying roleId and seqs as JSON string fields.
                    req.setType(4);
                    req.setContent(NBSJSONObjectInstrumentation.toString(new org.json.JSONObject(hashMap)));
                    ChatConnection.getInstance().sendRequestWithContext(context,VWTProtocol.Packet.Head.RequestAction,req.build().toByteString());
                }
            }
        }).start();
    }
}
