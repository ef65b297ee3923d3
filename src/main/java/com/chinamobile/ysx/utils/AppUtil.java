/*
 * Keeps the signed-in user in one process-wide instance, and whenever a non-null user is saved,
 * also writes that user's ID, enterprise ID and name into preferences.
 */
package com.chinamobile.ysx.utils;

import com.chinamobile.ysx.auther.bean.YSXUser;

/**
 * 保存当前登录的云视讯用户信息。
 */
public class AppUtil {
    private static final AppUtil INSTANCE = new AppUtil();
    private YSXUser user;

    public static AppUtil getInstance() {
        return INSTANCE;
    }

    public void saveYSXUser(YSXUser user) {
        this.user = user;
        // Saving null clears only the in-memory user; the values stored earlier in preferences
        // stay as they were.
        if (user != null) {
            PreferenceUtil.saveStringValue("USER_ID", user.getUserId());
            PreferenceUtil.saveStringValue("ENTERPRISE_ID", user.getEnterpriseId());
            PreferenceUtil.saveStringValue("USER_NAME", user.getUserName());
        }
    }

    public YSXUser getYSXUser() {
        return user;
    }
}
