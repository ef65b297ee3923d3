/*
 * Stores corp and dept URL strings per corp ID. For each ID from LoginUtil.getAllCorpID(),
 * syncCustomInfo sends request 2202 with the last stored updatetime. Each successful response is
 * written to SharedPreferences by saveCustomInfo, which then broadcasts an intent carrying type
 * 1003. getCorpUrl and getDeptUrl read the stored values back and return an empty string until a
 * response has been saved. Every key is a fixed prefix joined directly to the corp ID.
 */
package com.bramero.vwechat.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;

import java.util.HashMap;

public class CorpCustomModel {

    private static final CorpCustomModel instance = new CorpCustomModel();

    private CorpCustomModel() {

    }

    /**
     * Empty string for a corp never saved, so its first request sends an empty updatetime.
     */
    private String getUpdateTime(String corpid) {
        return getPrefs().getString("CUSTOM_UPDATETIME" + corpid, "");
    }

    /**
     * 同步所有圈子定制信息
     */
    public void syncCustomInfo() {
        // Expects comma-separated IDs; an empty string still yields one element, the empty ID,
        // which is requested like any other.
        String[] corpIds = LoginUtil.getAllCorpID().split(",");
        if (corpIds != null) {
            for (String corpId : corpIds) {
                HashMap<String, String> payloadMap = new HashMap<>();
                payloadMap.put("corpid", corpId);
                payloadMap.put("updatetime", getUpdateTime(corpId));
                // One request per corp; each listener captures its own corpId, so responses are
                // stored under the right keys whatever order they arrive in.
                RequestFactor.request(new IRequestListener() {
                    @Override
                    public void onSuccess(Object response) {
                        JSONObject responseObject = (JSONObject) response;
                        saveCustomInfo(corpId, responseObject);
                    }

                    // A failure leaves the stored values as they were, so the next sync sends the
                    // same updatetime again.
                    @Override
                    public void onFailed(Object response) {

                    }
                }, payloadMap, "2202");
            }
        }
    }

    public static CorpCustomModel getInstance() {
        return instance;
    }

    private SharedPreferences getPrefs() {
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(CorpCustomModel.class.getName()),
                Context.MODE_PRIVATE);
    }

    final void saveCustomInfo(String corpId, JSONObject response) {
        if (response != null) {
            // 保存信息
            SharedPreferences.Editor editor = getPrefs().edit();
            // A field absent from the response gives null, and putString with null removes the
            // key, so the matching getter falls back to the empty string.
            editor.putString("CUSTOM_UPDATETIME" + corpId, response.getString("updatetime"));
            editor.putString("CUSTOM_CORP_URL" + corpId, response.getString("corp"));
            editor.putString("CUSTOM_DEPT_URL" + corpId, response.getString("dept"));
            // apply updates the in-memory prefs at once, so a receiver of the broadcast below
            // already reads the new URLs.
            editor.apply();

            // 通知WeixinAddressActivity
            Intent intent = new Intent("com.bramero.WeixinAddressActivity");
            intent.putExtra("type", 1003);
            VWeChatApplication.getApplication().sendBroadcast(intent);
        }
    }

    public String getDeptUrl(String corpid) {
        return getPrefs().getString("CUSTOM_DEPT_URL" + corpid, "");
    }

    public String getCorpUrl(String corpid) {
        return getPrefs().getString("CUSTOM_CORP_URL" + corpid, "");
    }
}
