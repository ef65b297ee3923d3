// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.plugin;

/** When a scene's plugins run: on demand, after an ANR, after an HTTP call or after a failed one. */
public enum SceneType {
    customer_scene, after_anr, after_net, after_error
}
