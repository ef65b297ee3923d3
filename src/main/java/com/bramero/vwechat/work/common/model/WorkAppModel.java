package com.bramero.vwechat.work.common.model;

import com.bramero.vwechat.network.listener.IRequestListener;

/**
 * Server calls about the member's work apps. Each reply reaches the listener as the reply's
 * JSONObject.
 */
public interface WorkAppModel {

    /** The apps on the member's bench (message 1904, reply field squareInfoList). */
    void getDeskApplications(IRequestListener listener);

    /** The preset apps of the top row (message 1905, reply field functionList). */
    void getDeskPreApplications(IRequestListener listener);

    /** One app's detail (message 1903, reply field appDetailInfo). */
    void requestAppDetail(String appId, IRequestListener listener);

    void getAppDetail(String appId, IRequestListener listener);
}
