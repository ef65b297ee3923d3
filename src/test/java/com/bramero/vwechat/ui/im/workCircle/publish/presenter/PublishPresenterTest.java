package com.bramero.vwechat.ui.im.workCircle.publish.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.workCircle.publish.view.IPublishView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** W14: a work-circle post goes to the server at sysUrl as message 1403, with the people it reminds. */
@RunWith(RobolectricTestRunner.class)
public class PublishPresenterTest {

    /** The post screen's side: records what the model tells it. */
    static class PostScreen implements IPublishView {
        final List<String> events = new ArrayList<>();
        volatile String result;

        @Override public void showEmptyContentToast() { events.add("empty"); }
        @Override public void showLoadingDialog2() { events.add("sending"); }
        @Override public void hideLoading() { events.add("hide"); }
        @Override public void showFileSizeConfirmDialog(File file) { events.add("confirm"); }
        @Override public void showToast3(String message) { events.add("toast:" + message); }
        @Override public void showProgress(String percent) { events.add("progress"); }
        @Override public void onPublishResult(String result) { this.result = result; }
    }

    private HttpServer server;
    private volatile String received = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                form.write(buffer, 0, read);
            }
            received = form.toString("UTF-8");
            byte[] body = "{\"response_code\":\"0000\",\"response_body\":\"\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ACache.get().put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        ACache.get().remove("sysUrl");
    }

    @Test
    public void aTextPostWithRemindersIsSentToThem() throws Exception {
        PostScreen screen = new PostScreen();
        new PublishPresenter(screen).publish("周会改到三点", new ArrayList<String>(), new ArrayList<String>(),
                new ArrayList<String>(), Arrays.asList("张三#138#m2", "李四#139#m3"), null);
        for (int i = 0; i < 200 && screen.result == null; i++) {
            Thread.sleep(30);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(screen.result, screen.result.contains("0000"));
        assertTrue(received.contains("1403"));
        assertTrue(received, received.contains("\"sendType\":\"1\""));
        assertTrue(received, received.contains("\"scope\":\"2\""));
        assertTrue(received, received.contains("\"reminderIds\":\"m2;m3\""));
        assertTrue(screen.events.contains("sending"));
    }

    @Test
    public void anEmptyPostIsRefusedWithoutARequest() {
        PostScreen screen = new PostScreen();
        new PublishPresenter(screen).publish("  ", new ArrayList<String>(), new ArrayList<String>(),
                new ArrayList<String>(), new ArrayList<String>(), null);
        assertEquals(Arrays.asList("empty"), screen.events);
        assertEquals("", received);
    }
}
