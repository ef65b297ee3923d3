/*
 * Attaches the data of each plugin that ended successfully and is reportable to an ANR record,
 * then hands that record to the ANR reporter.
 */
package com.networkbench.agent.impl.plugin.scene;

import com.networkbench.agent.impl.anr.AnrData;
import com.networkbench.agent.impl.anr.AnrReporter;
import com.networkbench.agent.impl.plugin.Plugin;
import com.networkbench.agent.impl.plugin.SceneType;

public class AnrScene extends BaseScene {
    private AnrData harvestData;
    boolean forceUpdate;

    public AnrScene(AnrData harvestData, boolean forceUpdate) {
        super(SceneType.after_anr);
        this.forceUpdate = forceUpdate;
        this.harvestData = harvestData;
    }

    @Override
    protected void completeSceneData() {
        for (Plugin plugin : plugins) {
            if (plugin.endSuccess && plugin.pluginInfo.isReportable()) {
                // Entries are keyed by the plugin's data key, so if two plugins share a key, the
                // later one overwrites the earlier.
                harvestData.getUnknown().put(plugin.pluginInfo.dataKey, SceneDataBuilder.createUnknownData(plugin));
            }
        }
        // Reporting comes after the loop so the record already holds every plugin entry;
        // forceUpdate passes through unchanged.
        AnrReporter.getInstance().report(harvestData, forceUpdate);
    }
}
