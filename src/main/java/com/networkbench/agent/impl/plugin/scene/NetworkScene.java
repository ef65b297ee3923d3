/*
 * Handles a completed network request. It records the transaction's headers, host and port as
 * scene params on construction. At completion, it attaches the data of plugins that ended
 * successfully and are reportable to the transaction, then passes the transaction to Harvest's
 * scene-specific add.
 */
package com.networkbench.agent.impl.plugin.scene;

import com.networkbench.agent.impl.harvest.ActionData;
import com.networkbench.agent.impl.harvest.Harvest;
import com.networkbench.agent.impl.logging.DebugLog;
import com.networkbench.agent.impl.plugin.Plugin;
import com.networkbench.agent.impl.plugin.SceneType;
import com.networkbench.agent.impl.util.UrlUtil;

public class NetworkScene extends BaseScene {

    private ActionData actionData;

    public NetworkScene(ActionData actionData) {
        super(SceneType.after_net);
        this.actionData = actionData;
        // Host and port are derived from the transaction URL, so they reflect the request as it
        // was when the scene was built.
        addParam("requestHeader", actionData.requestHeaderParam);
        addParam("responseHeader", actionData.responseHeaderParam);
        addParam("hostName", UrlUtil.getHost(actionData.getUrl()));
        addParam("port", UrlUtil.getPort(actionData.getUrl()));
    }

    @Override
    protected void completeSceneData() {
        DebugLog.print("NetworkScene completeSceneData :--------");
        for (Plugin plugin : plugins) {
            if (plugin.endSuccess && plugin.pluginInfo.isReportable()) {
                // Keyed by data key; a plugin that failed or is not reportable leaves no entry.
                actionData.getUnknown().put(plugin.pluginInfo.dataKey, SceneDataBuilder.createUnknownData(plugin));
            }
        }

        Harvest.addHttpTransactionForScene(actionData);
    }
}
