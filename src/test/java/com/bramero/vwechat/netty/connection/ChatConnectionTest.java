/*
 * Runs the app's chat handlers against a LocalImServer. connect creates BuildConnectionService,
 * hands the server MsgInfoHandler and OtherActionHandler, and keeps the server's queue of received
 * packets and its channel. Packets written on that channel, or sent with im.send, reach the app's
 * handlers as server pushes and responses. Whatever the app sends back (acks and outgoing
 * messages) lands in serverGot. Tests then check MessageManager's store, the chat screen's rows or
 * the broadcasts sent. Answers arrive asynchronously, so every wait is a bounded loop of sleeps or
 * a poll with a 5 second limit.
 */
package com.bramero.vwechat.netty.connection;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bramero.vwechat.netty.hanlder.MsgInfoHandler;
import com.bramero.vwechat.netty.hanlder.OtherActionHandler;
import com.bramero.vwechat.netty.service.BuildConnectionService;
import com.bramero.vwechat.screenpopup.service.SendMessageService;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * The chat connection against an IM server on 127.0.0.1: a pushed message is stored once and acked,
 * a sent message is confirmed by the server's reply, heartbeats and group messages go through,
 * and a text typed in the chat screen goes out (and is marked failed when the server refuses it).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectionTest {

    /**
     * Holds every packet the app sent to the server, in arrival order. A poll that times out
     * returns null.
     */
    private BlockingQueue<VWTProtocol.Packet> serverGot;
    /**
     * The channel on which tests write pushes and responses toward the app's handlers.
     */
    private final Channel[] client = new Channel[1];
    private LocalImServer im;

    /** An IM server on 127.0.0.1 and the app's connection to it. */
    @Before
    public void connect() throws Exception {
        // the connection service's start readies the notifier the message handler posts to
        Robolectric.buildService(BuildConnectionService.class).create();
        List<ChannelInboundHandlerAdapter> handlers = new ArrayList<>();
        handlers.add(new MsgInfoHandler(RuntimeEnvironment.getApplication()));
        handlers.add(new OtherActionHandler(RuntimeEnvironment.getApplication()));
        im = new LocalImServer(handlers);
        serverGot = im.serverGot;
        client[0] = im.client;
    }

    @After
    public void disconnect() throws Exception {
        im.close();
    }

    @Test
    public void pushedMessagesAreStoredOnceAndSentOnesConfirmed() throws Exception {
        VWTProtocol.ImMessage im = VWTProtocol.ImMessage.newBuilder().setRequestId("r1").setMsgId("m1")
                .setFrom("bob").setFromName("Bob").setTo("me").setDestinationType(1).setType(1)
                .setContent("hello").setServerTime(1000).build();
        client[0].writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.REQUEST)
                .setHead(VWTProtocol.Packet.Head.ImMessage).setBody(im.toByteString()).build());
        // A pushed ImMessage is answered with a RESPONSE whose body is the push's requestId as
        // UTF-8 text.
        VWTProtocol.Packet ack = serverGot.poll(5, TimeUnit.SECONDS);
        assertNotNull(ack);
        assertEquals(VWTProtocol.Packet.MessageType.RESPONSE, ack.getMessageType());
        assertEquals("r1", ack.getBody().toStringUtf8());
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        // A one-to-one push is listed under the sender's id for the receiving login, and Reserve1
        // names the peer.
        ChatListInfo info = mm.getListInfoByListId("bob", "me");
        assertEquals("hello", info.getLastContent());
        assertEquals("bob", info.getReserve1());
        assertEquals(1, mm.getAllDetailInfosUnread("bob", "me"));

        // the same push again is answered but not stored twice
        client[0].writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.REQUEST)
                .setHead(VWTProtocol.Packet.Head.ImMessage).setBody(im.toByteString()).build());
        assertNotNull(serverGot.poll(5, TimeUnit.SECONDS));
        assertEquals(1, mm.getAllDetailInfosUnread("bob", "me"));

        // sending: the reply confirms it
        ChatEntity mine = new ChatEntity();
        mine.setListId("bob");
        mine.setLoginNum("me");
        mine.setNameId("me");
        mine.setContent("hi bob");
        // Reserve1 "sending" is the pending state. The uuid u-1 is what the server's reply must
        // carry as requestId to confirm this row.
        mine.setReserve1("sending");
        mine.setReserve3("1");
        mine.setIsComeMsg("false");
        mine.setUuid("u-1");
        mine.setProtrait(1);
        // saveDetailInfos returns the row id, which is used later to read the row back.
        mine.setId(mm.saveDetailInfos(mine));
        ChatOp.getInstance(RuntimeEnvironment.getApplication()).sendMsgTask("1", "bob", mine);
        VWTProtocol.Packet sent = serverGot.poll(5, TimeUnit.SECONDS);
        assertEquals(VWTProtocol.Packet.Head.ImMessage, sent.getHead());
        VWTProtocol.ImMessage out = VWTProtocol.ImMessage.parseFrom(sent.getBody());
        assertEquals("bob", out.getTo());
        assertEquals("hi bob", out.getContent());
        // Code 0 with requestId equal to the uuid confirms the message.
        client[0].writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.RESPONSE)
                .setHead(VWTProtocol.Packet.Head.ImMessage).setBody(VWTProtocol.Response.newBuilder()
                        .setRequestId("u-1").setResponseCode(0).build().toByteString()).build());
        // Waits up to 100 rounds of 50 ms for Reserve1 to change from sending to 200.
        for (int i = 0; i < 100 && !"200".equals(mm.getOneDetailInfo("bob", "me", mine.getId()).getReserve1()); i++) {
            Thread.sleep(50);
        }
        assertEquals("200", mm.getOneDetailInfo("bob", "me", mine.getId()).getReserve1());
        assertEquals("hi bob", mm.getListInfoByListId("bob", "me").getLastContent());

        // heartbeat answer reaches the waiting ChatUtil
        client[0].writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.RESPONSE)
                .setHead(VWTProtocol.Packet.Head.HEARTBEAT).setBody(VWTProtocol.Response.newBuilder()
                        .setResponseCode(0).build().toByteString()).build());
        // The heartbeat answer is put on the application's heartBeat field, which stays null until
        // it arrives.
        for (int i = 0; i < 100 && VWeChatApplication.getInstance().heartBeat == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(VWeChatApplication.getInstance().heartBeat);
        // a group message lands in the group's chat; a recall of it is acked
        VWTProtocol.ImMessage gm = VWTProtocol.ImMessage.newBuilder().setRequestId("r2").setMsgId("g1")
                .setFrom("amy").setFromName("Amy").setTo("me").setDestinationType(3).setTaskId(42).setType(2)
                .setContent("pic").setServerTime(2000).build();
        client[0].writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.REQUEST)
                .setHead(VWTProtocol.Packet.Head.ImMessage).setBody(gm.toByteString()).build());
        assertNotNull(serverGot.poll(5, TimeUnit.SECONDS));
        ChatListInfo g = mm.getListInfoByListId("g_42", "me");
        assertEquals("[图片]", g.getLastContent());
        assertEquals("3", g.getType());
        // A MessageRelated packet of type 2 whose JSON content names the group message's id. It is
        // acked with its own requestId.
        VWTProtocol.MessageRelated recall = VWTProtocol.MessageRelated.newBuilder().setRequestId("r3").setType(2)
                .setContent("{\"msgId\":\"g1\",\"roleId\":\"amy\",\"userName\":\"Amy\"}").build();
        client[0].writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.REQUEST)
                .setHead(VWTProtocol.Packet.Head.MessageRelated).setBody(recall.toByteString()).build());
        VWTProtocol.Packet recallAck = serverGot.poll(5, TimeUnit.SECONDS);
        assertEquals("r3", recallAck.getBody().toStringUtf8());
    }

    @Test
    public void textTypedInTheChatScreenGoesToTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class)
                .putExtra("type", "1").putExtra("taskId", "carl").putExtra("taskPhone", "carl")
                .putExtra("taskName", "Carl");
        // The type extra 1 opens a one-to-one chat, so the message goes out with destination type
        // 1.
        MsgDetailActivity screen = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.msg_content)).setText("hi carl");
        screen.findViewById(R.id.msg_submit).performClick();

        VWTProtocol.Packet sent = serverGot.poll(5, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals(VWTProtocol.Packet.Head.ImMessage, sent.getHead());
        VWTProtocol.ImMessage out = VWTProtocol.ImMessage.parseFrom(sent.getBody());
        assertEquals("hi carl", out.getContent());
        assertEquals(1, out.getDestinationType());
        // The input box is cleared once the text is sent.
        assertEquals("", ((EditText) screen.findViewById(R.id.msg_content)).getText().toString());
        // the sent message is shown as the chat's last row
        ListView rows = (ListView) screen.findViewById(R.id.im_message_list);
        View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("hi carl", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        // The stored row is found by the msgId sent on the wire. It stays "sending" until the
        // server answers.
        assertEquals("sending", mm.getDetailByUuid(out.getMsgId(), "").getReserve1());

        // the server refuses it: the stored message is marked as failed
        client[0].writeAndFlush(VWTProtocol.Packet.newBuilder().setMessageType(VWTProtocol.Packet.MessageType.RESPONSE)
                .setHead(VWTProtocol.Packet.Head.ImMessage).setBody(VWTProtocol.Response.newBuilder()
                        .setRequestId(out.getRequestId()).setResponseCode(-1).build().toByteString()).build());
        // Waits up to 5 seconds for the row's state to change to "false". The content is kept, so
        // the failed text can still be shown.
        for (int i = 0; i < 100 && !"false".equals(mm.getDetailByUuid(out.getMsgId(), "").getReserve1()); i++) {
            Thread.sleep(50);
        }
        assertEquals("false", mm.getDetailByUuid(out.getMsgId(), "").getReserve1());
        assertEquals("hi carl", mm.getDetailByUuid(out.getMsgId(), "").getContent());
    }

    /**
     * Opens a one-to-one chat screen that uses peer as the chat's id, phone and name.
     */
    private MsgDetailActivity openChat(String peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class)
                .putExtra("type", "1").putExtra("taskId", peer).putExtra("taskPhone", peer).putExtra("taskName", peer);
        return Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
    }

    /**
     * Builds the view of the adapter's last position, where the newest message sits.
     */
    private View lastRow(MsgDetailActivity screen) {
        ListView rows = (ListView) screen.findViewById(R.id.im_message_list);
        return rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
    }

    /** Whether the open chat was told (broadcast V3 of this type for this chat). */
    private static boolean told(int type, String chat) {
        // Scans a copy of the broadcasts sent so far. It looks for action V3 with the given type
        // and a TASKID equal to chat. A missing type extra reads as 0.
        for (Intent sent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if ("com.bramero.vwechat.V3".equals(sent.getAction()) && sent.getIntExtra("type", 0) == type
                    && chat.equals(sent.getStringExtra("TASKID"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a REQUEST through the server, then drains serverGot until the ack whose body equals
     * requestId arrives, skipping any other packet. A 5 second gap with nothing received ends the
     * loop with null, and the assertion fails.
     */
    private void push(VWTProtocol.Packet.Head head, com.google.protobuf.ByteString body, String requestId) throws Exception {
        im.send(VWTProtocol.Packet.MessageType.REQUEST, head, body);
        VWTProtocol.Packet ack;
        do {
            ack = serverGot.poll(5, TimeUnit.SECONDS);
        } while (ack != null && !requestId.equals(ack.getBody().toStringUtf8()));
        assertNotNull(ack);
    }

    @Test
    public void aSentTextShowsAsSentOnceAckedAndOffersRecall() throws Exception {
        MsgDetailActivity screen = openChat("dora");
        ((EditText) screen.findViewById(R.id.msg_content)).setText("hi dora");
        screen.findViewById(R.id.msg_submit).performClick();
        // The first packet the app sends after the click is the typed message.
        VWTProtocol.ImMessage out = VWTProtocol.ImMessage.parseFrom(serverGot.poll(5, TimeUnit.SECONDS).getBody());
        im.send(VWTProtocol.Packet.MessageType.RESPONSE, VWTProtocol.Packet.Head.ImMessage,
                VWTProtocol.Response.newBuilder().setRequestId(out.getRequestId()).setResponseCode(0).build().toByteString());
        // Broadcast 1001 for this chat signals that the ack was handled. The screen then needs a
        // looper idle to redraw.
        for (int i = 0; i < 100 && !told(1001, "dora"); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("200", MessageManager.getInstance(RuntimeEnvironment.getApplication())
                .getDetailByUuid(out.getMsgId(), LoginUtil.getMemberID()).getReserve1());
        View row = lastRow(screen);
        // Once the message is confirmed, the loading indicator is hidden.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ll_Loading).getVisibility());
        row.findViewById(R.id.ll_tv_content).performLongClick();
        // A long click on the text opens an AlertDialog whose view is the menu list. A confirmed
        // message sent by this user offers recall as its third item.
        ListView menu = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            items.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        assertEquals(Arrays.asList("复制", "转发", "撤回", "删除"), items);
    }

    @Test
    public void aReadReceiptFromThePeerMarksTheSentMessageRead() throws Exception {
        String me = LoginUtil.getMemberID();
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        ChatListInfo chat = new ChatListInfo();
        chat.setListID("erin");
        chat.setLoginNum(me);
        chat.setType("1");
        chat.setReserve1("erin");
        chat.setIsDel("false");
        mm.saveListInfos(chat);
        ChatEntity mine = new ChatEntity();
        mine.setListId("erin");
        mine.setLoginNum(me);
        mine.setNameId(me);
        mine.setContent("read me");
        mine.setChatTime("1000");
        mine.setTvInfoTime("1000");
        // Reserve1 "200" marks the message as already sent, so the row shows the unread label
        // until a receipt arrives.
        mine.setReserve1("200");
        mine.setReserve3("1");
        mine.setIsComeMsg("false");
        mine.setUuid("s-erin");
        mine.setProtrait(2);
        mm.saveDetailInfos(mine);
        MsgDetailActivity screen = openChat("erin");
        assertEquals("未读", ((TextView) lastRow(screen).findViewById(R.id.tv_msg_state)).getText().toString());

        // A MessageRelated packet of type 1 carries a JSON array of read receipts. The msgId
        // matches the saved uuid, and the senderId is this member.
        push(VWTProtocol.Packet.Head.MessageRelated, VWTProtocol.MessageRelated.newBuilder().setRequestId("rr1").setType(1)
                .setContent("[{\"msgId\":\"s-erin\",\"senderId\":\"" + me + "\",\"roleId\":\"erin\",\"chatType\":\"1\"}]")
                .build().toByteString(), "rr1");
        // Lets the screen apply the receipt before the row is rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("全部已读", ((TextView) lastRow(screen).findViewById(R.id.tv_msg_state)).getText().toString());
        // The open chat is told with broadcast type 6.
        assertTrue(told(6, "erin"));
    }

    @Test
    public void aReplyFromTheLockScreenPopupGoesToTheGroupAndReadsItsChat() throws Exception {
        push(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("r7").setMsgId("g7")
                .setFrom("amy").setFromName("Amy").setDestinationType(3).setTaskId(42).setType(1).setContent("lunch?")
                .setServerTime(2000).build().toByteString(), "r7");
        String me = LoginUtil.getMemberID();
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        // The group push leaves one unread message in g_42.
        assertEquals(1, mm.getAllDetailInfosUnread("g_42", me));

        // the popup hands the group's chat to the send service, as its send button does
        SendMessageService.startSend(RuntimeEnvironment.getApplication(), "群聊", "g_42", "ok", "3");
        // startSend only records a start intent. The service is built from that intent, and its
        // start command is run directly.
        Robolectric.buildService(SendMessageService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        VWTProtocol.ImMessage out = VWTProtocol.ImMessage.parseFrom(serverGot.poll(5, TimeUnit.SECONDS).getBody());
        // The reply goes to the group's task id 42, taken from the g_42 list id.
        assertEquals(42, out.getTaskId());
        assertEquals("ok", mm.getDetailByUuid(out.getMsgId(), me).getContent());
        assertEquals("g_42", mm.getDetailByUuid(out.getMsgId(), me).getListId());
        // Sending the reply marks the group's chat as read.
        assertEquals(0, mm.getAllDetailInfosUnread("g_42", me));
        assertEquals("ok", mm.getListInfoByListId("g_42", me).getLastContent());
    }

    @Test
    public void anIncomingMessageRaisesTheUnreadCountUntilTheChatIsRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final int[] nums = {-1};
        // Stands in for the tab host's badge. It keeps the last count it received, and -1 means
        // none has arrived yet.
        BroadcastReceiver tabHost = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("nums")) {   // the count the tab host's badge shows (other V1s carry none)
                    nums[0] = intent.getIntExtra("nums", -1);
                }
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(tabHost, new IntentFilter("com.bramero.vwechat.V1"));
        push(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("r9").setMsgId("f1")
                .setFrom("fay").setFromName("Fay").setDestinationType(1).setType(1).setContent("a#b")
                .setServerTime(3000).build().toByteString(), "r9");
        // the notifier's count goes out 64 ms after the message is handled: wait for it in real time, not a span of the clock
        for (int i = 0; i < 100 && nums[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(tabHost);
        // One incoming message gives a badge count of 1, and the app-wide unread count agrees with
        // it.
        assertEquals(1, nums[0]);
        String me = LoginUtil.getMemberID();
        assertEquals(1, IMService.getUnreadCount(me, app));

        // Marking the chat read brings the unread count back to zero.
        MessageManager.getInstance(app).updateDetailInfoUnRead(app, "fay", me);
        assertEquals(0, IMService.getUnreadCount(me, app));
    }
}
