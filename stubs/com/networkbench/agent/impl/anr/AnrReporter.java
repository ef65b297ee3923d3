// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.anr;

/** Sends ANR records to the agent's server; this stand-in has no server, so it sends nothing. */
public final class AnrReporter {
    private static final AnrReporter INSTANCE = new AnrReporter();

    public static AnrReporter getInstance() {
        return INSTANCE;
    }

    public void report(AnrData data, boolean forceUpdate) {
    }
}
