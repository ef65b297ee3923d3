// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.plugin.mtr;

import com.networkbench.agent.impl.plugin.PluginTask;
import com.networkbench.agent.impl.plugin.scene.BaseScene;
import com.networkbench.agent.impl.task.entity.TaskEntity;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonPrimitive;

import java.net.InetAddress;

/**
 * The route trace to a host. Tracing each hop needs raw sockets, which Java doesn't give, so this
 * stand-in reports the last hop only: the host's address and the times of count probes of it
 * (-1 when unanswered).
 */
public class MtrPlugin extends PluginTask {
    private static final int TIMEOUT_MS = 3000;
    private String host;
    private String address;
    private final JsonArray times = new JsonArray();

    public MtrPlugin(BaseScene scene, TaskEntity taskEntity) {
        super(new PluginInfo("mtr", "mtr", true), scene, taskEntity);
    }

    @Override
    protected void execute() throws Exception {
        JsonObject argument = getArgument();
        host = argument.get("host").getAsString();
        int count = argument.get("count").getAsInt();
        InetAddress target = InetAddress.getByName(host);
        address = target.getHostAddress();
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            boolean reached = target.isReachable(TIMEOUT_MS);
            times.add(new JsonPrimitive(reached ? (System.nanoTime() - start) / 1000000L : -1L));
        }
    }

    @Override
    public JsonObject asJsonObject() {
        JsonObject result = new JsonObject();
        result.add("host", new JsonPrimitive(host));
        result.add("address", new JsonPrimitive(address));
        result.add("times", times);
        return result;
    }
}
