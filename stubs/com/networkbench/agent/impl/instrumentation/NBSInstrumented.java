// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves: tracing and reporting do nothing.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class the agent instruments; it carries no behaviour. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface NBSInstrumented {
}
