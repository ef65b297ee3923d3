/*
 * Caches an integer role authority per corp ID in a singleton map backed by SharedPreferences,
 * under a file name that depends on LoginUtil.getLN(). reload empties memory and rebuilds both
 * stores from WeixinService.getRoles(), keeping the highest value seen per corp. getRoleAuth
 * answers from memory, falls back to prefs and then to 0, and caches what it finds.
 */
package com.bramero.vwechat.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存所有圈子角色权限
 * 用以验证某些操作
 */
public class RoleAuthModel {

    /**
     * 内存当前数据
     */
    private Map<String, Integer> roleAuthMap = new HashMap<>();

    public static RoleAuthModel getInstance() {
        return RoleAuthModelHolder.instance;
    }

    private SharedPreferences getPrefs() {
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(RoleAuthModel.class.getName() + LoginUtil.getLN()),
                Context.MODE_PRIVATE);
    }

    /**
     * 保存数据
     */
    private void saveRoles() {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Wipes the prefs file before rewriting, so corps missing from the new role list lose
        // their stored value.
        editor.clear().apply();

        List<WeixinInfo> roleList = new WeixinService().getRoles();
        if (roleList != null) {
            for (WeixinInfo roleInfo : roleList) {
                // 若同一圈子角色有旧数据 且权限都高 跳过覆盖权限
                if (roleAuthMap.get(roleInfo.getCorpId()) != null
                        && roleAuthMap.get(roleInfo.getCorpId()) >= roleInfo.getRoleAuth()) {
                    continue;
                }

                editor.putInt(roleInfo.getCorpId(), roleInfo.getRoleAuth()).apply();// apply异步
                roleAuthMap.put(roleInfo.getCorpId(), roleInfo.getRoleAuth());// 内存覆盖
            }
        }
    }

    /**
     * 重新加载数据
     */
    public void reload() {
        // Must clear first, or higher values from an earlier load would keep lower new ones from
        // being stored.
        roleAuthMap.clear();
        saveRoles();
    }

    private static class RoleAuthModelHolder {
        /**
         * Created on first getInstance call through the holder idiom.
         */
        static RoleAuthModel instance = new RoleAuthModel();
    }

    private RoleAuthModel() {
        super();
    }

    /**
     * 返回当前角色权限
     */
    public int getRoleAuth(String corpId) {
        Integer roleAuth = roleAuthMap.get(corpId);
        if (roleAuth == null) {
            roleAuth = loadRoleAuth(corpId);
        }
        return roleAuth;
    }

    private int loadRoleAuth(String corpId) {
        // An unknown corp yields 0 and that 0 is cached, so a later prefs value for it is not seen
        // until reload.
        int roleAuth = getPrefs().getInt(corpId, 0);
        roleAuthMap.put(corpId, roleAuth);
        return roleAuth;
    }
}
