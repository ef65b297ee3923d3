// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.harvest;

/** Sends stored data to the agent's server; this stand-in has no server, so it sends nothing. */
public class Harvester {
    public void sendPluginDataForDirect(long timeStamp, String appKey, int dataType, int sceneType) {
    }
}
