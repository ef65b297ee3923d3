package com.bramero.vwechat.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;

/**
 * An app to favourite (optType 1) or unfavourite (optType 0) for a user (request 1910); while an
 * install or removal is awaited it also holds the app and whom to tell once it happened.
 */
public class AppManageEntity {

    private String appId;
    private String userId;
    private int optType;
    private AppDTO mApp;
    private IDataChanged dataChanged;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOptType() {
        return optType;
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }

    @JSONField(serialize = false)
    public AppDTO getmApp() {
        return mApp;
    }

    public void setmApp(AppDTO mApp) {
        this.mApp = mApp;
    }

    @JSONField(serialize = false)
    public IDataChanged getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(IDataChanged dataChanged) {
        this.dataChanged = dataChanged;
    }
}
