package com.bramero.vwechat.work.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.mail.model.IOnLoadSuccess;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.ui.im.workplatform.model.BannerModel;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** W1: what the bench loads from the server at sysUrl: the member's apps (1904) and the banners (3101). */
@RunWith(RobolectricTestRunner.class)
public class BenchDataTest {

    private HttpServer server;
    private volatile String deskReply;

    private static String ok(String body) {
        return "{\"response_code\":\"0000\",\"response_body\":" + JSON.toJSONString(body) + "}";
    }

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
            String request = URLDecoder.decode(form.toString("UTF-8"), "UTF-8");
            String answer = "{\"response_code\":\"9999\"}";
            if (request.contains("code=1904")) {
                answer = deskReply;
            } else if (request.contains("code=3101")) {
                answer = ok("{\"advertisingList\":[{\"bannerId\":\"b2\",\"bannerSort\":2},{\"bannerId\":\"b1\",\"bannerSort\":1}]}");
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ACache.get().put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        ACache.get().put("aesKey", "session-key");
    }

    @After
    public void stopServer() {
        server.stop(0);
        ACache.get().remove("sysUrl");
    }

    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            Thread.sleep(30);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Object loadDeskApps() throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        new WorkAppModelImpl().getDeskApplications(new IRequestListener() {
            @Override
            public void onSuccess(Object object) {
                result.set(object);
            }

            @Override
            public void onFailed(Object object) {
                result.set("failed");
            }
        });
        waitFor(result);
        return result.get();
    }

    @Test
    public void theMembersAppsArriveAndAreKeptForTheBench() throws Exception {
        deskReply = ok("{\"squareInfoList\":[{\"id\":\"a1\",\"name\":\"报销\",\"type\":2,\"sort\":1}]}");
        JSONObject reply = (JSONObject) loadDeskApps();
        WorkBeachModelImpl beach = new WorkBeachModelImpl();
        beach.saveApps(reply.getString("squareInfoList"));
        assertEquals("报销", beach.getAppList().get(0).getName());

        deskReply = "{\"response_code\":\"-9999\",\"response_desc\":\"busy\"}";
        assertTrue(!(loadDeskApps() instanceof JSONObject));
    }

    @Test
    public void bannersAreReportedThenRefreshedInTheirOrder() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        final AtomicReference<Object> refreshed = new AtomicReference<>();
        BannerModel.getInstance().initBeeners(new IOnLoadSuccess() {
            @Override
            public void onLoadSuccess() {
                if (calls.incrementAndGet() == 2) {
                    refreshed.set(Boolean.TRUE);
                }
            }
        });
        assertEquals(1, calls.get());
        waitFor(refreshed);

        List<BannerBean> banners = BannerModel.getInstance().getBannerBeens();
        assertEquals(2, banners.size());
        assertEquals("b1", banners.get(0).getBannerId());
    }
}
