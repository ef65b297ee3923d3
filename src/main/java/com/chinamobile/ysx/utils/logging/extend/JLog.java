/*
 * Sends each log line as one UDP datagram from a single shared background thread, so callers don't
 * wait on the network. The target host is read from preferences on every dispatch, and lines are
 * dropped while it is unset or empty. The port comes from the constructor.
 */
package com.chinamobile.ysx.utils.logging.extend;

import com.chinamobile.ysx.utils.PreferenceUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 远程日志采集：每行日志以UDP发往采集服务端。服务端地址取自偏好设置 "YSX_LOG_HOST"；未设置时不发送。
 */
public class JLog {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private final String host;
    private final int port;

    public JLog(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void dispatch(final String line) {
        // The host is read on every call, so setting or clearing it takes effect from the next
        // line.
        final String target = PreferenceUtil.getStringValue("YSX_LOG_HOST", null);
        if (target == null || target.isEmpty()) {
            return;
        }
        // With a single worker thread, lines are sent in the order they were dispatched.
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    byte[] data = line.getBytes(Charset.forName("UTF-8"));
                    socket = new DatagramSocket();
                    // The host name lookup also runs here on the worker thread, not on the
                    // caller's.
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(target), port));
                } catch (Exception ignored) {
                    // 远程日志失败不影响业务
                } finally {
                    if (socket != null) {
                        // A new socket is used for each line and is closed even when sending
                        // throws.
                        socket.close();
                    }
                }
            }
        });
    }
}
