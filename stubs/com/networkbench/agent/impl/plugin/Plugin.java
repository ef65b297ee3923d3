// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.plugin;

import com.networkbench.com.google.gson.JsonObject;

/** A diagnosis plugin's run and its result. */
public abstract class Plugin {
    /** What a plugin is: its id, the key its result goes under, and whether it is reported. */
    public static class PluginInfo {
        public final String pluginId;
        public final String dataKey;
        private final boolean reportable;

        public PluginInfo(String pluginId, String dataKey, boolean reportable) {
            this.pluginId = pluginId;
            this.dataKey = dataKey;
            this.reportable = reportable;
        }

        public boolean isReportable() {
            return reportable;
        }
    }

    public final PluginInfo pluginInfo;
    public volatile boolean endSuccess;
    public volatile boolean stored;
    private int index;

    protected Plugin(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The plugin's result. */
    public abstract JsonObject asJsonObject();
}
