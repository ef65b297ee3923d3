// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.data;

import java.util.HashMap;
import java.util.Map;

/** One failed HTTP call the agent records; plugins attach their results under getUnknown(). */
public class HttpErrorData {
    private final Map<String, Object> unknown = new HashMap<>();

    public Map<String, Object> getUnknown() {
        return unknown;
    }
}
