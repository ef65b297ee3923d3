/*
 * Checks that GetCodeTask sends a different message code for each kind of login code, and that the
 * screen's handler learns the result. A local HTTP server records the code of each request and
 * replies with answer, or with status 500 and no body when answer is null. The setup also caches
 * sysUrl and a public key, and request runs one task and waits for the message its handler gets.
 */
package com.bramero.vwechat.ui.password;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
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
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asking for a login code: SMS (6030), voice (6031) or other (6035); the screen's handler hears
 * 1 on success, 2 with the server's text, 3 when nothing came back.
 */
@RunWith(RobolectricTestRunner.class)
public class GetCodeTaskTest {

    private HttpServer server;
    /**
     * Synchronized because the server's handler thread appends to it while the test thread later
     * reads it.
     */
    private final List<String> codes = Collections.synchronizedList(new ArrayList<String>());
    private volatile String answer;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A single read of up to 16384 bytes is enough for these small forms; Math.max turns a
            // -1 end of stream into an empty string.
            byte[] in = new byte[16384];
            int n = exchange.getRequestBody().read(in);
            String form = URLDecoder.decode(new String(in, 0, Math.max(n, 0), "UTF-8"), "UTF-8");
            // Keeps only the digits after code=, so a form containing code=6030 records "6030".
            codes.add(form.replaceAll(".*code=(\\d+).*", "$1"));
            // A null answer makes the server fail with 500 and no body, the case where nothing
            // usable comes back.
            if (answer == null) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        ACache cache = ACache.get(VWeChatApplication.getInstance());
        cache.put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // A fresh 1024-bit RSA public key, Base64 without line breaks, is cached under publicKey
        // before any request runs.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        cache.put("publicKey", Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Message request(String type) throws Exception {
        // One-element array so the anonymous handler can store the message it hears.
        final Message[] heard = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the original message once
                // handleMessage returns.
                heard[0] = Message.obtain(msg);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GetCodeTask(activity, "13800000000", handler, type).execute();
        // Gives each request up to 10 s, idling the main looper every 20 ms so the task's message
        // reaches the handler.
        long end = System.currentTimeMillis() + 10000;
        while (heard[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return heard[0];
    }

    @Test
    public void eachKindOfCodeHasItsRequestAndEachReplyItsMessage() throws Exception {
        answer = "{\"response_code\":\"0000\",\"response_desc\":\"\"}";
        Message sms = request("0");
        assertEquals(1, sms.what);
        // On success obj carries the requested type back, here "0".
        assertEquals("0", sms.obj);
        assertEquals(1, request("1").what);

        answer = "{\"response_code\":\"-1017\",\"response_desc\":\"发送过于频繁\"}";
        Message refused = request("2");
        assertEquals(2, refused.what);
        assertEquals("发送过于频繁", refused.obj);

        answer = null;
        Message nothing = request("0");
        assertEquals(3, nothing.what);
        assertEquals("0", nothing.obj);
        // Types "0", "1" and "2" map to 6030, 6031 and 6035, and the failed last request was again
        // type "0", so 6030.
        assertEquals("[6030, 6031, 6035, 6030]", codes.toString());
    }
}
