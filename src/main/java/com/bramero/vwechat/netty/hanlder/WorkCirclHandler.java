package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleMsgInfoActivity;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Keeps a work-circle push (WorkCircleAction, a reply as JSON) with the member's new replies
 * (WORK_CIRCLE_MSG_NEW_ and the member id), marks the bench's work-circle reminder ("1"), tells
 * the open circle to redraw its new-message bar, hands it to the work-circle screens as a "com.bramero.vwechat.workCircleWarn" broadcast with
 * WORK_TYPE 1001 and WORKCIRCLE, then answers it. Other packets go on down the pipeline.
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
            // the member's new replies, which the circle's new-message bar counts and its message box lists
            ACache cache = ACache.get(context);
            String key = "WORK_CIRCLE_MSG_NEW_" + action.getToRoleId();
            JSONArray news = StringUtils.isEmpty(cache.getAsString(key)) ? new JSONArray() : JSON.parseArray(cache.getAsString(key));
            news.add(JSON.parseObject(action.getContent()));
            cache.put(key, news.toJSONString());
            WorkRemindModel.markNewRemind("1");   // the bench's 工作圈 red dot, which the circle clears
            context.sendBroadcast(new Intent(WorkCircleMsgInfoActivity.class.getName()));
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
