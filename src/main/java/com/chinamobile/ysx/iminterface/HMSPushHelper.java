/*
 * Eager singleton that holds only an initialized flag.
 */
package com.chinamobile.ysx.iminterface;

import android.app.Application;

/**
 * 华为推送初始化。推送服务在这里不可用（无HMS设备服务），只记录是否已初始化。
 */
public class HMSPushHelper {
    private static final HMSPushHelper INSTANCE = new HMSPushHelper();
    private boolean initialized;

    public static HMSPushHelper getInstance() {
        return INSTANCE;
    }

    public void initHMSAgent(Application application) {
        // The flag is recomputed on every call, so a later call with null resets it to false.
        initialized = application != null;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
