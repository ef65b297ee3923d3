package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.common.ReqServerBack;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.bramero.vwechat.netty.service.OfflineMsgService;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.network.observable.MyGroupObservable;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Takes the answers that callers wait for elsewhere and the offline message push:
 * HEARTBEAT answers go to VWeChatApplication.heartBeat (ChatUtil.sendHeartBeat waits on it),
 * ImMessageHis answers (an ImMessageList) to allHisMsg, MessageRelated answers to ReqServerBack,
 * RequestAction answers to ReqServerBack, aboutJson and MyGroupObservable (with the MyGroupList
 * a group query returns); an ImMessageList push is queued for OfflineMsgService, and a
 * MessageRelated push of type 2 (another member recalled a message) or 1 (a member read my
 * messages) goes to ChatManager.
 * Everything else goes on down the pipeline.
 */
public class OtherActionHandler extends ChannelInboundHandlerAdapter {
    private final Context context;

    public OtherActionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        try {
            if (!handlePacket(ctx, packet)) {
                ctx.fireChannelRead(packet);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /** Returns false for a packet this handler does not take. */
    boolean handlePacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        if (packet.getMessageType() == VWTProtocol.Packet.MessageType.REQUEST) {
            if (head == VWTProtocol.Packet.Head.MessageRelated) {
                VWTProtocol.MessageRelated related = VWTProtocol.MessageRelated.parseFrom(packet.getBody());
                if (related.getType() == 2) {
                    new ChatManager(context).saveRecall(related.getContent(), System.currentTimeMillis());
                } else if (related.getType() == 1) {
                    new ChatManager(context).saveReadReceipt(related.getContent());
                }
                ChatUtil.getInstance(context).sendResponse(ctx, packet, related.getRequestId());
                return true;
            }
            if (head != VWTProtocol.Packet.Head.ImMessageList) {
                return false;
            }
            VWTProtocol.ImMessageList list = VWTProtocol.ImMessageList.parseFrom(packet.getBody());
            VWeChatApplication.getInstance().allOfflineMsg.add(new CustomPacket(ctx, packet, list));
            context.startService(new Intent(context, OfflineMsgService.class));
            return true;
        }
        if (packet.getMessageType() != VWTProtocol.Packet.MessageType.RESPONSE) {
            return false;
        }
        switch (head) {
            case HEARTBEAT:
                VWeChatApplication.getInstance().heartBeat = VWTProtocol.Response.parseFrom(packet.getBody());
                return true;
            case ImMessageHis: {
                VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
                VWTProtocol.ImMessageList list = VWTProtocol.ImMessageList.parseFrom(response.getResponseContent());
                VWeChatApplication.getInstance().allHisMsg = new CustomPacket(ctx, packet, list);
                return true;
            }
            case MessageRelated:
                ReqServerBack.getInstance(context).setResponse(VWTProtocol.Response.parseFrom(packet.getBody()));
                return true;
            case RequestAction: {
                VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
                ReqServerBack.getInstance(context).setResponse(response);
                VWeChatApplication.getInstance().setAboutJson(response);
                if (response.getResponseCode() == 0) {
                    try {
                        VWTProtocol.MyGroupList groups = VWTProtocol.MyGroupList.parseFrom(response.getResponseContent());
                        if (groups.getMyGroupsCount() > 0) {
                            MyGroupObservable.getInstance().notifyObservers(groups);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // a JSON answer, not a group list
                    }
                }
                MyGroupObservable.getInstance().notifyObservers(response);
                return true;
            }
            default:
                return false;
        }
    }
}
