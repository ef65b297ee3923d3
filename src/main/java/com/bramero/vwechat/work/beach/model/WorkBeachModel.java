package com.bramero.vwechat.work.beach.model;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

import java.util.List;

/**
 * The work bench's local copy of its two app lists: the apps on the bench and the preset
 * (function) apps of the top row.
 */
public interface WorkBeachModel {

    List<CollectionAppDTO> getAppList();

    List<CollectionAppDTO> getPreAppList();

    /** Keeps the JSON array of bench apps. */
    void saveApps(String json);

    /** Keeps the JSON array of preset apps. */
    void savePreApps(String json);
}
