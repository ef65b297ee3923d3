package com.bramero.vwechat.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * A chat message from the app's start against the stand-in company server started in-process: a
 * seeded user logs in (LoginActivity, the tab host, the IM connection its services open) and sends a
 * text and an original picture from the chat screen to a colleague who is offline; the colleague
 * gets both at its next login (the picture from newFileUrl), and a text sent while it is connected
 * arrives at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    private CompanyServer server;
    private AppStart start;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        start = new AppStart(new PrintStream(printed, true, "UTF-8"));
        start.useSettings(server.appSettings());
        start.guideSeen();
        ACache.get(app).put("firstInstall", "false");
    }

    @After
    public void tearDown() {
        ChatConnection.getInstance().logout(app);
        server.stop();
    }

    private Activity logIn(String telNum) throws Exception {
        Activity home = start.logIn(start.launch(4), telNum, "abc12345", server.state::captcha);
        assertTrue(printed.toString("UTF-8"), home instanceof HomeTabHostAcitivity);
        start.await("the IM login", 20, () -> ChatConnection.getInstance().isConnected()
                && VWeChatApplication.getInstance().getLoginState() == 1);
        return home;
    }

    private static List<ChatEntity> chat(String with, String me) {
        return MessageManager.getInstance(RuntimeEnvironment.getApplication()).getDetailInfos(with, me, 1, 20);
    }

    @Test
    public void aTextAndAPictureReachTheColleagueAtItsNextLoginAndATextLiveWhileConnected() throws Exception {
        logIn("13800000001");
        MsgDetailActivity chat = start.openChat("20002", "李娜");
        assertFalse(chat.findViewById(R.id.EmViewLayout).isShown());   // the emoji panel waits for the face button
        start.say(chat, "你好，李娜");
        File picture = new File(app.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start.sendPicture(chat, picture);
        start.await("both messages sent", 20, () -> chat("20002", "20001").size() == 2
                && "200".equals(chat("20002", "20001").get(0).getReserve1())
                && "200".equals(chat("20002", "20001").get(1).getReserve1()));

        ChatConnection.getInstance().logout(app);
        LoginUtil.logout("no");
        logIn("13800000002");
        start.await("the messages kept for the colleague", 20, () -> chat("20001", "20002").size() == 2);
        List<ChatEntity> got = chat("20001", "20002");
        assertEquals("你好，李娜", got.get(0).getContent());
        assertEquals("2", got.get(1).getReserve3());
        try (InputStream in = new URL(server.fileUrl() + got.get(1).getContent()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), readAll(in));
        }

        // a colleague who is connected gets a message at once
        try (ImPeer other = new ImPeer(server, "13800000001")) {
            other.send(VWTProtocol.Packet.Head.ImMessage, VWTProtocol.ImMessage.newBuilder().setRequestId("m3")
                    .setMsgId("m3").setFrom("20001").setFromName("张伟").setTo("20002").setDestinationType(1).setType(1)
                    .setContent("在线吗？").build().toByteString());
            start.await("the live message", 20, () -> chat("20001", "20002").size() == 3);
        }
        assertEquals("在线吗？", chat("20001", "20002").get(2).getContent());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }
}
