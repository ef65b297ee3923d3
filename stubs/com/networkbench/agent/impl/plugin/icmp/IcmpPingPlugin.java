// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.plugin.icmp;

import com.networkbench.agent.impl.plugin.PluginTask;
import com.networkbench.agent.impl.plugin.scene.BaseScene;
import com.networkbench.agent.impl.task.entity.TaskEntity;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonPrimitive;

import java.net.InetAddress;

/**
 * Pings a host count times with InetAddress.isReachable (an ICMP echo where the process may send
 * one, else a TCP echo); an unanswered ping counts -1. The payload size can't be set this way.
 */
public class IcmpPingPlugin extends PluginTask {
    private static final int TIMEOUT_MS = 3000;
    private String host;
    private final JsonArray times = new JsonArray();

    public IcmpPingPlugin(BaseScene scene, TaskEntity taskEntity) {
        super(new PluginInfo("icmpping", "icmpPing", true), scene, taskEntity);
    }

    @Override
    protected void execute() throws Exception {
        JsonObject argument = getArgument();
        host = argument.get("host").getAsString();
        int count = argument.get("count").getAsInt();
        InetAddress address = InetAddress.getByName(host);
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            boolean reached = address.isReachable(TIMEOUT_MS);
            times.add(new JsonPrimitive(reached ? (System.nanoTime() - start) / 1000000L : -1L));
        }
    }

    @Override
    public JsonObject asJsonObject() {
        JsonObject result = new JsonObject();
        result.add("host", new JsonPrimitive(host));
        result.add("times", times);
        return result;
    }
}
