// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.anr;

import java.util.HashMap;
import java.util.Map;

/** One ANR the agent records; plugins attach their results under getUnknown(). */
public class AnrData {
    private final Map<String, Object> unknown = new HashMap<>();

    public Map<String, Object> getUnknown() {
        return unknown;
    }
}
