/*
 * Handles address-book push requests on the Netty pipeline: channelRead casts each message to a
 * Packet and passes it to handlePacket. An address update request either sets a pending-update
 * flag in shared preferences or starts an address-book update at once, then a reply with the
 * request's id is sent and a log line written. Member-activation requests are consumed here, other
 * request heads pass to the next handler, and packets of any other message type stop here.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.addressbook.view.IUpdateTaskListener;
import com.bramero.vwechat.netty.VWTProtocol.AddressUpdateAction;
import com.bramero.vwechat.netty.VWTProtocol.Packet;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 通讯录相关处理类
 */
public class AddressAboutHandler extends ChannelInboundHandlerAdapter {

    /**
     * 通讯录相关处理
     * @param ctx
     * @param packet
     * @throws InvalidProtocolBufferException
     */
    public void handlePacket(final ChannelHandlerContext ctx, Packet packet) throws InvalidProtocolBufferException {
        Packet.Head head = packet.getHead();
        // Only REQUEST packets are examined; RESPONSE or any other message type falls to the
        // default branch and is neither handled nor forwarded.
        switch (packet.getMessageType()) {
            case REQUEST: 
                if (head.equals(Packet.Head.AddressUpdateAction)) { //通讯录更新消息
                    // A body that fails to parse throws out of handlePacket before any reply is
                    // sent, and channelRead only prints the stack trace.
                    AddressUpdateAction action = AddressUpdateAction.parseFrom(packet.getBody());
                    //目标类型为2时只记录待更新标记
                    if(action.getDestinationType()==2){
                        // Destination type 2 defers the work: the update_address_notify flag in
                        // the update_address preferences is set to true for later reading, and no
                        // update starts now.
                        SharedPreferences share = VWeChatApplication.getApplication().getSharedPreferences("update_address", Context.MODE_PRIVATE);
                        share.edit().putBoolean("update_address_notify", true).apply();
                    }else{
                        //更新通讯录
                        UpdateTaskPresenter.getInstance().startUpdate(new IUpdateTaskListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onNoUpdate(int i) {

                            }

                            @Override
                            public void onReady(String s) {

                            }

                            @Override
                            public void onProgress(int i) {

                            }

                            @Override
                            public void onError(String s) {

                            }

                            @Override
                            public int getType() {
                                return 1;
                            }
                        }, 0);
                    }
                    // The reply runs after either branch and carries the request id from the
                    // parsed body.
                    ChatUtil.getInstance(VWeChatApplication.getApplication()).sendResponse(ctx, packet, action.getRequestId());
                    LogFileUtil.getInstance().writeAddressLog("address request-push_update");
                } else if (head.equals(Packet.Head.MemberActiveAction)){
                    //成员激活消息不做处理，也不向后传递
                } else {
                    // Heads this handler does not own go on down the pipeline unchanged.
                    ctx.fireChannelRead(packet);
                }
                break;
            default: 
                break;
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        Packet packet = (Packet) msg;
        try {
            handlePacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
    
}
