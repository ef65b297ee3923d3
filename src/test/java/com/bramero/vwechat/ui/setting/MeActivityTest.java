package com.bramero.vwechat.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.theother.MoreActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * The Me tab: it shows the user, loads the points total (HTTP 1308) and opens the More settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = new byte[8192];
            int n = exchange.getRequestBody().read(in);
            String form = URLDecoder.decode(new String(in, 0, Math.max(n, 0), "UTF-8"), "UTF-8");
            String reply = form.contains("code=1308")
                    ? "{\"response_code\":\"0000\",\"response_body\":\"{\\\"totalIntegral\\\":88}\"}"
                    : "{\"response_code\":\"-1\",\"response_body\":\"{}\"}";
            byte[] out = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        ACache cache = ACache.get(VWeChatApplication.getInstance());
        cache.put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        cache.put("aesKey", "session-key");
        cache.put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray(
                "[{\"corpId\":\"c1\",\"memberID\":\"m1\",\"shortName\":\"A\",\"activateTime\":\"20160101\"}]"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void showsThePointsAndOpensMoreSettings() throws Exception {
        MeActivity activity = Robolectric.buildActivity(MeActivity.class).setup().get();
        TextView score = (TextView) activity.findViewById(R.id.score_tv);
        long end = System.currentTimeMillis() + 10000;
        while (!"88".equals(score.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("88", score.getText().toString());

        activity.findViewById(R.id.me_set_relayout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
    }
}
