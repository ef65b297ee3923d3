/*
 * Runs LoginModel against a local HttpServer that plays the login service. startServer creates an
 * RSA key pair, starts the server on a free port and puts its address and public key into ACache
 * as sysUrl and publicKey, where the model is expected to read them. The handler reads the posted
 * form, decrypts its data field with the private key and stores the fields under the form's code.
 * It replies with answer, or with a 500 when answer is null. login() builds the model, sends one
 * request, and runs the main looper until a listener callback arrives or ten seconds pass.
 */
package com.bramero.vwechat.createcompany.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The login request as the login screens send it: the way picks the request code and fields, and
 * the reply reaches the listener on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginModelTest {

    private HttpServer server;
    private KeyPair keys;
    /**
     * Keyed by the form's code field, 9010 or 9005 here, so a test can read the fields a given
     * login way sent.
     */
    private final Map<String, JSONObject> sent = new HashMap<String, JSONObject>();
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile String answer;
    /**
     * Set by the listener, and reset by login() so an earlier result is never mistaken for the
     * current one.
     */
    private Object success;
    private Object failure;

    @Before
    public void startServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte cipher blocks, the stride decrypt uses.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // Port 0 lets the system pick a free port, which is read back when sysUrl is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                Map<String, String> form = new HashMap<String, String>();
                for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
                    // A pair is split only at its first =, so values may contain =. A pair without
                    // = throws inside the try and ends as a 500 reply.
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
                sent.put(form.get("code"), JSON.parseObject(decrypt(form.get("data"))));
                if (answer == null) {
                    // A length of -1 sends the status with no body.
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                    return;
                }
                byte[] out = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        ACache cache = ACache.get(VWeChatApplication.getInstance());
        cache.put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // NO_WRAP keeps the encoded key on a single line with no line breaks.
        cache.put("publicKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reading stops once read returns -1 at the end of the body.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** RSA blocks of the 1024-bit key, each decrypted alone. */
    private String decrypt(String data) throws Exception {
        byte[] all = Base64.decode(data, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each 128-byte block is decrypted alone. For example, 256 bytes give the blocks 0 to 127
        // and 128 to 255, and Math.min keeps a short last block in range.
        for (int i = 0; i < all.length; i += 128) {
            out.write(cipher.doFinal(all, i, Math.min(128, all.length - i)));
        }
        return out.toString("UTF-8");
    }

    private void login(String user, String secret, int way, String verifyCode) throws Exception {
        success = null;
        failure = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginModel model = new LoginModel(activity, new IRequestListener() {
            @Override
            public void onSuccess(Object response) {
                success = response;
            }

            @Override
            public void onFailed(Object failedObj) {
                failure = failedObj;
            }
        });
        model.setVerifyCode(verifyCode);
        model.login(user, secret, way);
        // Callbacks reach the main thread, so the looper is idled every 20 ms. The ten-second
        // limit stops a test that gets no reply from hanging.
        long end = System.currentTimeMillis() + 10000;
        while (success == null && failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void passwordAndPictureCodeLoginSends9010AndHandsOnTheBody() throws Exception {
        // The response_body value is itself a JSON string. The test expects it to reach onSuccess
        // as a parsed JSONObject.
        answer = "{\"response_code\":\"0000\",\"response_body\":\"{\\\"newFileUrl\\\":\\\"http://f\\\"}\"}";
        // Way 3 with a picture code sends request code 9010, with the picture code in the "code"
        // field.
        login("13800000000", "abc12345", 3, "7k3p");
        JSONObject fields = sent.get("9010");
        assertEquals("13800000000", fields.getString("username"));
        assertEquals("7k3p", fields.getString("code"));
        assertEquals("android", fields.getString("clientType"));
        assertEquals("0", fields.getString("isCustomized"));
        assertEquals("http://f", ((JSONObject) success).getString("newFileUrl"));
        // A successful login leaves LOGINFLAG set to "true" in the cache.
        assertEquals("true", ACache.get(VWeChatApplication.getInstance()).getAsString("LOGINFLAG"));
    }

    @Test
    public void smsCodeLoginFailureKeepsTheCodeAndDropsTheDescription() throws Exception {
        answer = "{\"response_code\":\"-1100\",\"response_desc\":\"new device\",\"response_body\":\"\"}";
        // Way 1 sends request code 9005, with the secret as verifyCode and no password field.
        login("13800000000", "123456", 1, null);
        assertEquals("123456", sent.get("9005").getString("verifyCode"));
        assertNull(sent.get("9005").getString("password"));
        HttpResponse response = (HttpResponse) failure;
        assertEquals("-1100", response.getResponseCode());
        // The -1100 reply reaches onFailed with its code kept and its description empty.
        assertEquals("", response.getResponseDesc());
        // A failed login leaves LOGINFLAG set to "false".
        assertEquals("false", ACache.get(VWeChatApplication.getInstance()).getAsString("LOGINFLAG"));

        // No reply at all (the server fails): an empty response, with no code.
        answer = null;
        // With answer null the server replies 500. onFailed then gets a response with no code.
        login("13800000000", "123456", 2, null);
        assertNull(((HttpResponse) failure).getResponseCode());
    }
}
