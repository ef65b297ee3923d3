package com.bramero.vwechat.ui.address.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.db.AddressBookTables;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Synchronising the address book (C7) against a local server reached through the sysUrl setting:
 * one company's update fetches departments (5002) and members (5003) and writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressUpdateTaskTest {

    private HttpServer server;
    private final Map<String, String> replies = new HashMap<>();
    private final List<String> codes = new ArrayList<>();
    private final List<Integer> failures = new ArrayList<>();
    private ExecutorService executor;

    private final IProgressUpdate progress = new IProgressUpdate() {
        @Override
        public void onProgressForward() {
        }

        @Override
        public void setProgress(int count) {
        }

        @Override
        public void onFailed(int code) {
            failures.add(code);
        }
    };

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String code = formField(exchange.getRequestBody(), "code");
                codes.add(code);
                String reply = replies.containsKey(code) ? replies.get(code) : "{\"response_code\":\"9999\"}";
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache cache = ACache.get(app);
        cache.put("CURRENT_USER", "13800000000");
        cache.put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        cache.put("aesKey", "test-session-key");
        app.setSqliteInstance();
        AddressBookTables.create(app.getSqliteInstance());
        executor = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static String formField(InputStream in, String name) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        for (String pair : buffer.toString("UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    private static String ok(String bodyKey, String... rows) {
        JSONObject body = new JSONObject();
        body.put(bodyKey, rows);
        JSONObject reply = new JSONObject();
        reply.put("response_code", "0000");
        reply.put("response_body", body.toJSONString());
        return reply.toJSONString();
    }

    private AddressUpdateTask task() {
        JSONObject entry = JSONObject.parseObject("{\"corpId\":\"c1\",\"orgCount\":2,\"memberCount\":1}");
        return new AddressUpdateTask(new WeixinService(), ACache.get(VWeChatApplication.getInstance()),
                executor, null, entry, progress);
    }

    private void run(AddressUpdateTask task) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        task.start(latch);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void updateFetchesAndStoresTheCompany() throws Exception {
        replies.put("5002", ok("enterpriseVOList", "'c1','1','Acme','Acme',1,'c1',1,'1'",
                "'d1','c1','Sales','Acme/Sales',1,'c1',2,'1'"));
        replies.put("5003", ok("memberInfoVOList",
                com.bramero.vwechat.ui.address.weixin.service.AddressBookDbTest.member(
                        "m1", "d1", "Sales", "13800000001", "张三", "zhangsan", "zs")));

        AddressUpdateTask task = task();
        assertEquals(3, task.getCountSum());
        run(task);

        assertTrue(failures.isEmpty());
        assertEquals(2, codes.size());
        WeixinService service = new WeixinService();
        assertEquals("Sales", service.getContactDeptList("c1").get(0).getName());
        assertEquals("张三", service.getContactPersonList("d1").get(0).getName());
        // The company's sync state is kept for the next check.
        assertNotNull(ACache.get(VWeChatApplication.getInstance())
                .getAsString("corp_update_time_key__" + LoginUtil.getLN() + "_c1"));
    }

    @Test
    public void refusedAnswerReportsNetworkAndWritesNothing() throws Exception {
        replies.put("5002", ok("enterpriseVOList", "'d9','c1','Lost','Acme/Lost',1,'c1',2,'0'"));
        // 5003 is refused.
        run(task());

        assertEquals(1, failures.size());
        assertEquals(513, (int) failures.get(0));
        assertNull(new WeixinService().getDeptById("d9", false));
    }

    @Test
    public void clearedTaskSendsNothing() throws Exception {
        AddressUpdateTask task = task();
        task.clear();
        run(task);
        assertEquals(0, task.getCountSum());
        assertTrue(codes.isEmpty());
    }
}
