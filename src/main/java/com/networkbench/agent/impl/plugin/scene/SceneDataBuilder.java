/*
 * Turns one plugin into a JSON object by taking the plugin's own JSON and tagging it with its
 * plugin id and the agent's task data version; the scene classes store this under the plugin's
 * data key.
 */
package com.networkbench.agent.impl.plugin.scene;

import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.logging.DebugLog;
import com.networkbench.agent.impl.plugin.Plugin;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonPrimitive;

public class SceneDataBuilder {
    public static JsonObject createUnknownData(Plugin plugin) {
        JsonObject data = plugin.asJsonObject();

        // Gson's add replaces an existing member, so any "plugin" or "pluginVer" field in the
        // plugin's own JSON is overwritten.
        data.add("plugin", new JsonPrimitive(plugin.pluginInfo.pluginId));
        data.add("pluginVer", new JsonPrimitive(NBSAgent.getTaskDataVersion()));
        DebugLog.print("createUnknownData : "+data.toString());
        return data;
    }
}
