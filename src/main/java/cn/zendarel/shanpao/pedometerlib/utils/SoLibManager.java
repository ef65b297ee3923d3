package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;

/**
 * 功能: 插件so库管理. The plugin package here carries no native libraries (its pedometer is Java
 * code), so there is nothing to copy: this is a plain stand-in for the copying.
 */
public class SoLibManager {
    private static final SoLibManager INSTANCE = new SoLibManager();

    public static SoLibManager getSoLoader() {
        return INSTANCE;
    }

    public void copyPluginSoLib(Context context, String pluginPath, String nativeLibDir) {
        PLog.p("no native libraries in " + pluginPath);
    }
}
