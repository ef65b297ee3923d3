/*
 * Callback that receives a plugin's result as a string when it completes.
 */
package com.networkbench.agent.impl.plugin.plugininterface;

public interface IPluginComplete {

    void pluginCompleted(String result);
}
