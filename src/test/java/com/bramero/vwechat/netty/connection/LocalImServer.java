/*
 * Runs a Netty server on a loopback port the OS picks, using a protobuf pipeline with varint
 * length framing. It points the app's ChatConnection singleton at that port on a thread of its
 * own, then waits until both ends see the connection. Packets the app sends pile up in serverGot,
 * and send writes packets back through the accepted channel. The client field is written on the
 * event loop thread and read on the test thread. Call close at the end, or the connection thread
 * keeps running.
 */
package com.bramero.vwechat.netty.connection;

import static org.junit.Assert.assertNotNull;

import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.LoginParam;

import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/** An IM server on 127.0.0.1 that the app's ChatConnection connects to, with the given handlers. */
public class LocalImServer {

    /**
     * Holds each decoded Packet the server reads, in arrival order, so a test can take or poll
     * them as they come.
     */
    public final BlockingQueue<VWTProtocol.Packet> serverGot = new LinkedBlockingQueue<>();
    /** The server's side of the app's connection. */
    public Channel client;
    /**
     * A single event loop thread serves both the listening socket and the accepted connection.
     */
    private final NioEventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel server;
    /** The thread the app's connection runs on (connect blocks until the connection is closed). */
    private final Thread connection;

    public LocalImServer(List<ChannelInboundHandlerAdapter> handlers) throws Exception {
        // Binding to port 0 lets the OS choose a free port; the port is read back from
        // localAddress when building the login parameters.
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Netty runs inbound handlers head to tail, so frames are split by their
                        // varint length and then parsed as Packets. Outbound it runs tail to head,
                        // so ProtobufEncoder serialises a Packet before the prepender adds its
                        // length.
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(VWTProtocol.Packet.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
                                new ChannelInboundHandlerAdapter() {
                                    @Override
                                    public void channelActive(ChannelHandlerContext ctx) {
                                        // Set when the app's socket is accepted; if several
                                        // connections arrive, the last one accepted is kept.
                                        client = ctx.channel();
                                    }

                                    @Override
                                    public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                        // The cast holds because the decoder above was built from
                                        // Packet's default instance.
                                        serverGot.add((VWTProtocol.Packet) msg);
                                    }
                                });
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        // The handlers are set on the singleton before connect runs on the thread below.
        ChatConnection.getInstance().setHandlers(handlers);
        final LoginParam p = new LoginParam();
        p.setCtx(RuntimeEnvironment.getApplication());
        p.setIp("127.0.0.1");
        p.setPort(((InetSocketAddress) server.localAddress()).getPort());
        connection = new Thread(new Runnable() {
            public void run() {
                try {
                    // Any failure is only printed, so a connection that never comes up shows as
                    // the assertNotNull below failing.
                    ChatConnection.getInstance().connect(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connection.start();
        // Polls up to 100 times at 50 ms, about five seconds, until the server holds the channel
        // and the app reports it is connected.
        for (int i = 0; i < 100 && (client == null || !ChatConnection.getInstance().isConnected()); i++) {
            Thread.sleep(50);
        }
        // Only the server side is asserted; a timeout on isConnected alone passes silently.
        assertNotNull(client);
    }

    /** Sends the app a packet as the server. */
    public void send(VWTProtocol.Packet.MessageType type, VWTProtocol.Packet.Head head, com.google.protobuf.ByteString body) {
        // Relies on client being non-null, which the constructor asserted.
        client.writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(type).setHead(head).setBody(body).build());
    }

    /**
     * Closes the app's connection and the server, and waits for the connection's thread to end: it
     * shows the not-connected notice last, which would otherwise land in a later test.
     */
    public void close() throws InterruptedException {
        // Closing the client first lets the blocking connect return, so that join can finish.
        if (client != null) {
            client.close();
        }
        server.close();
        group.shutdownGracefully();
        connection.join();
    }
}
