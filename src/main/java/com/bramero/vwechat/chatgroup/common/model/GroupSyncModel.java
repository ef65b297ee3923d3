/*
 * Merges a server-sent task group into the local group table on a background thread. A group
 * missing locally is inserted only when syncTime is newer than the time stored by saveSyncTime. An
 * existing group changes only when the incoming server time is newer: with an unchanged member
 * string, its name, avatar and time are updated in place, and otherwise it is deleted.
 */
package com.bramero.vwechat.chatgroup.common.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.rennodor.utils.StringUtils;

public class GroupSyncModel {

    /**
     * Unlike the other group models, the file name does not include LoginUtil.getLN().
     */
    private static SharedPreferences getPreferences() {
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(GroupSyncModel.class.getName()), Context.MODE_PRIVATE);
    }


    public static void syncGroup(TaskGroup taskGroup, final String roleId, final long syncTime) {
        final GroupBean groupBean = new GroupBean(taskGroup, roleId, syncTime);
        new Thread(new Runnable() {
            @Override
            public void run() {
                GroupBean groupBeanInDB = GroupDataBase.getGroup(groupBean.getRoleId(), groupBean.getGroupId());
                if (groupBeanInDB == null) {
                    //比较上次保存的时间戳，如果大于该时间戳，则插入
                    try {
                        SharedPreferences preferences = getPreferences();
                        // With no saved time, the default of 0 lets any positive syncTime insert
                        // the group; a saved time equal to or above syncTime blocks the insert.
                        long timeMillis = preferences.getLong(roleId + groupBean.getGroupId(), 0);
                        if (timeMillis < syncTime) {
                            GroupDataBase.insertGroup(groupBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //time更新的情况 有可能成员更新也有可能没有
                    if (groupBeanInDB.getServerTime() < groupBean.getServerTime()) {
                        if (groupBeanInDB.getGroupMembers().equals(groupBean.getGroupMembers())) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("groupName", groupBean.getGroupName());
                            contentValues.put("avatar", groupBean.getAvatar());
                            contentValues.put("serverTime", groupBean.getServerTime());
                            GroupDataBase.updateGroup(groupBean.getGroupId(), groupBean.getRoleId(), contentValues);
                        } else {
                            // 该更新有可能是我离开或被移除了该组
                            GroupDataBase.deleteGroup(groupBean);

                            // After the delete, the group is inserted again only if its
                            // comma-separated member string has more than two entries. For
                            // example, "a,b,c" is reinserted, while "a,b" leaves the group
                            // removed.
                            if (StringUtils.isNotEmpty(groupBean.getGroupMembers()) && groupBean.getGroupMembers().split(",").length > 2) {
                                GroupDataBase.insertGroup(groupBean);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public static void saveSyncTime(long timeMillis, String roleId, long groupId) {
        try {
            // The key is the role id followed by the group id, as syncGroup reads it. Failures are
            // printed and dropped.
            getPreferences().edit().putLong(roleId + groupId, timeMillis).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
