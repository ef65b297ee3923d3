// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves: the wrapped call is made and its result returned; nothing is measured.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONObject;

public final class NBSJSONObjectInstrumentation {
    private NBSJSONObjectInstrumentation() {
    }

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
