// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.plugin.plugininterface;

import android.content.Context;
import android.content.SharedPreferences;

import com.networkbench.agent.impl.util.EncodeUtil;

/** Keeps a scene's plugin data in shared preferences, encoded, under the scene's time stamp. */
public class PluginSaveProcess {
    private final SharedPreferences preferences;

    public PluginSaveProcess(Context context) {
        preferences = context.getSharedPreferences("nbs_plugin_data", Context.MODE_PRIVATE);
    }

    public String retriveStoreInfoByTimeStamp(long timeStamp) {
        return preferences.getString(String.valueOf(timeStamp), null);
    }

    public void deleteStoreInfo(String key) {
        preferences.edit().remove(key).commit();
    }

    public void storeToSP(String data, long timeStamp) {
        preferences.edit().putString(String.valueOf(timeStamp), EncodeUtil.encode(data)).commit();
    }
}
