package com.bramero.vwechat.work.beach.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** W1: the work bench, a tab of the home screen, loads the member's apps from the server (sysUrl). */
@RunWith(RobolectricTestRunner.class)
public class WorkBeachActivityTest {

    private HttpServer server;
    private final List<String> codes = new ArrayList<>();

    private static String reply(String body) {
        return "{\"response_code\":\"0000\",\"response_body\":" + com.alibaba.fastjson.JSON.toJSONString(body) + "}";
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
            String code = "";
            for (String field : form.toString("UTF-8").split("&")) {
                if (field.startsWith("code=")) {
                    code = URLDecoder.decode(field.substring(5), "UTF-8");
                }
            }
            synchronized (codes) {
                codes.add(code);
            }
            String answer;
            if ("1904".equals(code)) {
                answer = reply("{\"squareInfoList\":[{\"id\":\"h5\",\"name\":\"报销\",\"type\":2,\"sort\":2,"
                        + "\"isFreeLogin\":\"0\",\"ftpUrl\":\"http://127.0.0.1/h5/claim.html\"},"
                        + "{\"id\":\"sn\",\"name\":\"通知\",\"type\":3,\"sort\":1}]}");
            } else if ("1902".equals(code)) {
                answer = reply("{}");
            } else if ("1905".equals(code)) {
                answer = reply("{\"functionList\":[]}");
            } else {
                answer = "{\"response_code\":\"9999\"}";
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ACache cache = ACache.get();
        cache.put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        cache.put("aesKey", "session-key");
    }

    @After
    public void stopServer() {
        server.stop(0);
        ACache.get().remove("sysUrl");
    }

    private static ListAdapter waitForApps(GridView grid) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = grid.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                return adapter;
            }
            Thread.sleep(50);
        }
        return grid.getAdapter();
    }

    @Test
    public void theWorkTabShowsTheServersAppsInOrderAndOpensAnH5App() throws Exception {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(2);
        WorkBeachActivity bench = (WorkBeachActivity) home.getLocalActivityManager()
                .getActivity(WorkBeachActivity.class.getName());
        assertNotNull(bench);

        GridView grid = (GridView) bench.findViewById(R.id.userGridView);
        ListAdapter adapter = waitForApps(grid);
        synchronized (codes) {
            assertTrue(codes.toString(), codes.contains("1904"));
        }
        // sorted by the server's order, then the "all apps" cell, padded to full rows of four
        assertEquals(4, adapter.getCount());
        assertEquals("通知", ((CollectionAppDTO) adapter.getItem(0)).getName());
        assertEquals("报销", ((CollectionAppDTO) adapter.getItem(1)).getName());
        assertEquals(2, ((CollectionAppDTO) adapter.getItem(2)).getShowType());

        grid.performItemClick(null, 1, 1);
        Intent started = Shadows.shadowOf(bench).getNextStartedActivity();
        if (started == null) {
            started = Shadows.shadowOf(home).getNextStartedActivity();
        }
        assertEquals(ServiceBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/claim.html", started.getStringExtra("url"));
        assertEquals("h5", started.getStringExtra("app_id"));

        // the app's own web listener, installed at its start, opens the page and its menu
        ServiceBrowserActivity page = Robolectric.buildActivity(ServiceBrowserActivity.class, started).setup().get();
        assertEquals("http://127.0.0.1/h5/claim.html", Shadows.shadowOf(webViewIn(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void aLongPressEntersEditModeWhereAnAppIsRemovedFromTheBench() throws Exception {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(2);
        WorkBeachActivity bench = (WorkBeachActivity) home.getLocalActivityManager()
                .getActivity(WorkBeachActivity.class.getName());
        GridView grid = (GridView) bench.findViewById(R.id.userGridView);
        ListAdapter adapter = waitForApps(grid);

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        View claim = adapter.getView(1, null, grid);
        assertEquals(View.VISIBLE, claim.findViewById(R.id.tv_delete).getVisibility());
        claim.findViewById(R.id.ll_img_delete).performClick();
        for (int i = 0; i < 100 && !"操作成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        synchronized (codes) {
            assertTrue(codes.toString(), codes.contains("1902"));
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            assertFalse("报销".equals(((CollectionAppDTO) adapter.getItem(i)).getName()));
        }
    }

    private static android.webkit.WebView webViewIn(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
