// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.plugin.scene;

import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogImpl;
import com.networkbench.agent.impl.plugin.Plugin;
import com.networkbench.agent.impl.plugin.PluginTask;
import com.networkbench.agent.impl.plugin.SceneType;
import com.networkbench.agent.impl.util.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A set of plugins run for one occasion. Plugins are added with updateBySdk and run on the agent's
 * threads at once or, when held, at finish(); each calls onResponse when it ends, and when all have
 * ended the scene completes its data.
 */
public abstract class BaseScene {
    protected static final AgentLog logger = new AgentLogImpl("Scene");
    protected final SceneType sceneType;
    protected final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    protected final AtomicInteger completeCount = new AtomicInteger();
    private final Map<String, Object> params = new HashMap<>();
    private final List<PluginTask> held = new ArrayList<>();

    protected BaseScene(SceneType sceneType) {
        this.sceneType = sceneType;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public synchronized void updateBySdk(PluginTask task, boolean runNow) {
        plugins.add(task);
        if (runNow) {
            ThreadPool.getInstance().execute(task);
        } else {
            held.add(task);
        }
    }

    /** No more plugins come: the held ones start. */
    public synchronized void finish() {
        for (PluginTask task : held) {
            ThreadPool.getInstance().execute(task);
        }
        held.clear();
    }

    public void onResponse() {
        if (completeCount.incrementAndGet() == plugins.size()) {
            completeSceneData();
        }
    }

    protected abstract void completeSceneData();

    protected void storeSceneData() {
    }
}
