// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.data.HttpErrorData;

/** Collects records for the agent's server; this stand-in has no server, so reporting does nothing. */
public final class Harvest {
    private static final Harvest INSTANCE = new Harvest();
    private final Harvester harvester = new Harvester();

    public static Harvest getInstance() {
        return INSTANCE;
    }

    public Harvester getHarvester() {
        return harvester;
    }

    public static void addHttpTransaction(ActionData data) {
    }

    public static void addHttpTransactionForScene(ActionData data) {
    }

    public static void addHttpErrorForScene(HttpErrorData data) {
    }
}
