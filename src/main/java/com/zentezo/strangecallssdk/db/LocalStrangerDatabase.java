/*
 * An empty class carrying only the NBSInstrumented annotation, with no fields or methods.
 */
package com.zentezo.strangecallssdk.db;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LocalStrangerDatabase {
	
}
