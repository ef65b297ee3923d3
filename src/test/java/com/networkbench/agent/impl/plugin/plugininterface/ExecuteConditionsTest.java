package com.networkbench.agent.impl.plugin.plugininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.EncodeUtil;
import com.networkbench.agent.impl.util.NBSGlobalSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

/** A failed request's host is TCP-pinged three times and the results are stored for sending. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteConditionsTest {

    @After
    public void tearDown() {
        // Plugins are switched off again so that later tests in the same JVM don't trigger
        // diagnoses.
        NBSGlobalSettings.getInstance().setPluginEnabled(false);
    }

    @Test
    public void failedRequestPingsItsHostAndStoresTheTimes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AgentConfig.getInstance().setContext(context);
        NBSGlobalSettings.getInstance().setPluginEnabled(true);
        SharedPreferences stored = context.getSharedPreferences("nbs_plugin_data", Context.MODE_PRIVATE);

        // Port 0 makes the OS pick a free port, and closing the socket at the end of the block
        // ends the acceptor thread.
        try (final ServerSocket server = new ServerSocket(0)) {
            // Each connection is accepted and closed at once, so every TCP ping connects. When the
            // socket is closed, accept throws and the loop ends.
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        socket.close();
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            acceptor.start();

            // Reporting the URL with status 502 is what starts the diagnosis of its host.
            ExecuteConditions.doExecuteWrapper("http://127.0.0.1:" + server.getLocalPort() + "/portal_train/indexpage", 502, 0);

            JsonArray plugins = null;
            // Polls up to 100 times at 50 ms. On each pass the last stored entry is decoded, until
            // its array has at least two elements.
            for (int i = 0; i < 100 && (plugins == null || plugins.size() < 2); i++) {
                Thread.sleep(50);
                for (Map.Entry<String, ?> entry : stored.getAll().entrySet()) {
                    plugins = JsonParser.parseString(EncodeUtil.decode((String) entry.getValue())).getAsJsonArray();
                }
            }
            assertEquals(2, plugins.size());
            boolean pinged = false;
            for (JsonElement plugin : plugins) {
                JsonObject data = plugin.getAsJsonObject().getAsJsonObject("data");
                // Only the entry for the pinged host is checked. A failed connect would show up as
                // a negative time.
                if ("127.0.0.1".equals(data.get("host").getAsString())) {
                    JsonArray times = data.getAsJsonArray("times");
                    assertEquals(3, times.size());
                    for (JsonElement time : times) {
                        assertTrue(time.getAsLong() >= 0);
                    }
                    pinged = true;
                }
            }
            assertTrue(pinged);
        }
    }
}
