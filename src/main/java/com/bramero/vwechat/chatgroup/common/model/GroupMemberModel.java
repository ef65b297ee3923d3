/*
 * Loads group members from the local database with a single join query. getGroupMembers filters
 * the query by group and role. getMembers and queryMembers return the same result as
 * getGroupMembers, and getAllGroupMembers reads without a filter. All four pass the cursor to
 * read, which turns each row into a bean and then closes the cursor.
 */
package com.bramero.vwechat.chatgroup.common.model;

import android.database.Cursor;

import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.contact.db.GroupDataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the local groups: group_member rows joined with the address book's member_info,
 * in the order the group lists them. Members the address book doesn't hold are left out.
 */
public class GroupMemberModel {

    /**
     * The column order here must match the indexes in read: 0 is groupId and 8 is email.
     * Reordering one without the other puts values in the wrong fields.
     */
    private static final String SQL = "select g.groupId, g.roleId, g.memberId, m.memberName, m.avatar,"
            + " m.telNum, m.activation, m.partName, m.email from group_member g, member_info m"
            + " where g.memberId = m.id";

    public List<GroupMemberInfoBean> getGroupMembers(String groupId, String roleId) {
        // Sorting by group_member rowid keeps the members in the order their rows were inserted.
        return read(GroupDataBase.query(SQL + " and g.groupId = ? and g.roleId = ? order by g.rowid",
                new String[]{groupId, roleId}));
    }

    public List<GroupMemberInfoBean> getMembers(String groupId, String roleId) {
        return getGroupMembers(groupId, roleId);
    }

    public List<GroupMemberInfoBean> queryMembers(String groupId, String roleId) {
        return getGroupMembers(groupId, roleId);
    }

    /** The members of every local group. */
    public List<GroupMemberInfoBean> getAllGroupMembers() {
        // Passes null arguments because this query has no placeholders.
        return read(GroupDataBase.query(SQL + " order by g.rowid", null));
    }

    private List<GroupMemberInfoBean> read(Cursor cursor) {
        List<GroupMemberInfoBean> members = new ArrayList<>();
        // An empty result gives an empty list, not null.
        while (cursor.moveToNext()) {
            GroupMemberInfoBean member = new GroupMemberInfoBean();
            member.setGroupId(cursor.getString(0));
            member.setRoleId(cursor.getString(1));
            member.setMemberId(cursor.getString(2));
            member.setMemberName(cursor.getString(3));
            member.setAvatar(cursor.getString(4));
            member.setTelNum(cursor.getString(5));
            member.setActivation(cursor.getString(6));
            // The address book's partName column is stored as the member's dept.
            member.setDept(cursor.getString(7));
            member.setEmailAddress(cursor.getString(8));
            members.add(member);
        }
        // The cursor is closed only after every row is read, so the beans are fully copied before
        // it closes.
        GroupDataBase.closeCursor(cursor);
        return members;
    }
}
