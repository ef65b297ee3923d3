// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.logging;

import android.util.Log;

/** Writes the agent's log to Android's log under the tag NBSAgent. */
public class AgentLogImpl implements AgentLog {
    private static final String TAG = "NBSAgent";
    private final String prefix;

    public AgentLogImpl() {
        this("");
    }

    public AgentLogImpl(String name) {
        this.prefix = name == null || name.isEmpty() ? "" : name + ": ";
    }

    @Override
    public void debug(String message) {
        Log.d(TAG, prefix + message);
    }

    @Override
    public void info(String message) {
        Log.i(TAG, prefix + message);
    }

    @Override
    public void warn(String message) {
        Log.w(TAG, prefix + message);
    }

    @Override
    public void error(String message) {
        Log.e(TAG, prefix + message);
    }

    @Override
    public void error(String message, Throwable cause) {
        Log.e(TAG, prefix + message, cause);
    }
}
