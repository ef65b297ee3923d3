// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.plugin;

import com.networkbench.agent.impl.plugin.scene.BaseScene;
import com.networkbench.agent.impl.task.entity.TaskEntity;
import com.networkbench.com.google.gson.JsonObject;

/** A plugin that runs as a task of a scene and tells the scene when it has ended. */
public abstract class PluginTask extends Plugin implements Runnable {
    protected final BaseScene scene;
    protected final TaskEntity taskEntity;

    protected PluginTask(PluginInfo pluginInfo, BaseScene scene, TaskEntity taskEntity) {
        super(pluginInfo);
        this.scene = scene;
        this.taskEntity = taskEntity;
    }

    /** The plugin's own parameters, under "argument" in the task's parameters. */
    protected JsonObject getArgument() {
        return taskEntity.getParams().get("argument").getAsJsonObject();
    }

    protected abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            execute();
            endSuccess = true;
        } catch (Throwable e) {
            endSuccess = false;
        } finally {
            scene.onResponse();
        }
    }
}
