// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.plugin.tcpping;

import com.networkbench.agent.impl.plugin.PluginTask;
import com.networkbench.agent.impl.plugin.scene.BaseScene;
import com.networkbench.agent.impl.task.entity.TaskEntity;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonPrimitive;

import java.net.InetSocketAddress;
import java.net.Socket;

/** Times TCP connects to host:port, repeat times; a connect that fails counts -1. */
public class TcpPingPlugin extends PluginTask {
    private static final int TIMEOUT_MS = 3000;
    private String host;
    private int port;
    private final JsonArray times = new JsonArray();

    public TcpPingPlugin(BaseScene scene, TaskEntity taskEntity) {
        super(new PluginInfo("tcpping", "tcpPing", true), scene, taskEntity);
    }

    @Override
    protected void execute() throws Exception {
        JsonObject argument = getArgument();
        host = argument.get("host").getAsString();
        port = argument.get("port").getAsInt();
        int repeat = argument.get("repeat").getAsInt();
        for (int i = 0; i < repeat; i++) {
            long start = System.nanoTime();
            long millis;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                millis = (System.nanoTime() - start) / 1000000L;
            } catch (Exception e) {
                millis = -1;
            }
            times.add(new JsonPrimitive(millis));
        }
    }

    @Override
    public JsonObject asJsonObject() {
        JsonObject result = new JsonObject();
        result.add("host", new JsonPrimitive(host));
        result.add("port", new JsonPrimitive(port));
        result.add("times", times);
        return result;
    }
}
