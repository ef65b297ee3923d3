package com.bramero.vwechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.password.JudgeIsLoginOrRegist;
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

import javax.crypto.Cipher;

/**
 * Logging in with number, password and picture code against a coded-request server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private HttpServer server;
    private KeyPair keys;
    /** Request codes in arrival order, with their decrypted parameters. */
    private final List<String> codes = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JSONObject> params = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private volatile String loginReply;

    private String decrypt(String data) throws Exception {
        byte[] all = Base64.decode(data, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < all.length; i += 128) {
            out.write(cipher.doFinal(all, i, Math.min(128, all.length - i)));
        }
        return out.toString("UTF-8");
    }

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
                if ("rsa".equals(fields.get("encrypt"))) {
                    params.put(code, JSON.parseObject(decrypt(fields.get("data"))));
                }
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
    public void passwordLoginSavesTheSessionAndOpensTheTabHost() throws Exception {
        loginReply = reply("0000", "{\"newFileUrl\":\"http://127.0.0.1/files\",\"VFCurl\":\"v\",\"SSOURL\":\"s\","
                + "\"shareUrl\":\"h\",\"aesKey\":\"k\",\"PwdIsNull\":false,\"numberLimit\":\"500\",\"companyList\":"
                + "[{\"corpId\":\"c1\",\"memberID\":\"m1\",\"shortName\":\"A\",\"activateTime\":\"20160101\"}]}");
        final LoginActivity activity = submit("13800000000");
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        final Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadow.getNextStartedActivity();
            while (next != null && !HomeTabHostAcitivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadow.getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        JSONObject sent = params.get("9010");
        assertEquals("13800000000", sent.getString("username"));
        assertEquals("7k3p", sent.getString("code"));
        assertTrue(codes.indexOf("1102") < codes.indexOf("9010") || codes.indexOf("1103") < codes.indexOf("9010"));
        ACache cache = ACache.get(activity);
        assertEquals("13800000000", cache.getAsString("CURRENT_USER"));
        assertEquals("http://127.0.0.1/files", cache.getAsString("newFileUrl"));
        assertEquals("true", cache.getAsString("LoginActivity13800000000"));
        assertEquals("m1", LoginUtil.getMemberID());
    }

    @Test
    public void newDeviceAsksForVerificationAndNotRegisteredOffersTheNextStep() throws Exception {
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
        // The picture code is asked again for the next try (6039 on create and once more).
        assertTrue(codes.toString(), codes.lastIndexOf("6039") > codes.indexOf("9010"));

        loginReply = reply("-1024", "{\"sessionId\":\"s1\",\"regionInfo\":[\"北京\"]}");
        final LoginActivity second = submit("13800000002");
        final Class<?> expected = VWeChatApplication.getApp().oleFilter() ? RecommendActivity.class : JudgeIsLoginOrRegist.class;
        final Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(second).getNextStartedActivity();
            while (next != null && !expected.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(second).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        assertNotNull(started[0]);
    }
}
