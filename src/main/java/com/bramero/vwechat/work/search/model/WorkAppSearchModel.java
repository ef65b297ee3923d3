package com.bramero.vwechat.work.search.model;

/**
 * Searches the app store by app name (message 1901).
 */
public interface WorkAppSearchModel {
    void searchApps(String appName);
}
