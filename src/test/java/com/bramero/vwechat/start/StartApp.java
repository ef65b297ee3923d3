package com.bramero.vwechat.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import companyserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import java.util.Map;

/**
 * The app's start, run on demand (README): {@code mvn -B -q test -Dtest=StartApp}, against the stand-in
 * company server started by its own README command (companyserver.CompanyServer). Its address settings
 * (sysUrl, publicKey ...) are the stand-in's for the port -Dcompanyserver.port (8080); -DsysUrl=... and the
 * like override one.
 * It launches as a phone does once the first-run guide has been seen; {@code -Dlaunch=first} launches a
 * fresh install instead. With {@code -Duser=13800000001 -Dpassword=abc12345} it logs that seeded user in
 * on the login screen, typing the captcha the stand-in sent for this phone (its outbox file,
 * -Dcompanyserver.outbox, target/companyserver-outbox.txt); with {@code -Dto=20002 -Dsay=text} it then
 * sends the text and a picture to that member from the chat screen. It waits {@code -Dwait} seconds (5)
 * and prints the user's messages, those that arrived included. Not a test of its own: surefire's default includes don't pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppStart start = new AppStart(System.out);
        Map<String, String> settings = CompanyServer.appSettings(CompanyServer.folder(),
                Integer.getInteger("companyserver.port", 8080));
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            setting.setValue(System.getProperty(setting.getKey(), setting.getValue()));
        }
        start.useSettings(settings);
        if (!"first".equals(System.getProperty("launch"))) {
            start.guideSeen();
        }
        Activity first = start.launch(Integer.getInteger("screens", 4));
        String user = System.getProperty("user");
        if (user == null || !(first instanceof LoginActivity)) {
            return;
        }
        Path outbox = Paths.get(System.getProperty("companyserver.outbox", CompanyServer.OUTBOX));
        Activity home = start.logIn(first, user, System.getProperty("password", "abc12345"), imei -> captcha(outbox, imei));
        if (home == null) {
            return;
        }
        start.await("the IM login", 30, () -> ChatConnection.getInstance().isConnected()
                && VWeChatApplication.getInstance().getLoginState() == 1);
        String me = LoginUtil.getMemberID();
        String to = System.getProperty("to");
        MessageManager messages = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        if (to != null) {
            MsgDetailActivity chat = start.openChat(to, to);
            start.say(chat, System.getProperty("say", "你好"));
            File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(30, 120, 200));
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            start.sendPicture(chat, picture);
            try {
                start.await("the text and the picture sent", 30, () -> {
                    List<ChatEntity> sent = messages.getDetailInfos(to, me, 1, 1000);
                    return sent.size() >= 2 && "200".equals(sent.get(sent.size() - 1).getReserve1())
                            && "200".equals(sent.get(sent.size() - 2).getReserve1());
                });
            } finally {
                start.print(chat);
            }
        }
        long end = System.currentTimeMillis() + Integer.getInteger("wait", 5) * 1000L;
        start.await("what arrives", Integer.getInteger("wait", 5) + 5, () -> System.currentTimeMillis() > end);
        System.out.println();
        System.out.println("=== messages of " + user + " (" + me + ")");
        for (ChatListInfo chat : messages.getListInfos(me)) {
            for (ChatEntity message : messages.getDetailInfos(chat.getListID(), me, 1, 1000)) {
                System.out.println("  [" + chat.getListID() + "] " + ("true".equals(message.getIsComeMsg())
                        ? message.getName() + ": " : "me: ") + ChatManager.summary(message.getReserve3(), message.getContent())
                        + ("2".equals(message.getReserve3()) ? " " + message.getContent() : "") + " (" + message.getReserve1() + ")");
            }
        }
    }

    /** The captcha text the server sent for the device, as its outbox holds it (the last one). */
    private static String captcha(Path outbox, String imei) {
        String text = null;
        try {
            for (String line : Files.readAllLines(outbox, StandardCharsets.UTF_8)) {
                if (line.startsWith("captcha for device " + imei + ": ")) {
                    text = line.substring(line.lastIndexOf(' ') + 1);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return text;
    }
}
