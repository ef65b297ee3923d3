/*
 * Netty inbound handler that logs the client in as soon as the channel becomes active and then
 * acts on the server's login reply. channelActive builds a protobuf login request from the
 * LoginParam, writes it, and starts a watchdog on a single background thread. The watchdog
 * disconnects if the network is down, or if the application's login state is still 1 after 30
 * seconds. handlePacket consumes only LOGIN responses and passes requests and other responses to
 * the next handler. The login state held on the application object is what ties the reply path to
 * the watchdog.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.model.GroupMinModel;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.model.LoginParam;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginHandler extends ChannelInboundHandlerAdapter {
    /**
     * Supplies the user name, token, role ids, login-button flag and the context used to read the
     * device IMEI for the request.
     */
    LoginParam loginParam;
    Context context;
    LoginSharedPre loginSharedPre;
    /**
     * Used for a single task. It is shut down at the end of channelActive, so a second activation
     * of the same handler instance would have its submit rejected.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    public LoginHandler(LoginParam loginParam) {
        this.loginParam = loginParam;
        // Keeps the application context rather than the passed one, because the handler lives as
        // long as the channel.
        this.context = loginParam.getCtx().getApplicationContext();
        loginSharedPre = new LoginSharedPre(context);
    }


    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        VWTProtocol.Login.Builder lb = VWTProtocol.Login.newBuilder();
        lb.setLoginName(loginParam.getUserName());
        lb.setToken(StringUtils.defaultIfEmpty(loginParam.getToken()));
        lb.setDeviceImei(DeviceUtil.getDeviceImei(loginParam.getCtx()));
        // A fresh random id is generated for each login attempt.
        lb.setRequestId(UUID.randomUUID().toString());
        lb.setLoginButton(loginParam.isLoginButton());
        lb.setRoleIds(loginParam.getRoleIds());
        lb.setClientType(VWTProtocol.ClientType.Android);
        lb.setVersion(AppUtils.getVersionName(VWeChatApplication.getApplication()));
        VWTProtocol.Packet.Builder packet = VWTProtocol.Packet.newBuilder();
        packet.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
        packet.setHead(VWTProtocol.Packet.Head.LOGIN);
        // The app id is set only when oleFilter accepts the context; otherwise the field keeps its
        // protobuf default.
        if (VWeChatApplication.getInstance().oleFilter(loginParam.getCtx())) {
            packet.setAppId("OLE");
        }
        packet.setBody(lb.build().toByteString());
        // The request is written before the watchdog starts, so the 30-second window is counted
        // from the send.
        ctx.writeAndFlush(packet.build());
        executor.submit(new Runnable() {
            public void run() {
                long st = System.currentTimeMillis();
                while (true) {
                    // Example: with st at 0, a check at 30000 ms is still inside the window, and
                    // the first check after 30000 ms takes the timeout branch below.
                    if (System.currentTimeMillis() - st <= 30000) {//30s
                        if (NetworkUtils.isConnected(VWeChatApplication.getApplication())) {
                            //已连网
                            if (VWeChatApplication.getInstance().getLoginState() != 1) {
                                break;
                            }
                        } else {
                            LoginUtil.showNotConn(context);
                            ChatConnection.getInstance().handleDisconnect(context);
                            break;
                        }
                    } else {
                        LoginUtil.showNotConn(context);
                        ChatConnection.getInstance().handleDisconnect(context);
                        break;
                    }
                }

            }
        });
        executor.shutdown();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Assumes the decoder ahead in the pipeline delivers Packet objects. An
        // InvalidProtocolBufferException is printed, and the packet is not forwarded.
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        try {
            handlePacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    public void handlePacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        // REQUEST packets pass through untouched, and only LOGIN responses are consumed. Any other
        // message type falls to default and is dropped without forwarding.
        switch (packet.getMessageType()) {
            case REQUEST:
                ctx.fireChannelRead(packet);
                break;
            case RESPONSE:
                if (head.equals(VWTProtocol.Packet.Head.LOGIN)) {
                    VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
                    ConnUtil.logDebug("mynetty 消息登陆响应" + response.getResponseCode());
                    // The raw code is stored first. Each of the four handled codes later
                    // overwrites it with 1, so an unhandled code stays in the state as received.
                    VWeChatApplication.getInstance().setLoginState(response.getResponseCode());
                    if (response.getResponseCode() == 0) {
                        ConnUtil.logDebug("mynetty 登录成功");
                        LogFileUtil.getInstance().writeUserLog("登录NETTY：登录成功");
                        LogFileUtil.getInstance().writeErrorLog();
                        // When the stored first-login flag is set, the role-status query runs once
                        // here and saveFirstLogin records the login.
                        if (loginSharedPre.getFirstLogin()) {
                            LogFileUtil.getInstance().writeUserLog("登录NETTY：首次登陆成功请求群组-----------");
                            ChatUtil.getInstance(context).queryRoleStatus(LoginUtil.getAllMemberID());
                            loginSharedPre.saveFirstLogin();
                        }
                        GroupMinModel.syncMemberGroups();
                        RequestNetty.requestAllRoleGroups();
                        // The response content is UTF-8 JSON. The file URL field and leastNum are
                        // read from it.
                        JSONObject responseStr = JSON.parseObject(response.getResponseContent().toStringUtf8());

                        String fastDfsUrl = responseStr.getString("FastDFSUrl");
                        URLConnect.setFileUrlPath(context, fastDfsUrl);
                        // Receivers must listen for the class name plus "upload", i.e.
                        // "com.bramero.vwechat.netty.hanlder.LoginHandlerupload".
                        Intent boradIntent = new Intent(LoginHandler.class.getName() + "upload");
                        boradIntent.putExtra("FastDFSUrl", fastDfsUrl);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(boradIntent);


                        // Wrapped so that a bad leastNum value cannot stop the rest of the success
                        // path. With fastjson, getIntValue returns 0 for a missing key.
                        try {
                            GroupMinModel.setMinLimit(responseStr.getIntValue("leastNum"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        VWeChatApplication.getInstance().setLoginState(1);


                        ChatUtil.getInstance(context).queryRoleInfo(LoginUtil.getAllMemberID());
                        LoginUtil.closeNotConn();
                    } else if (response.getResponseCode() == -1001) {
                        LoginUtil.showNotConn(context);
                        LogFileUtil.getInstance().writeUserLog("登录NETTY：登录失败—— -1001");
                        LogFileUtil.getInstance().writeErrorLog();
                        VWeChatApplication.getInstance().setLoginState(1);
                        ChatConnection.getInstance().handleDisconnect(context);
                    } else if (response.getResponseCode() == -1002) {
                        LoginUtil.showNotConn(context);
                        LogFileUtil.getInstance().writeUserLog("登录NETTY：登录失败—— -1002");
                        LogFileUtil.getInstance().writeErrorLog();
                        VWeChatApplication.getInstance().setLoginState(1);
                        ChatConnection.getInstance().handleDisconnect(context);
                    } else if (response.getResponseCode() == -1003) {
                        LoginUtil.showNotConn(context);
                        LogFileUtil.getInstance().writeUserLog("登录NETTY：登录失败—— -1003被T下线");
                        VWeChatApplication.getInstance().setLoginState(1);
                        if (!VWeChatApplication.getInstance().oleFilter()) {
                            ChatConnection.getInstance().handleDisconnect(context);
                            LoginUtil.logout();
                        }
                    }
                } else {
                    ctx.fireChannelRead(packet);
                }
                break;
            default:
                break;
        }
    }
}
