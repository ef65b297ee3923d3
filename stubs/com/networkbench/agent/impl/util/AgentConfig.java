// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.util;

import android.content.Context;

/** The agent's configuration; the agent's start sets the application context. */
public final class AgentConfig {
    private static final AgentConfig INSTANCE = new AgentConfig();
    private volatile Context context;

    public static AgentConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
