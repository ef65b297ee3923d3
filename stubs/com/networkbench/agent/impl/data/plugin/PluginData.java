// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.data.plugin;

import com.networkbench.agent.impl.plugin.Plugin;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonPrimitive;

/** A plugin's result as it is stored: the plugin, its index in the scene and its data. */
public class PluginData {
    private final Plugin plugin;

    public PluginData(Plugin plugin) {
        this.plugin = plugin;
    }

    public JsonObject asJsonObject() {
        JsonObject object = new JsonObject();
        object.add("plugin", new JsonPrimitive(plugin.pluginInfo.pluginId));
        object.add("index", new JsonPrimitive(plugin.getIndex()));
        object.add("data", plugin.asJsonObject());
        return object;
    }
}
