package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Hands a work-circle push (WorkCircleAction, a reply as JSON) to the work-circle screens as a
 * "com.bramero.vwechat.workCircleWarn" broadcast with WORK_TYPE 1001 and WORKCIRCLE, then answers
 * it. Other packets go on down the pipeline.
 */
public class WorkCirclHandler extends ChannelInboundHandlerAdapter {
    private final Context context;

    public WorkCirclHandler(Context context) {
        this.context = context;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        if (packet.getMessageType() != VWTProtocol.Packet.MessageType.REQUEST
                || packet.getHead() != VWTProtocol.Packet.Head.WorkCircleAction) {
            ctx.fireChannelRead(packet);
            return;
        }
        try {
            VWTProtocol.WorkCircleAction action = VWTProtocol.WorkCircleAction.parseFrom(packet.getBody());
            Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
            intent.putExtra("WORK_TYPE", 1001);
            intent.putExtra("WORKCIRCLE", action.getContent());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            ChatUtil.getInstance(context).sendResponse(ctx, packet, action.getRequestId());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
}
