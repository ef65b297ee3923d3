/*
 * Handles a failed network request. The constructor records the transaction's headers, host and
 * port as scene params. At completion, the data of each plugin that ended successfully and is
 * reportable is copied into both the transaction record and the HTTP error record. Both records
 * are then passed to Harvest.
 */
package com.networkbench.agent.impl.plugin.scene;

import com.networkbench.agent.impl.data.HttpErrorData;
import com.networkbench.agent.impl.harvest.ActionData;
import com.networkbench.agent.impl.harvest.Harvest;
import com.networkbench.agent.impl.logging.DebugLog;
import com.networkbench.agent.impl.plugin.Plugin;
import com.networkbench.agent.impl.plugin.SceneType;
import com.networkbench.agent.impl.util.UrlUtil;
import com.networkbench.com.google.gson.JsonObject;

public class NetworkErrorScene extends BaseScene {

    private ActionData actionData;
    private HttpErrorData httpErrorScene;

    public NetworkErrorScene(ActionData actionData, HttpErrorData httpErrorScene) {
        super(SceneType.after_error);
        this.actionData = actionData;
        this.httpErrorScene = httpErrorScene;

        // Headers come straight from the transaction, and host and port are parsed from its URL
        // when the scene is constructed.
        addParam("requestHeader", actionData.requestHeaderParam);
        addParam("responseHeader", actionData.responseHeaderParam);
        addParam("hostName", UrlUtil.getHost(actionData.getUrl()));
        addParam("port", UrlUtil.getPort(actionData.getUrl()));
    }

    @Override
    protected void completeSceneData() {
        DebugLog.print("NetworkErrorScene completeSceneData :--------");
        for (Plugin plugin : plugins) {
            if (plugin.endSuccess && plugin.pluginInfo.isReportable()) {
                // The same JsonObject instance goes into both records, so any later change to it
                // shows in both.
                JsonObject obj = SceneDataBuilder.createUnknownData(plugin);
                actionData.getUnknown().put(plugin.pluginInfo.dataKey, obj);
                httpErrorScene.getUnknown().put(plugin.pluginInfo.dataKey, obj);
            }
        }

        // The error record is added before the transaction, each through its own Harvest entry
        // point.
        Harvest.addHttpErrorForScene(httpErrorScene);
        Harvest.addHttpTransaction(actionData);
    }
}
