package com.bramero.vwechat.ui.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Forgot password: the reset form checks the new password's rules, then HTTP 6036 sets it and the
 * number and password go back to the login screen (result 1002).
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private HttpServer server;
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = new byte[8192];
            int n = exchange.getRequestBody().read(in);
            bodies.add(new String(in, 0, Math.max(n, 0), "UTF-8"));
            byte[] out = "{\"response_code\":\"0000\",\"response_body\":\"{}\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        ACache cache = ACache.get(VWeChatApplication.getInstance());
        cache.put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Any X.509 RSA key lets the request go out; the server here does not read the data.
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        cache.put("publicKey", android.util.Base64.encodeToString(
                generator.generateKeyPair().getPublic().getEncoded(), android.util.Base64.NO_WRAP));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void weakPasswordsAreRefusedAndAGoodOneIsSetAndHandedBack() throws Exception {
        Intent intent = new Intent(VWeChatApplication.getInstance(), VerifyCodeActivity.class)
                .putExtra("type", "0").putExtra("phone_num", "13800000000");
        VerifyCodeActivity activity = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.getcode_et)).setText("123456");
        EditText password = (EditText) activity.findViewById(R.id.querypsw_et);

        password.setText("ab12");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("密码不能小于8位", ShadowToast.getTextOfLatestToast());
        password.setText("abcdefgh");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("密码必须包含数字和字母", ShadowToast.getTextOfLatestToast());
        password.setText("abc 12345");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("密码不能包含空格", ShadowToast.getTextOfLatestToast());

        password.setText("abc12345");
        activity.findViewById(R.id.submit_btn).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, bodies.size());
        assertFalse(bodies.get(0), !bodies.get(0).contains("code=6036"));
        assertEquals(1002, shadowOf(activity).getResultCode());
        assertEquals("13800000000", shadowOf(activity).getResultIntent().getStringExtra("phone_num"));
        assertEquals("abc12345", shadowOf(activity).getResultIntent().getStringExtra("phone_pwd"));
    }
}
