/*
 * Netty inbound handler that turns MyGroup packets into notifications on the shared
 * MyGroupObservable and forwards packets with any other head. A server request is parsed as a
 * MyGroup, published, and acknowledged with its request id through ChatUtil.sendResponse. A
 * response is parsed as a Response, and that Response is published whether or not its code is 0.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;

import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.network.observable.MyGroupObservable;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class MyGroupHandler extends ChannelInboundHandlerAdapter {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        VWTProtocol.Packet.Head head = packet.getHead();
        if (head.equals(VWTProtocol.Packet.Head.MyGroup)) {
            switch (packet.getMessageType()) {
                case REQUEST: {
                    VWTProtocol.MyGroup mg = VWTProtocol.MyGroup.parseFrom(packet.getBody());
                    MyGroupObservable.getInstance().notifyObservers(mg);
                    ChatUtil.getInstance((Context) null).sendResponse(ctx, packet, mg.getRequestId());
                    break;
                }
                case RESPONSE: {
                    //处理返回信息
                    VWTProtocol.Response res = VWTProtocol.Response.parseFrom(packet.getBody());
                    if (res.getResponseCode() == 0) {
                        // On code 0 the content is also parsed as a MyGroup. Malformed content
                        // therefore throws here, before observers are notified, and the exception
                        // propagates out of channelRead to the pipeline.
                        VWTProtocol.MyGroup mg = VWTProtocol.MyGroup.parseFrom(res.getResponseContent());
                        MyGroupObservable.getInstance().notifyObservers(res);
                        mg.getType();
                    } else {
                        MyGroupObservable.getInstance().notifyObservers(res);
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            ctx.fireChannelRead(packet);
        }

    }
}
