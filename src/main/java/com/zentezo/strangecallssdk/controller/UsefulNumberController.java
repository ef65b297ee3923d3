/*
 * Declares an empty controller class that carries only the instrumentation annotation.
 */
package com.zentezo.strangecallssdk.controller;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class UsefulNumberController {
}
