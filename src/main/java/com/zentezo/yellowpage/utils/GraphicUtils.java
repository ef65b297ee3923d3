/*
 * Empty class that carries only an instrumentation annotation and has no members.
 */
package com.zentezo.yellowpage.utils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class GraphicUtils {
}
