/*
 * Drives ResponseUtils.dispatchResponse with raw JSON texts and records which listener callback
 * fires. It also sends a full RequestFactor request to a local HTTP server. That server captures
 * the posted body and answers with a success envelope, and the test runs the main looper until the
 * callback arrives.
 */
package com.bramero.vwechat.network.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ResponseUtilsTest {

    /**
     * Each field is written by the listener and holds the last value that callback received.
     */
    private Object success;
    private Object failure;

    private final IRequestListener listener = new IRequestListener() {
        @Override
        public void onSuccess(Object response) {
            success = response;
        }

        @Override
        public void onFailed(Object failedObj) {
            failure = failedObj;
        }
    };

    @Test
    public void onlyCode0000SucceedsWithItsBodyParsed() {
        // response_body is JSON encoded as a string inside the envelope; on code "0000" it is
        // parsed and onSuccess receives the JSONObject.
        ResponseUtils.dispatchResponse(listener,
                "{\"response_code\":\"0000\",\"response_desc\":\"ok\",\"response_body\":\"{\\\"sessionId\\\":\\\"s1\\\"}\"}");
        assertEquals("s1", ((JSONObject) success).getString("sessionId"));

        // Any other code goes to onFailed as an HttpResponse that carries the code and
        // description.
        ResponseUtils.dispatchResponse(listener, "{\"response_code\":\"-1028\",\"response_desc\":\"账号或密码错误\"}");
        HttpResponse error = (HttpResponse) failure;
        assertEquals("-1028", error.getResponseCode());
        assertEquals("账号或密码错误", error.getResponseDesc());

        // Cleared so that the next assertion cannot pass on the previous HttpResponse.
        failure = null;
        ResponseUtils.dispatchResponse(listener, "not json");
        // Text that is not JSON still reaches onFailed, as an HttpResponse with a null code.
        assertNull(((HttpResponse) failure).getResponseCode());
    }

    @Test
    public void requestFactorPostsTheCodeAndAnswersOnTheMainThread() throws Exception {
        final String[] code = {null};
        // Port 0 with a default backlog: the OS picks the port, and it is read back for sysUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The "\A" delimiter makes the Scanner return the whole request body as one token.
            code[0] = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] out = "{\"response_code\":\"0000\",\"response_body\":\"{\\\"deptId\\\":\\\"d9\\\"}\"}"
                    .getBytes(StandardCharsets.UTF_8);
            // Giving the exact length makes the server send a fixed-length body rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        try {
            // The request goes to whatever sysUrl is cached, and here that is the local server.
            ACache.get().put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            ACache.get().put("aesKey", "0123456789abcdef");
            RequestFactor.request(listener, new HashMap<String, String>(), "2601");
            // The answer is delivered through the main looper, so each pass idles it; the loop
            // gives up after 100 passes of 50 ms.
            for (int i = 0; i < 100 && success == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("d9", ((JSONObject) success).getString("deptId"));
            assertTrue(code[0].contains("code=2601"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
