/*
 * Reads a group's name and notice from the local group table, keyed by group id and the logged-in
 * member id. It sends renames and notice changes to the server, and a private listener writes the
 * same change into the local row only once the server reports success. The caller's listener is
 * called after that write, so it sees the new local values.
 */
package com.bramero.vwechat.chatgroup.common.model;

import android.content.ContentValues;
import android.content.Context;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;

/**
 * A group's name and notice: read from the local group table of the logged-in user, changed on
 * the server, and the local row follows once the server accepts the change.
 */
public class GroupInfoModel {

    /**
     * Holds no state. Both constructors build the same object, and the Context argument is not
     * kept.
     */
    public GroupInfoModel() {
    }

    public GroupInfoModel(Context context) {
    }

    /**
     * Returns null when the logged-in member has no local row for this group.
     */
    public String getGroupName(String groupId) {
        GroupBean group = getGroup(groupId);
        return group == null ? null : group.getGroupName();
    }

    public String getNotice(String groupId) {
        GroupBean group = getGroup(groupId);
        return group == null ? null : group.getAnnouncement();
    }

    /**
     * Returns 0 when the group has no local row, which callers cannot tell apart from a stored
     * time of 0.
     */
    public long getNoticeTime(String groupId) {
        GroupBean group = getGroup(groupId);
        return group == null ? 0 : group.getAnnouncementTime();
    }

    public void renameGroup(String groupId, String groupName, IRequestListener listener) {
        ContentValues values = new ContentValues();
        values.put("groupName", groupName);
        // The group id must be numeric. A value like "abc" throws NumberFormatException here,
        // before any request is sent.
        RequestNetty.renameGroup(Long.parseLong(groupId), groupName, new SavingListener(groupId, values, listener));
    }

    public void updateNotice(String groupId, String notice, IRequestListener listener) {
        ContentValues values = new ContentValues();
        values.put("announcement", notice);
        // The notice time is stamped on the device when the request is sent, and that is the value
        // stored on success.
        values.put("announcementTime", System.currentTimeMillis());
        RequestNetty.updateAnnouncement(notice, Long.parseLong(groupId), new SavingListener(groupId, values, listener));
    }

    private GroupBean getGroup(String groupId) {
        // The logged-in member id is read on every call, so results follow whoever is logged in at
        // that moment.
        return GroupDataBase.getGroup(LoginUtil.getMemberID(), groupId);
    }

    /** Writes the accepted change into the local row, then hands the reply on. */
    private static class SavingListener implements IRequestListener {
        private final String groupId;
        private final ContentValues values;
        private final IRequestListener listener;

        SavingListener(String groupId, ContentValues values, IRequestListener listener) {
            this.groupId = groupId;
            this.values = values;
            this.listener = listener;
        }

        @Override
        public void onSuccess(Object result) {
            // The local row is written first, so the caller's listener sees the new name or notice
            // when it reads back.
            GroupDataBase.updateGroup(groupId, LoginUtil.getMemberID(), values);
            listener.onSuccess(result);
        }

        @Override
        public void onFailed(Object error) {
            // On failure the local row is left as it was, and only the caller hears about the
            // failure.
            listener.onFailed(error);
        }
    }
}
