// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves: the wrapped call is made and its result returned; nothing is measured.
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public final class NBSInstrumentation {
    private NBSInstrumentation() {
    }

    /** Hands back the connection unchanged: it connects as the caller drives it. */
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
