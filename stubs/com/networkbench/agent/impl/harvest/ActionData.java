// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.harvest;

import java.util.HashMap;
import java.util.Map;

/** One HTTP transaction the agent records; plugins attach their results under getUnknown(). */
public class ActionData {
    public String requestHeaderParam;
    public String responseHeaderParam;
    private final String url;
    private final Map<String, Object> unknown = new HashMap<>();

    public ActionData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getUnknown() {
        return unknown;
    }
}
