package com.bramero.vwechat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bramero.vwechat.netty.VWTProtocol;
import com.google.protobuf.ByteString;

import companyserver.CompanyServer;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A colleague's IM connection to the stand-in, beside the app's own: logs in with a ticket as 9007
 * would hand it out and collects what the server pushes (varint32-delimited Packets).
 */
final class ImPeer implements AutoCloseable {

    private final Socket socket;
    private final BlockingQueue<VWTProtocol.Packet> got = new LinkedBlockingQueue<>();

    ImPeer(CompanyServer server, String telNum) throws Exception {
        socket = new Socket(CompanyServer.HOST, server.imPort());
        send(VWTProtocol.Packet.Head.LOGIN, VWTProtocol.Login.newBuilder().setRequestId("login").setLoginName(telNum)
                .setToken(server.state.newImTicket(telNum)).build().toByteString());
        Thread reader = new Thread(() -> {
            try {
                for (VWTProtocol.Packet p; (p = VWTProtocol.Packet.parseDelimitedFrom(socket.getInputStream())) != null; ) {
                    got.add(p);
                }
            } catch (Exception e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertEquals(0, VWTProtocol.Response.parseFrom(next(VWTProtocol.Packet.Head.LOGIN)).getResponseCode());
    }

    void send(VWTProtocol.Packet.Head head, ByteString body) throws Exception {
        VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.REQUEST).setHead(head)
                .setBody(body).build().writeDelimitedTo(socket.getOutputStream());
    }

    /** The body of the next packet under the head (others are passed over), within 20 s. */
    ByteString next(VWTProtocol.Packet.Head head) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // the app goes on meanwhile (its main looper and the services it starts)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            VWTProtocol.Packet p = got.poll(50, TimeUnit.MILLISECONDS);
            if (p != null && p.getHead() == head) {
                return p.getBody();
            }
        }
        assertNotNull("no " + head + " arrived", null);
        return null;
    }

    /** The next pushed MyGroup of the type. */
    VWTProtocol.MyGroup group(int type) throws Exception {
        while (true) {
            VWTProtocol.MyGroup group = VWTProtocol.MyGroup.parseFrom(next(VWTProtocol.Packet.Head.MyGroup));
            if (group.getType() == type) {
                return group;
            }
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
