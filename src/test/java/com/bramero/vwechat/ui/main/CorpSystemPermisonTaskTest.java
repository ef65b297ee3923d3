/*
 * Checks that the company-permission task posts message 6011 and fills the application's corpMap
 * with the keys from resultPosition. Each run of the task goes to a local HTTP server, registered
 * as sysUrl, which replies with the JSON held in reply. LoginUtil.isHasQX is then used to read the
 * permissions back.
 */
package com.bramero.vwechat.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CorpSystemPermisonTaskTest {

    private HttpServer server;
    private String reply;
    private String received;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Stops as soon as read returns zero or -1, which ends the body.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // The form is URL-decoded before it is stored, so a plain contains check on
            // "code=6011" works.
            received = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        ACache.get().put("sysUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void permissionsOfTheCompanyLandInCorpMap() {
        reply = "{\"response_code\":0,\"resultPosition\":[{\"key\":\"KH_FK\"},{\"key\":\"TXL\"}]}";
        new CorpSystemPermisonTask().run();

        assertTrue(received.contains("code=6011"));
        // Two entries because the reply lists two keys, KH_FK and TXL.
        assertEquals(2, VWeChatApplication.getInstance().corpMap.size());
        assertTrue(LoginUtil.isHasQX("KH_FK"));
        assertFalse(LoginUtil.isHasQX("OTHER"));

        // An error code leaves the permissions as they were; an empty reply clears them.
        reply = "{\"response_code\":-1}";
        // Same task against a response_code of -1; the permission from the first run must still be
        // there.
        new CorpSystemPermisonTask().run();
        assertTrue(LoginUtil.isHasQX("KH_FK"));
        // An empty body is a different case from an error code: it leaves corpMap with no KH_FK
        // entry.
        reply = "";
        new CorpSystemPermisonTask().run();
        assertFalse(LoginUtil.isHasQX("KH_FK"));
    }
}
