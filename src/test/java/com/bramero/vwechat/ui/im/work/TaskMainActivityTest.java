package com.bramero.vwechat.ui.im.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** W11: the task screen lists the tasks I sent (message 1502 to the server at sysUrl) and opens one. */
@RunWith(RobolectricTestRunner.class)
public class TaskMainActivityTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    private static String tasks(String list) {
        return "{\"response_code\":\"0000\",\"response_body\":"
                + com.alibaba.fastjson.JSON.toJSONString("{\"sendTaskList\":[" + list + "]}") + "}";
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
            synchronized (requests) {
                requests.add(request);
            }
            String answer;
            if (request.contains("code=1502") && request.contains("fromUserId") && request.contains("\"status\":\"0\"")) {
                answer = tasks("{\"id\":\"t1\",\"title\":\"本周周报\",\"content\":\"请周五前提交\",\"type\":\"4\","
                        + "\"status\":\"0\",\"createTime1\":\"2026-12-14 09:00\",\"usernameGroup\":\"张三,李四\"}");
            } else if (request.contains("code=1502")) {
                answer = tasks("");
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
        ACache.get().put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        ACache.get().remove("sysUrl");
    }

    @Test
    public void theSentTabListsMyTasksAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskMainActivity.class).putExtra("position", 0);
        TaskMainActivity main = Robolectric.buildActivity(TaskMainActivity.class, intent).setup().get();
        Activity sent = main.getLocalActivityManager().getActivity("MySendTaskActivity");
        ListView list = (ListView) sent.findViewById(R.id.my_send_task_lv);
        ListAdapter tasks = null;
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter != null && adapter.getCount() > 0) {
                tasks = adapter;
                break;
            }
            Thread.sleep(50);
        }
        synchronized (requests) {
            assertTrue(requests.toString(), requests.toString().contains("code=1502"));
        }
        assertEquals(1, tasks.getCount());
        assertEquals("本周周报", ((TaskInfo) tasks.getItem(0)).getTitle());

        list.performItemClick(null, 1, 0);
        Intent detail = Shadows.shadowOf(sent).getNextStartedActivity();
        if (detail == null) {
            detail = Shadows.shadowOf(main).getNextStartedActivity();
        }
        assertEquals(TaskDetail1Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t1", ((TaskInfo) detail.getSerializableExtra("TaskInfo")).getId());
    }
}
