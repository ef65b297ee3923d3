/*
 * Encodes a Packet wrapping an ImMessage on one EmbeddedChannel and decodes the resulting bytes on
 * a second one. The first channel runs a varint length prepender and a protobuf encoder; the
 * second runs a varint frame decoder and a protobuf decoder for Packet. The decoded fields must
 * match the ones sent. The second test round-trips a Response through its byte form without any
 * framing.
 */
package com.bramero.vwechat.netty;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import org.junit.Test;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/** A Packet travels through the codecs ChatConnection puts in front of its handlers. */
public class ProtocolFramingTest {

    @Test
    public void packetSurvivesTheVarintFramedPipelineEvenWhenSplit() throws Exception {
        // The message body is serialised into the packet's bytes body. It is read back only by
        // parsing it as the type that the head names.
        VWTProtocol.ImMessage msg = VWTProtocol.ImMessage.newBuilder().setMsgId("m1").setFrom("a")
                .setTo("b").setDestinationType(3).setTaskId(42).setContent("你好").setMode(9).build();
        VWTProtocol.Packet.Builder packet = VWTProtocol.Packet.newBuilder()
                .setMessageType(VWTProtocol.Packet.MessageType.REQUEST)
                .setHead(VWTProtocol.Packet.Head.ImMessage).setAppId("OLE")
                .setClientType(VWTProtocol.ClientType.Android).setBody(msg.toByteString());

        // Outbound messages pass through handlers from last to first. ProtobufEncoder therefore
        // serialises the packet first, and the prepender then puts the varint length in front of
        // it.
        EmbeddedChannel out = new EmbeddedChannel(new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder());
        // A builder can be written because ProtobufEncoder builds it before encoding.
        out.writeOutbound(packet);
        ByteBuf wire = out.readOutbound();

        EmbeddedChannel in = new EmbeddedChannel(new ProtobufVarint32FrameDecoder(),
                new ProtobufDecoder(VWTProtocol.Packet.getDefaultInstance()));
        // the frame arrives in two pieces; the decoder waits for the whole of it
        in.writeInbound(wire.readRetainedSlice(3));
        assertEquals(null, in.readInbound());
        // The rest of the buffer completes the frame, and the whole packet comes out in one read.
        in.writeInbound(wire);
        VWTProtocol.Packet got = in.readInbound();

        assertEquals(VWTProtocol.Packet.Head.ImMessage, got.getHead());
        assertEquals("OLE", got.getAppId());
        // The body comes back as raw bytes and is parsed here as an ImMessage.
        VWTProtocol.ImMessage back = VWTProtocol.ImMessage.parseFrom(got.getBody());
        assertEquals("你好", back.getContent());
        assertEquals(42, back.getTaskId());
        assertEquals(9, back.getMode());
    }

    @Test
    public void responseCarriesCodeContentAndServerTime() throws Exception {
        // The code is negative, and the content is JSON held as UTF-8 bytes. Both must come back
        // unchanged.
        VWTProtocol.Response r = VWTProtocol.Response.newBuilder().setRequestId("r").setResponseCode(-1002)
                .setResponseContent(ByteString.copyFromUtf8("{\"FastDFSUrl\":\"u\"}")).setServerTime(7L).build();
        VWTProtocol.Response back = VWTProtocol.Response.parseFrom(r.toByteString());
        assertEquals(-1002, back.getResponseCode());
        assertEquals("{\"FastDFSUrl\":\"u\"}", back.getResponseContent().toStringUtf8());
        assertEquals(7L, back.getServerTime());
    }
}
