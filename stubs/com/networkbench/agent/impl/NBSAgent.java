// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl;

public final class NBSAgent {
    /** The version of the task data the agent's server sent; none without a server. */
    private static volatile int taskDataVersion;

    private NBSAgent() {
    }

    public static int getTaskDataVersion() {
        return taskDataVersion;
    }

    public static void setTaskDataVersion(int version) {
        taskDataVersion = version;
    }
}
