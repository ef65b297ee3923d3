// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.task.entity;

import com.networkbench.com.google.gson.JsonObject;

/** A diagnosis task: its parameters (taskGroup, taskId, action and the plugin's argument). */
public class TaskEntity {
    private JsonObject params = new JsonObject();

    public JsonObject getParams() {
        return params;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }
}
