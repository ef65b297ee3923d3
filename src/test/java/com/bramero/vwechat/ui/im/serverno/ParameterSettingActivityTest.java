/*
 * Serves the parameter list from a local HttpServer and checks how ParameterSettingActivity
 * renders and validates it. @Before starts the server on a free loopback port, records each query
 * string, and points the cached "sysUrl" at it. @After stops the server and removes the setting.
 * The test opens the screen for one app, polls until rows appear, and checks the request and the
 * row order, the masking of secret parameters and the prefilled values. It then checks that
 * submitting with an empty value is refused without a further request.
 */
package com.bramero.vwechat.ui.im.serverno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** W8: the parameters an app needs are fetched from the server (sysUrl) and must all be filled in. */
@RunWith(RobolectricTestRunner.class)
public class ParameterSettingActivityTest {

    /**
     * Holds a new server per test; it is created in startServer and stopped in stopServer.
     */
    private HttpServer server;
    /**
     * The handler runs on the server's threads, so every access to this list synchronizes on it.
     */
    private final List<String> queries = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below to build sysUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/biSquare.do", exchange -> {
            synchronized (queries) {
                queries.add(exchange.getRequestURI().getQuery());
            }
            // Parameters arrive p2 first, then p1. p1 is secret (secretFlag "1") and empty; p2
            // carries the value "007".
            byte[] body = ("{\"result\":\"200\",\"parameterList\":["
                    + "{\"paramId\":\"p2\",\"paramName\":\"工号\",\"secretFlag\":\"0\",\"value\":\"007\"},"
                    + "{\"paramId\":\"p1\",\"paramName\":\"口令\",\"secretFlag\":\"1\",\"value\":\"\"}]}")
                    .getBytes("UTF-8");
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The URL ends with "/", so the request path lands on the /biSquare.do context.
        ACache.get().put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Removing sysUrl keeps later tests from reaching a stopped server.
        ACache.get().remove("sysUrl");
    }

    @Test
    public void showsTheServersParametersInOrderAndRefusesAnEmptyOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParameterSettingActivity.class)
                .putExtra("app_id", "app7").putExtra("app_name", "考勤");
        ParameterSettingActivity activity = Robolectric.buildActivity(ParameterSettingActivity.class, intent).setup().get();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.ll_custom);
        // The rows are added after the background fetch; poll up to about five seconds for the
        // first one.
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        synchronized (queries) {
            // The screen's one request so far asks for the parameters with act=getParams.
            assertEquals("act=getParams", queries.get(0));
        }
        assertEquals(2, rows.getChildCount());
        // p1's row comes first although the server listed p2 first.
        LinearLayout first = (LinearLayout) rows.getChildAt(0);
        assertEquals("口令", ((TextView) first.getChildAt(0)).getText().toString());
        // In each row, child 0 is the label and child 2 the input.
        EditText secret = (EditText) first.getChildAt(2);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, secret.getInputType());
        EditText jobNumber = (EditText) ((LinearLayout) rows.getChildAt(1)).getChildAt(2);
        assertEquals("007", jobNumber.getText().toString());

        // Submitting with p1 still empty must show the toast and send nothing.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写所有参数！", ShadowToast.getTextOfLatestToast());
        synchronized (queries) {
            // Still exactly one request: the refused submit made no call to the server.
            assertEquals(1, queries.size());
        }
        assertTrue(activity.findViewById(R.id.full_ll).getVisibility() != android.view.View.VISIBLE);
        // 返回 shows where it is tapped and leaves the screen
        android.view.View back = activity.findViewById(R.id.btn_edit);
        assertTrue(back.isShown() && back.getHeight() > 0 && "返回".equals(((TextView) back).getText().toString()));
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
