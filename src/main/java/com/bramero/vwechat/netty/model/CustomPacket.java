package com.bramero.vwechat.netty.model;

import com.bramero.vwechat.netty.VWTProtocol;

import java.util.List;

import io.netty.channel.ChannelHandlerContext;

/**
 * A received packet kept for later: the channel it came on (to answer it), the packet, and the
 * message list (and groups) it carried. Offline pushes and the history reply are held this way.
 */
public class CustomPacket {
    private ChannelHandlerContext ctx;
    private VWTProtocol.Packet packet;
    private VWTProtocol.ImMessageList offlineList;

    public CustomPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet, VWTProtocol.ImMessageList offlineList) {
        this.ctx = ctx;
        this.packet = packet;
        this.offlineList = offlineList;
    }

    public ChannelHandlerContext getCtx() {
        return ctx;
    }

    public VWTProtocol.Packet getPacket() {
        return packet;
    }

    public void setPacket(VWTProtocol.Packet packet) {
        this.packet = packet;
    }

    public VWTProtocol.Packet.Head getHead() {
        return packet.getHead();
    }

    public VWTProtocol.ImMessageList getOfflineList() {
        return offlineList;
    }

    public List<VWTProtocol.TaskGroup> getGroupList() {
        return offlineList.getTaskGroupsList();
    }
}
