package com.bramero.vwechat.work.beach.model;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the work bench lists in ACache, per member, as the server sent them.
 */
public class WorkBeachModelImpl implements WorkBeachModel {

    /** The decoded id of the customer-manager service number. */
    private static final String CUSTOM_MANAGER_ID = "100004";

    private static String key(String list) {
        return LoginUtil.getMemberID() + list;
    }

    private static ArrayList<CollectionAppDTO> read(String list) {
        String json = ACache.get().getAsString(key(list));
        ArrayList<CollectionAppDTO> apps = new ArrayList<>();
        if (json != null && json.length() > 0) {
            List<CollectionAppDTO> parsed = JSON.parseArray(json, CollectionAppDTO.class);
            if (parsed != null) {
                apps.addAll(parsed);
            }
        }
        return apps;
    }

    @Override
    public List<CollectionAppDTO> getAppList() {
        return read("_WORK_APPS");
    }

    @Override
    public List<CollectionAppDTO> getPreAppList() {
        return read("_WORK_PRE_APPS");
    }

    @Override
    public void saveApps(String json) {
        ACache.get().put(key("_WORK_APPS"), json == null ? "" : json);
    }

    @Override
    public void savePreApps(String json) {
        ACache.get().put(key("_WORK_PRE_APPS"), json == null ? "" : json);
    }

    /** True when the id is one of the preset (function) apps. */
    public static boolean isFunction(String appId) {
        return appId != null && read("_WORK_PRE_APPS").contains(new CollectionAppDTO(appId));
    }

    /** The customer-manager app from either list, or null when the member has none. */
    public static CollectionAppDTO getCustomManager() {
        List<CollectionAppDTO> apps = read("_WORK_PRE_APPS");
        apps.addAll(read("_WORK_APPS"));
        for (CollectionAppDTO app : apps) {
            if (app.getId() != null && CUSTOM_MANAGER_ID.equals(IMServiceNoUtil.decode(app.getId()))) {
                return app;
            }
        }
        return null;
    }
}
