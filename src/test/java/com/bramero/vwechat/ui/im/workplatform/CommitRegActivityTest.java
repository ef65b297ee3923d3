/*
 * Tests that the IP call service application screen stays disabled until its agreement box is
 * ticked, then posts message 2302 and reports the server's verdict. A local HTTP server,
 * registered as sysUrl, captures the posted form and replies with whatever JSON a test puts in
 * answer. applyWith drives the screen from launch to the result, and each test then checks the
 * message text and the new caption on the submit button.
 */
package com.bramero.vwechat.ui.im.workplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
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

/** W12: applying for the IP call service (message 2302 to the server at sysUrl). */
@RunWith(RobolectricTestRunner.class)
public class CommitRegActivityTest {

    /**
     * Started fresh before each test and stopped after it, so no test sees another's requests.
     */
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it before
     * clicking.
     */
    private volatile String answer;
    /**
     * Starts empty so a failed assertion on it prints an empty form rather than throwing on null.
     */
    private volatile String lastForm = "";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back when sysUrl is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Reads the whole request body until end of stream, so lastForm holds the complete
            // form, not just the first 1024 bytes.
            while ((read = in.read(buffer)) != -1) {
                form.write(buffer, 0, read);
            }
            lastForm = form.toString("UTF-8");
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The screen takes the server address from the cache, so this points its request at the
        // local server.
        ACache.get().put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Removed so later tests do not post to a server that has already stopped.
        ACache.get().remove("sysUrl");
    }

    private CommitRegActivity applyWith(String reply) throws InterruptedException {
        answer = reply;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommitRegActivity.class)
                .putExtra("voipfuns", "vwtIpCall");
        CommitRegActivity activity = Robolectric.buildActivity(CommitRegActivity.class, intent).setup().get();
        TextView submit = (TextView) activity.findViewById(R.id.pok);
        // Before the box is ticked the submit button must not react; ticking it is what enables
        // it.
        assertFalse(submit.isClickable());
        ((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(true);
        assertTrue(submit.isClickable());
        submit.performClick();
        TextView message = (TextView) activity.findViewById(R.id.txtmsg1);
        // Waits up to 100 × 50 ms, about 5 s, for the reply to fill the message view, idling the
        // main looper so posted results are delivered.
        for (int i = 0; i < 100 && message.getText().length() == 0; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void anAcceptedApplicationOffersToTryTheService() throws Exception {
        CommitRegActivity activity = applyWith("{\"response_code\":\"0000\",\"response_body\":\"\"}");
        assertTrue(lastForm, lastForm.contains("code=2302"));
        assertEquals("恭喜您！已成功申请商务电话服务", ((TextView) activity.findViewById(R.id.txtmsg1)).getText().toString());
        assertEquals("立即体验", ((TextView) activity.findViewById(R.id.pok)).getText().toString());
    }

    @Test
    public void aRefusalSaysTheApplicationFailed() throws Exception {
        CommitRegActivity activity = applyWith("{\"response_code\":\"-1\",\"response_body\":\"\"}");
        assertEquals("注册失败，请稍后再试", ((TextView) activity.findViewById(R.id.txtmsg1)).getText().toString());
        assertEquals("关闭", ((TextView) activity.findViewById(R.id.pok)).getText().toString());
    }
}
