package com.bramero.vwechat.netty.hanlder;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Stores a service-number push (ServiceNoAction) as a message of that service's chat (list id
 * IMServiceNoUtil.encode(serviceId), isType "6", messages marked with reserve2 "6"; the chat's row
 * carries the menu in reserve2 and its unread count in IMService's cache), answers it and shows a
 * notification. Other packets go on down the pipeline.
 */
public class ServiceNoHandler extends ChannelInboundHandlerAdapter {
    private final Context context;

    public ServiceNoHandler(Context context) {
        this.context = context;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        if (packet.getMessageType() != VWTProtocol.Packet.MessageType.REQUEST
                || packet.getHead() != VWTProtocol.Packet.Head.ServiceNoAction) {
            ctx.fireChannelRead(packet);
            return;
        }
        try {
            VWTProtocol.ServiceNoAction action = VWTProtocol.ServiceNoAction.parseFrom(packet.getBody());
            save(action);
            ChatUtil.getInstance(context).sendResponse(ctx, packet, action.getRequestId());
            NotifyMessageHandler.getInstance().queueNotify(R.drawable.icon_v, action.getServiceName(), "[服务号消息]",
                    IMServiceNoUtil.encode(action.getServiceId()), action.getToRoleId());
            NotifyMessageHandler.getInstance().sendEmptyMessage(16);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    void save(VWTProtocol.ServiceNoAction action) {
        MessageManager mm = MessageManager.getInstance(context);
        String listId = IMServiceNoUtil.encode(action.getServiceId());
        String loginNum = action.getToRoleId();
        String time = String.valueOf(action.getServerTime());
        ChatEntity entity = new ChatEntity();
        entity.setListId(listId);
        entity.setLoginNum(loginNum);
        entity.setNameId(action.getServiceId());
        entity.setName(action.getServiceName());
        entity.setContent(action.getContent());
        entity.setShowImage("");
        entity.setAudioInfo("");
        entity.setChatTime(time);
        entity.setTvInfoTime(time);
        entity.setIsComeMsg("true");
        entity.setState("false");
        entity.setProtrait(1);
        entity.setReserve1("200");
        entity.setReserve2("6");
        entity.setReserve3(action.getType() == 0 ? ChatType.GRAPHIC.getValue() : String.valueOf(action.getType()));
        entity.setUuid(action.getRequestId());
        mm.saveDetailInfos(entity);

        ChatListInfo info = mm.getListInfoByListId(listId, loginNum);
        if (info == null) {
            info = new ChatListInfo();
            info.setListID(listId);
            info.setLoginNum(loginNum);
            info.setSenderId(action.getServiceId());
            info.setSenderName(action.getServiceName());
            info.setType("1");
            info.setIsType("6");
            info.setReserve1("");
        }
        // the menu, kept as the app keeps it: in reserve2 and in ACache under the service's id + "_SN"
        // (ServiceNoUtil) or, for the bench's and the store's apps, under its chat's id + "_SN"; a row
        // whose menu came before it (the follow's answer) keeps it
        String menu = ACache.get(context).getAsString(action.getServiceId() + "_SN");
        menu = menu != null ? menu : ACache.get(context).getAsString(listId + "_SN");
        info.setReserve2(menu != null ? menu : info.getReserve2());
        info.setLastSenderId(action.getServiceId());
        info.setLastSenderName(action.getServiceName());
        info.setLastContent("[服务号消息]");
        info.setLastTime(time);
        info.setIsDel("false");
        info.setIsRead("0");
        mm.saveListInfos(info);
        // the chat's cached entry (content#time#unread#type) that IMService.getUnreadCount adds up
        IMService.saveChatInfo(listId, info.getLastContent() + "#" + time + "#"
                + mm.getAllDetailInfosUnread(listId, loginNum) + "#" + entity.getReserve3(), context);
    }
}
