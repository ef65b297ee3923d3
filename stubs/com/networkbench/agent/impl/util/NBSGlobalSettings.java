// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.util;

/**
 * The agent's settings. The agent takes them from its server, which this stand-in has none of:
 * the diagnosis plugins stay off until the caller turns them on.
 */
public final class NBSGlobalSettings {
    private static final NBSGlobalSettings INSTANCE = new NBSGlobalSettings();

    /** 0 in the app's main process, where the plugins run. */
    public static volatile int isMainProcess = 0;

    private volatile boolean pluginEnabled;

    public static NBSGlobalSettings getInstance() {
        return INSTANCE;
    }

    public boolean isPluginEnabled() {
        return pluginEnabled;
    }

    public void setPluginEnabled(boolean enabled) {
        pluginEnabled = enabled;
    }
}
