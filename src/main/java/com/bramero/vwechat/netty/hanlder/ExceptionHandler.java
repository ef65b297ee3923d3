/*
 * Reacts to a lost or failed Netty channel. When the channel goes inactive it logs the event,
 * tears down the context and then passes the event on. When an exception reaches the pipeline it
 * logs the message, closes the channel and hands reconnection to the ChatConnection singleton.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;

import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 异常处理类
 */
public class ExceptionHandler extends ChannelInboundHandlerAdapter {

	Context appContext;
	ACache cache;

	/**
	 * 异常处理类构造方法
	 * @param appContext
	 */
	public ExceptionHandler(Context appContext) {
		this.appContext = appContext;
		cache = ACache.get(appContext);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		try {
			//通道失效
			ConnUtil.logDebug("=====channelInactive");
			LogFileUtil.getInstance().writeUserLog("channelInactive");
			LogFileUtil.getInstance().writeErrorLog();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Teardown sits in finally so it runs even if the log writes throw.
			ctx.close();
			ctx.deregister();
			ctx.disconnect();
		}
		// The inactive event is still propagated after the teardown.
		super.channelInactive(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		LogFileUtil.getInstance().writeUserLog("ExceptionHandler NETTY异常"+cause.getMessage());
		LogFileUtil.getInstance().writeErrorLog();
		ctx.close();
		// The exception is not passed further down the pipeline; handleDisconnect receives the
		// context given to the constructor.
		ChatConnection connection = ChatConnection.getInstance();
		//断开连接后交由连接管理处理
		connection.handleDisconnect(appContext);
	}

}
