package com.bramero.vwechat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.util.ACache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * A login from a new device, which the stand-in company server never asks for, against a coded-request
 * server on 127.0.0.1 that answers -1100 (the login itself: start.LoginJobTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private HttpServer server;
    private KeyPair keys;
    /** Request codes in arrival order. */
    private final List<String> codes = Collections.synchronizedList(new ArrayList<String>());
    private volatile String loginReply;

    private static String reply(String code, String body) {
        JSONObject json = new JSONObject();
        json.put("response_code", code);
        json.put("response_desc", "");
        json.put("response_body", body);
        return json.toJSONString();
    }

    @Before
    public void startServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                InputStream in = exchange.getRequestBody();
                String form = new String(readAll(in), "UTF-8");
                Map<String, String> fields = new HashMap<String, String>();
                for (String pair : form.split("&")) {
                    String[] kv = pair.split("=", 2);
                    fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String code = fields.get("code");
                codes.add(code);
                String answer;
                if ("1102".equals(code) || "1103".equals(code)) {
                    answer = reply("0000", "{\"ver\":\"0.0.1\",\"enforce\":\"0\"}");
                } else if ("9010".equals(code)) {
                    answer = loginReply;
                } else {
                    answer = reply("-1", "");
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        ACache cache = ACache.get(VWeChatApplication.getInstance());
        cache.put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        cache.put("publicKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        cache.put("firstInstall", "false");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private LoginActivity submit(String telNum) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.user_name)).setText(telNum);
        ((EditText) activity.findViewById(R.id.user_pwd)).setText("abc12345");
        ((EditText) activity.findViewById(R.id.identify_code)).setText("7k3p");
        activity.findViewById(R.id.login_submit).performClick();
        return activity;
    }

    /** Runs the main looper until the condition holds or 10 s pass. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void newDeviceAsksForVerification() throws Exception {
        loginReply = reply("-1100", "");
        LoginActivity activity = submit("13800000001");
        await(() -> {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
                    CharSequence message = shadowOf((android.app.AlertDialog) dialog).getMessage();
                    if (message != null && message.toString().contains("新设备")) {
                        return true;
                    }
                }
            }
            return false;
        });
        // The picture code is asked again for the next try (6039 on create and once more, on a request thread).
        await(() -> codes.lastIndexOf("6039") > codes.indexOf("9010"));
    }
}
