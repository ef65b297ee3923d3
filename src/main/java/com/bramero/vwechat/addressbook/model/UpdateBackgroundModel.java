/*
 * Keeps three per-user contact-update settings in SharedPreferences: the pending update count, the
 * silent-update limit (default 500) and the background switch (default on). isSilentUpdateAllowed
 * combines the first two. The preferences file name is built from the class name plus
 * LoginUtil.getLN(), passed through checkToOle, so each login key has its own values.
 */
package com.bramero.vwechat.addressbook.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;

public class UpdateBackgroundModel {

    private final String updateCountKey = "key_update_count"; //更新的数据条数

    private final String silentLimitKey = "key_update_silent_limit"; //静默更新的阈值

    //静默加载开关控制
    private final String backgroundKey = "key_update_background";

    public static UpdateBackgroundModel getInstance() {
        return UpdateBackgroundModelHolder.instance;
    }

    private SharedPreferences getPreferences() {
        // The file is looked up on each call, so a change of login key switches to that key's
        // values.
        return VWeChatApplication.getApplication().getSharedPreferences(VWeChatApplication.getInstance().checkToOle(UpdateBackgroundModel.class.getName() + LoginUtil.getLN()), Context.MODE_PRIVATE);
    }

    private int getUpdateCount() {
        return getPreferences().getInt(updateCountKey, 0);
    }

    public int getSilentLimit() {
        return getPreferences().getInt(silentLimitKey, 500);
    }

    //有待更新的数据, 且条数不超过静默更新的阈值
    public boolean isSilentUpdateAllowed() {
        int count = getUpdateCount();
        // With the default limit of 500, a count of 300 gives true, while a count of 0 or 501
        // gives false.
        return count > 0 && count <= getInstance().getSilentLimit();
    }

    public boolean isBackgroundEnabled() {
        return getPreferences().getBoolean(backgroundKey, true);
    }

    private UpdateBackgroundModel() {
    }

    public void setUpdateCount(int count) {
        // apply writes to disk asynchronously, but the new value is visible to reads at once.
        getPreferences().edit().putInt(updateCountKey, count).apply();
    }

    public void setSilentLimit(int limit) {
        // A zero or negative limit is ignored and the previous limit stays.
        if (limit > 0) {
            getPreferences().edit().putInt(silentLimitKey, limit).apply();
        }
    }

    public void setBackgroundEnabled(boolean checked){
        getPreferences().edit().putBoolean(backgroundKey, checked).apply();
    }

    private static class UpdateBackgroundModelHolder {
        /**
         * The holder class creates the instance on the first getInstance call.
         */
        private static UpdateBackgroundModel instance = new UpdateBackgroundModel();
    }
}
