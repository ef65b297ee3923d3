/*
 * Sends heartbeats when the Netty channel has been idle for both reads and writes. On an ALL_IDLE
 * event it logs; for a worked user it also sends a heartbeat through ChatUtil and starts
 * ReConnectService. It then builds a HeartBeat request with a random id and sends it through the
 * ChatConnection singleton. Reads pass straight through to the next handler, and every user event
 * is forwarded after handling.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.service.ReConnectService;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.UUID;

/**
 * 心跳相关类
 */
public class HeartBeatHandler extends ChannelInboundHandlerAdapter {

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg)
			throws Exception {
		ctx.fireChannelRead(msg);
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
			throws Exception {
		/*
		 * Netty空闲事件：读写都空闲时发送心跳检测消息
		 */
		if (evt instanceof IdleStateEvent) {
			IdleStateEvent e = (IdleStateEvent) evt;
			// Reader-only and writer-only idle events do nothing here; only the combined idle
			// state triggers a heartbeat.
			if (e.state().equals(IdleState.READER_IDLE)) {
			} else if (e.state().equals(IdleState.WRITER_IDLE)) {
			} else if (e.state().equals(IdleState.ALL_IDLE)) {
				Log.i("TESTNETTY", "发起空闲心跳......");
				LogFileUtil.getInstance().writeUserLog(" 发起空闲心跳......");
				if (LoginUtil.isWorkedUser(VWeChatApplication.getApplication())){
					ChatUtil.getInstance(VWeChatApplication.getApplication()).sendHeartBeat(false,0);
					Intent intent = new Intent(
							VWeChatApplication.getApplication(),
							ReConnectService.class);
					// From Android O on, the service is started with startForegroundService; older
					// versions use startService.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						VWeChatApplication.getApplication().startForegroundService(intent);
					} else {
						VWeChatApplication.getApplication().startService(intent);
					}
				}
				VWTProtocol.HeartBeat.Builder builder = VWTProtocol.HeartBeat.newBuilder();
				// A fresh UUID gives each heartbeat request its own id; this packet is sent
				// whether or not the user check above passed, with null as the context argument.
				builder.setRequestId(UUID.randomUUID().toString());
				ChatConnection.getInstance().sendRequestWithContext(null, VWTProtocol.Packet.Head.HEARTBEAT, builder.build().toByteString());
			}
		}
		super.userEventTriggered(ctx, evt);
	}

}
