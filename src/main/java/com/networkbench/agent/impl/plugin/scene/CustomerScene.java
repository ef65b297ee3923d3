/*
 * Gathers plugin results for a customer-defined scene and keeps them in storage under the scene's
 * start time. Once every plugin has responded, it notifies a listener and asks the harvester to
 * send the stored batch directly. onResponse runs once per plugin response and counts calls with
 * the inherited completeCount. storeSceneData merges new plugin JSON into whatever is already
 * stored for the same timestamp, under a lock shared by all instances.
 */
package com.networkbench.agent.impl.plugin.scene;

import android.text.TextUtils;

import com.networkbench.agent.impl.data.plugin.PluginData;
import com.networkbench.agent.impl.harvest.Harvest;
import com.networkbench.agent.impl.logging.DebugLog;
import com.networkbench.agent.impl.plugin.Plugin;
import com.networkbench.agent.impl.plugin.SceneType;
import com.networkbench.agent.impl.plugin.plugininterface.IPluginComplete;
import com.networkbench.agent.impl.plugin.plugininterface.PluginSaveProcess;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.EncodeUtil;
import com.networkbench.com.google.gson.JsonArray;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class CustomerScene extends BaseScene {
    private boolean updateBySdk;
    private String sceneName;
    /**
     * Taken when the scene is constructed; used as the storage key and passed with the send
     * request to identify the batch.
     */
    private long beginTimeStamp;
    private boolean needSend;
    private String appKey;
    private int dataType;
    private int sceneType;
    private IPluginComplete pluginCompleteListener;

    public CustomerScene(boolean updateBySdk, IPluginComplete pluginCompleteListener, boolean needSend, String sceneName, String appKey, int dataType, int sceneType) {
        super(SceneType.customer_scene);
        this.updateBySdk = updateBySdk;
        this.pluginCompleteListener = pluginCompleteListener;
        this.needSend = needSend;
        this.sceneName = sceneName;
        this.beginTimeStamp = System.currentTimeMillis();
        this.appKey = appKey;
        this.dataType = dataType;
        this.sceneType = sceneType;
    }

    private void logPluginData(Plugin plugin) {
        DebugLog.print("data result is :" + new PluginData(plugin).asJsonObject());
    }

    @Override
    protected void completeSceneData() {
        // Only logs here; this scene stores and sends its data from onResponse instead.
        DebugLog.print("CustomerScene completeSceneData :--------");
    }

    @Override
    public void onResponse() {
        try {
            // Counting happens whether or not updateBySdk is set, so sending still triggers
            // without storing. With three plugins, only the third call makes the count equal
            // plugins.size(); because the check is equality, any later call does not send again.
            if (updateBySdk) {
                storeSceneData();
            } else {
                DebugLog.print("not update by sdk");
            }
            //finish:插件数据存储完成后，发送数据
            if (completeCount.incrementAndGet() == plugins.size()) {
                //all plugin data is ready
                if (pluginCompleteListener != null) {
                    pluginCompleteListener.pluginCompleted("customerScene all plugin complete");
                }
                logger.debug("begin send customerScene data timeStamp:" + beginTimeStamp);

                // Both the Harvest instance and its harvester are checked, so a missing harvester
                // skips the send rather than throwing.
                if (Harvest.getInstance() != null && Harvest.getInstance().getHarvester() != null) {
                    Harvest.getInstance().getHarvester().sendPluginDataForDirect(beginTimeStamp, appKey, dataType, sceneType);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including a failed parse of stored data in storeSceneData, is logged
            // and swallowed here.
            logger.error("CustomerScene onResponse error:", e);
        }
    }

    @Override
    protected void storeSceneData() {
        // Storing is all-or-nothing: if any plugin has not ended successfully, for example one of
        // three is still pending, the method returns before touching storage.
        for (Plugin plugin : plugins) {
            if (!plugin.endSuccess) {
                logger.debug("plugin is not endSuccess: nIdx:" + plugin.getIndex());
                return;
            }
        }

        // The class object is the lock, so concurrent calls from any instance cannot interleave
        // the read, delete and rewrite of stored entries.
        synchronized (CustomerScene.class) {
            List<Plugin> tempHelpers = new ArrayList<Plugin>();
            for (Plugin plugin : plugins) {
                // The stored flag keeps a plugin from being appended again on a later call.
                if (plugin.endSuccess && !plugin.stored) {
                    //while the plugin is endSuccess and is not stored, then handle it
                    tempHelpers.add(plugin);
                }
            }

            JsonArray array = new JsonArray();
            PluginSaveProcess pluginSaveProcess = new PluginSaveProcess(AgentConfig.getInstance().getContext());
            // Looks up any array already saved for this scene's timestamp.
            String getfromSP = pluginSaveProcess.retriveStoreInfoByTimeStamp(this.beginTimeStamp);

            if (!TextUtils.isEmpty(getfromSP)) {

                // Stored text is decoded before parsing, and the parse expects a JSON array.
                getfromSP = EncodeUtil.decode(getfromSP);

                JsonArray tempFromSP = new JsonParser().parse(getfromSP).getAsJsonArray();
                // Earlier entries are kept, and new plugin objects are appended after them.
                array = tempFromSP;
            }

            for (Plugin plugin : tempHelpers) {
                logger.debug("PluginObserver " + plugin.getClass().getSimpleName() + " is end");
                JsonObject obj = new PluginData(plugin).asJsonObject();
                array.add(obj);
            }
            // An empty array writes nothing and leaves every plugin unmarked.
            if (array.size() > 0) {

                //删除原存储项
                pluginSaveProcess.deleteStoreInfo(this.beginTimeStamp + "");
                //重新存储
                pluginSaveProcess.storeToSP(array.toString(), this.beginTimeStamp);

                // Plugins are marked stored only after the write call returns.
                for (Plugin plugin : tempHelpers) {
                    plugin.stored = true;
                }
                logger.debug("this.beginTimeStamp:" + this.beginTimeStamp + ", store " + array.toString() + " to sp");
            }

        }
    }

}
