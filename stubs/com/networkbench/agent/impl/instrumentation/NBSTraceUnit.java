// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves: tracing and reporting do nothing.
package com.networkbench.agent.impl.instrumentation;

/** A trace unit the instrumented classes hold in a field; nothing is recorded. */
public class NBSTraceUnit {
}
