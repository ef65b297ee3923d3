/*
 * Keeps one client TCP connection to the chat server, built with Netty, that exchanges
 * length-prefixed protobuf Packet messages. connect opens the socket with the handlers given
 * beforehand through setHandlers. It then blocks its calling thread until the channel closes,
 * after which it tears down and may start a reconnect through ConnUtil. The send methods fill in a
 * Packet and write it on the shared static channel, or start a reconnect and return false when the
 * channel is unusable. logout and handleDisconnect close the channel and event loop and drop the
 * singleton.
 */
package com.bramero.vwechat.netty.connection;

import android.content.Context;
import android.os.Build;

import com.google.protobuf.ByteString;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.LoginParam;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.NetworkUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.util.ArrayList;
import java.util.List;

public class ChatConnection {

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object;
	 * closeConnection clears it so the next getInstance builds a fresh one.
	 */
	private static volatile ChatConnection instance;
	/**
	 * Static, so every instance the singleton has produced reads and writes the same channel;
	 * connect sets it and closeConnection clears it.
	 */
	private static Channel channel;
	static EventLoopGroup eventLoopGroup;
	/**
	 * Read inside initChannel when each channel is set up, so it must be set before connect is
	 * called.
	 */
	List<ChannelInboundHandlerAdapter> handlers = new ArrayList<ChannelInboundHandlerAdapter>();
	LoginSharedPre loginSharedPre;

	private ChatConnection() {
	}

	public static ChatConnection getInstance() {
		if (instance == null) {
			synchronized (ChatConnection.class) {
				if (instance == null) {
					instance = new ChatConnection();
				}
			}
		}
		return instance;
	}

	/**
	 * Closes the channel before shutting down its event loop group. If disconnect or close throws,
	 * the exception is swallowed and channel keeps its old value, but the group is still shut
	 * down.
	 */
	private synchronized void closeConnection() {
		if (ChatConnection.channel != null) {
			try {
				ChatConnection.channel.disconnect();
				ChatConnection.channel.close();
				ChatConnection.channel = null;
			} catch (Exception e) {

			}
		}
		if (eventLoopGroup != null) {
			eventLoopGroup.shutdownGracefully();
			eventLoopGroup = null;
		}
		// Callers still holding the old reference keep working on the same static channel and
		// group, since only the singleton field is reset.
		instance = null;
	}

	/**
	 * Returns the app's own versionName, or an empty string if the lookup fails; the result is
	 * sent as the Packet version.
	 */
	private String getAppVersion() {
		try {
			String pkName =VWeChatApplication.getApplication().getPackageName();
			return VWeChatApplication.getApplication().getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * True only when channel and group both exist, the channel is open and active, and the group
	 * has not terminated.
	 */
	public boolean isConnected() {
		if (ChatConnection.channel == null || eventLoopGroup == null || !ChatConnection.channel.isOpen() || !ChatConnection.channel.isActive()
				|| eventLoopGroup.isTerminated()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Clears the stored login and first-login records, then closes the connection.
	 */
	public synchronized void logout(Context context) {
		LoginSharedPre loginSharedPre =new LoginSharedPre(context);
		loginSharedPre.removeLogin();
		loginSharedPre.removeFirstLogin();
		ConnUtil.logDebug("...注销连接被断开：" + context.getClass().getName());
		closeConnection();
	}

	/**
	 * Builds a REQUEST packet with device and app details; appId is set to OLE only when oleFilter
	 * returns true. A null channel throws here, and the catch turns that into a reconnect and a
	 * false result. True means the packet was handed to the channel, not that the server received
	 * it.
	 */
	public boolean sendRequestWithContext(Context context, VWTProtocol.Packet.Head head, ByteString body) {
		try {
			VWTProtocol.Packet.Builder packetBuilder = VWTProtocol.Packet.newBuilder();
			packetBuilder.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
			packetBuilder.setHead(head);
			if(VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())){
				packetBuilder.setAppId("OLE");
			}
			packetBuilder.setBody(body);
			packetBuilder.setVersion(getAppVersion());
			packetBuilder.setNetworkModel(NetworkUtils.getNetworkName(VWeChatApplication.getApplication()));
			packetBuilder.setPhoneModel(Build.MODEL);
			packetBuilder.setClientType(VWTProtocol.ClientType.Android);
			// The builder itself is written; ProtobufEncoder in the pipeline builds and serializes
			// it.
			if (ChatConnection.channel.isOpen() && ChatConnection.channel.isActive()) {
				ChatConnection.channel.writeAndFlush(packetBuilder);
				return true;
			} else {
				ConnUtil.startConnect(VWeChatApplication.getApplication());
				return false;
			}
		} catch (Exception e) {
			ConnUtil.startConnect(VWeChatApplication.getApplication());
			return false;
		}
	}

	/**
	 * Same packet and send logic as sendRequestWithContext, without a Context argument.
	 */
	public boolean sendRequest(VWTProtocol.Packet.Head head, ByteString body) {
		try {
			VWTProtocol.Packet.Builder packetBuilder = VWTProtocol.Packet.newBuilder();
			packetBuilder.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
			packetBuilder.setHead(head);
			if(VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())){
				packetBuilder.setAppId("OLE");
			}
			packetBuilder.setBody(body);
			packetBuilder.setVersion(getAppVersion());
			packetBuilder.setNetworkModel(NetworkUtils.getNetworkName(VWeChatApplication.getApplication()));
			packetBuilder.setPhoneModel(Build.MODEL);
			packetBuilder.setClientType(VWTProtocol.ClientType.Android);
			if (ChatConnection.channel.isOpen() && ChatConnection.channel.isActive()) {

				ChatConnection.channel.writeAndFlush(packetBuilder);
				return true;
			} else {
				ConnUtil.startConnect(VWeChatApplication.getApplication());
				return false;
			}
		} catch (Exception e) {
			ConnUtil.startConnect(VWeChatApplication.getApplication());
			return false;
		}
	}

	public boolean sendRequestWithFile(Context context, VWTProtocol.Packet.Head head, ByteString body, byte[] fileData) {
		try {
			VWTProtocol.Packet.Builder packetBuilder = VWTProtocol.Packet.newBuilder();
			packetBuilder.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
			packetBuilder.setHead(head);
			if(VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())){
				packetBuilder.setAppId("OLE");
			}
			packetBuilder.setBody(body);
			// The file bytes are copied into the packet; a null fileData throws, which leads to a
			// reconnect and false.
			packetBuilder.setFileData(ByteString.copyFrom(fileData));
			packetBuilder.setVersion(getAppVersion());
			packetBuilder.setNetworkModel(NetworkUtils.getNetworkName(VWeChatApplication.getApplication()));
			packetBuilder.setPhoneModel(Build.MODEL);
			packetBuilder.setClientType(VWTProtocol.ClientType.Android);
			if (ChatConnection.channel.isOpen() && ChatConnection.channel.isActive()) {
				ChatConnection.channel.writeAndFlush(packetBuilder);
				return true;
			} else {
				ConnUtil.startConnect(VWeChatApplication.getApplication());
				return false;
			}
		} catch (Exception e) {
			ConnUtil.startConnect(VWeChatApplication.getApplication());
			return false;
		}
	}

	/**
	 * Blocks the calling thread for the whole life of the connection and returns only after the
	 * channel closes and cleanup has run.
	 */
	public synchronized void connect(LoginParam loginParam) throws Exception {
		// Tears down any earlier channel and group first, so only one connection exists at a time.
		closeConnection();
		loginSharedPre =new LoginSharedPre(loginParam.getCtx().getApplicationContext());
		EventLoopGroup group = null;
		try {
			// The local copy lets the finally block shut down the group this call created, even if
			// closeConnection has already nulled the static field.
			eventLoopGroup = group = new NioEventLoopGroup();
			Bootstrap b = new Bootstrap();
			b.group(eventLoopGroup);
			b.channel(NioSocketChannel.class);
			b.option(ChannelOption.TCP_NODELAY, true);
			// A connect attempt that takes longer than 10 * 1000 = 10000 ms fails.
			b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10 * 1000);
			b.handler(new ChannelInitializer<SocketChannel>() {

				@Override
				public void initChannel(SocketChannel ch) throws Exception {
					// （1）按varint32长度拆帧
					ch.pipeline().addLast(new ProtobufVarint32FrameDecoder());
					// （2）解码为Packet
					ch.pipeline().addLast(new ProtobufDecoder(VWTProtocol.Packet.getDefaultInstance()));
					// （3）编码
					ch.pipeline().addLast(new ProtobufVarint32LengthFieldPrepender());
					// （4）编码转比特
					ch.pipeline().addLast(new ProtobufEncoder());
					// （5）客户端自定义处理类
					if (handlers != null) {
						// Inbound data passes the frame decoder, then the protobuf decoder, then
						// these handlers. Outbound writes run tail to head, so ProtobufEncoder
						// serializes first and the prepender then adds the varint32 length.
						for (int i = 0; i < handlers.size(); i++) {
							ch.pipeline().addLast(handlers.get(i));
						}
					}
				}
			});

			// The first sync waits for the connect to finish; closeFuture().sync() then parks here
			// until the channel closes.
			channel = b.connect(loginParam.getIp(), loginParam.getPort()).sync().channel();
			channel.closeFuture().sync();
		} catch (InterruptedException e) {
			ConnUtil.logError("connection im server error." + "host:{" + loginParam.getIp() + "},port:{" + loginParam.getPort() + "}", e);
			LogFileUtil.getInstance().writeUserLog("connection im server error." + "host:{" + loginParam.getIp() + "},port:{" + loginParam.getPort()
					+ "e:" + e + "}");
		} finally {
			LogFileUtil.getInstance().writeUserLog("ChatConnection...连接已经断开...在不在在登陆状态中："+loginSharedPre.getLoginState());
			ConnUtil.logDebug("...连接已经断开...在不在在登陆状态中："+loginSharedPre.getLoginState());
			try {
				group.shutdownGracefully().sync();
			} catch (InterruptedException e) {
				ConnUtil.logError("connection shutdown error." + "host:{" + loginParam.getIp() + "},port:{" + loginParam.getPort() + "}", e);
				LogFileUtil.getInstance().writeUserLog("connection im server error." + "host:{" + loginParam.getIp() + "},port:{" + loginParam.getPort()
						+ "e:" + e + "}");
			} catch (Exception e) {
				LogFileUtil.getInstance().writeUserLog("netty出现异常e:"+e);
			} finally {
				// Always shows the not-connected state; a reconnect starts only if the stored
				// state is logged in and the network is up, after a 2 * 1000 = 2000 ms pause on
				// this thread.
				LoginUtil.showNotConn(VWeChatApplication.getApplication());
				if(loginSharedPre.getLoginState() && NetworkUtils.isConnected(VWeChatApplication.getApplication())){
					Thread.sleep(2*1000);
					ConnUtil.startConnect(VWeChatApplication.getApplication());
				}
			}

		}
	}

	/**
	 * Logs which component caused the disconnect and closes without touching the stored login
	 * records.
	 */
	public synchronized void handleDisconnect(Context context) {
		ConnUtil.logDebug("...连接被断开：" + context.getClass().getName());
		closeConnection();
	}

	/**
	 * Replaces the whole list; only channels created after this call use the new handlers.
	 */
	public void setHandlers(List<ChannelInboundHandlerAdapter> handlers) {
		this.handlers = handlers;
	}

	/**
	 * Sends a RESPONSE packet whose body is the UTF-8 bytes of the string, without the app,
	 * version or device fields that requests carry.
	 */
	public boolean sendResponse(VWTProtocol.Packet.Head head, String body) {
		try {
			VWTProtocol.Packet.Builder packetBuilder = VWTProtocol.Packet.newBuilder();
			packetBuilder.setMessageType(VWTProtocol.Packet.MessageType.RESPONSE);
			packetBuilder.setHead(head);
			packetBuilder.setBody(ByteString.copyFromUtf8(body));
			if (ChatConnection.channel.isOpen() && ChatConnection.channel.isActive()) {

				ChatConnection.channel.writeAndFlush(packetBuilder);
				return true;
			} else {
				ConnUtil.startConnect(VWeChatApplication.getApplication());
				return false;
			}
		} catch (Exception e) {
			ConnUtil.startConnect(VWeChatApplication.getApplication());
			return false;
		}
	}
}
