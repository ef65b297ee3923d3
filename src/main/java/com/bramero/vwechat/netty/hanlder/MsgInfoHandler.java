/*
 * Netty inbound handler that routes ImMessage packets, both requests and responses, to a
 * ChatManager built from the given context. Requests go to handleRequest along with the channel
 * context and a fixed 1, and responses go to handleResponse. Packets with any other head are
 * forwarded down the pipeline, and packets whose type is neither REQUEST nor RESPONSE stop here.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class MsgInfoHandler extends ChannelInboundHandlerAdapter {
    ChatManager chatManager;
    ACache cache;
    Context context;

    public MsgInfoHandler(Context context) {
        this.context = context;
        this.cache = ACache.get(context);
        this.chatManager = new ChatManager(context);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Assumes upstream decoding produced a Packet. An InvalidProtocolBufferException from
        // handlePacket is printed, and the packet goes no further.
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        try {
            handlePacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }


    public void handlePacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        switch (packet.getMessageType()) {
            case REQUEST:
                if (head.equals(VWTProtocol.Packet.Head.ImMessage)) {
                    chatManager.handleRequest(ctx, packet, 1);
                } else {
                    ctx.fireChannelRead(packet);
                }
                break;
            case RESPONSE:
                if (head.equals(VWTProtocol.Packet.Head.ImMessage)) {
                    chatManager.handleResponse(packet);
                } else {
                    ctx.fireChannelRead(packet);
                }
                break;
            default:
                break;
        }
    }
}
