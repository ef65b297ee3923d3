package com.bramero.vwechat.work.appstore.model;

/**
 * The app store's tabs.
 */
public interface WorkAppLabelModel {
    /** Loads the tabs and reports them to the listener given at construction. */
    void loadLabels();
}
