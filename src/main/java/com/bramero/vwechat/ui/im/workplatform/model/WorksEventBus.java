package com.bramero.vwechat.ui.im.workplatform.model;

/**
 * EventBus event telling the work bench that its apps changed. Type 0 reloads the app list.
 */
public class WorksEventBus {
    private int type;

    public int getType() {
        return type;
    }
}
