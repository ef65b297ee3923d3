// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves: the wrapped call is made and its result returned; nothing is measured.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;

public final class NBSJSONArrayInstrumentation {
    private NBSJSONArrayInstrumentation() {
    }

    public static String toString(JSONArray array) {
        return array.toString();
    }
}
