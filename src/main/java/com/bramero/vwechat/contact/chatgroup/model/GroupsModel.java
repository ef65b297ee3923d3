/*
 * Reads groups from the local my_group table through GroupDataBase, and every query binds
 * LoginUtil.getMemberID() as roleId. The created and joined lists split TYPE_GROUP rows by whether
 * createUserId equals that id. The org group is the TYPE_MIN_GROUP row whose deptId equals the
 * member's orgNum in VIEW_MEMBER_ENTERPRISE, and getLeastOrgGroups adds a member-count threshold
 * on top. Search matches either group names or member names.
 */
package com.bramero.vwechat.contact.chatgroup.model;

import android.database.Cursor;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMinModel;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;

import java.util.ArrayList;
import java.util.List;

/**
 *   子模块群组管理的数据引擎实现
 */
public class GroupsModel implements IGroupsModel{

    @Override
    public List<GroupBean> getLeastOrgGroups() {
        // Kept as a mutable ArrayList, empty when there is no org group, because
        // MyGroupPresenter.loadGroups appends the created and joined groups to it.
        List<GroupBean> groupBeans = new ArrayList<>();
        GroupBean org = getOrgGroup();
        if (org == null) {
            return groupBeans;
        }

        // Counts members by comma: with a limit of 3, "a,b,c" qualifies and "a,b" does not.
        String[] memberIds = org.getGroupMembers().split(",");
        if (memberIds.length >= GroupMinModel.getMinLimit()) {
            org.setType(GroupBean.TYPE_MIN_GROUP);
            groupBeans.add(org);
        }

        return groupBeans;
    }

    public GroupBean getGroupById(String groupId) {
        String sql = String.format("select %s from %s where roleId = ? and groupId = ?",
                "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId",
                "my_group");
        // Returns null when the id has no row under the current member's roleId.
        Cursor cursor = GroupDataBase.query(sql, new String[]{LoginUtil.getMemberID(), groupId});
        GroupBean groupBean = null;
        if (cursor != null && cursor.moveToFirst()) {
            groupBean = GroupDataBase.parseFrom(cursor);
        }
        GroupDataBase.closeCursor(cursor);
        return groupBean;
    }

    @Override
    public List<GroupBean> getJoinedGroups() {
        // The type is formatted into the SQL as a literal, giving "type = 2". The member id is
        // bound twice: as roleId and as the creator to exclude.
        String sql = String.format(
                "select %s from %s where roleId = ? and createUserId != ?" +
                        " and %s = %s",
                "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId",
                "my_group",
                "type", GroupBean.TYPE_GROUP);
        String createId = LoginUtil.getMemberID();
        Cursor cursor = GroupDataBase.query(sql, new String[]{createId, createId});
        return GroupDataBase.parseListFrom(cursor);
    }

    @Override
    public List<GroupBean> getCreatedGroups() {
        // Same as getJoinedGroups, except the creator must be the current member.
        String sql = String.format(
                "select %s from %s where roleId = ? and createUserId = ?" +
                        " and %s = %s",
                "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId",
                "my_group",
                "type" , GroupBean.TYPE_GROUP);
        String createId = LoginUtil.getMemberID();
        Cursor cursor = GroupDataBase.query(sql, new String[]{createId, createId});
        return GroupDataBase.parseListFrom(cursor);
    }

    /**
     * 获取团队的最小机构群组
     */
    @Override
    public GroupBean getOrgGroup() {

        // The subquery finds the member's orgNum, and only a group whose deptId equals it
        // qualifies. Only the first matching row is read.
        String sql = String.format(
                "select %s from %s a," +
                        "(select orgNum from VIEW_MEMBER_ENTERPRISE where id = ?)b " +
                        "where a.deptId = b.orgNum and %s = ? and %s = ?",
                "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId",
                "my_group",
                "roleId", "type");
        String createId = LoginUtil.getMemberID();
        // Bound in order: member id for the subquery, member id as roleId, and TYPE_MIN_GROUP as
        // the string "0".
        Cursor cursor = GroupDataBase.query(sql, new String[]{createId, createId, String.valueOf(GroupBean.TYPE_MIN_GROUP)});

        GroupBean groupBean = null;
        if (cursor != null && cursor.moveToFirst()) {
            groupBean = GroupDataBase.parseFrom(cursor);
        }

        GroupDataBase.closeCursor(cursor);
        return groupBean;
    }

    @Override
    public List<GroupBean> searchGroups(String key) {
        // %% yields a literal percent, so "dev" becomes "%dev%". Wildcards typed into the key pass
        // through to LIKE.
        String likepattern = String.format("%%%s%%", key);
        // Subquery d holds distinct (memberName, groupId) pairs for members whose name matches,
        // and a group is kept when its own name matches or d joins. The member name is selected
        // into the announcement column. A group with two matching members therefore yields two
        // rows, and one with none yields a single row with a null announcement.
        String sql = String.format(
                "select a.%s,a.%s,a.%s,a.%s,a.%s,d.%s as %s from %s a " +
                "left join " +
                        "(select DISTINCT %s,%s" +
                        " from %s c,member_info b where c.memberId = b.id" +
                        " and c.roleId = ? and b.memberName  like ? )d" +
                        " on a.groupId = d.groupId " +
                "where a.roleId = ? and (%s like ? or d.groupId is not null)",
                "groupId", "roleId", "groupName", "avatar",
                "groupMembers", "memberName", "announcement", "my_group",
                "memberName", "groupId", "group_member", "groupName");

        // Bindings follow the placeholders: roleId and pattern inside the subquery, then the outer
        // roleId and the group-name pattern.
        Cursor cursor = GroupDataBase.query(sql, new String[]{LoginUtil.getMemberID(), likepattern, LoginUtil.getMemberID(), likepattern});
        return GroupDataBase.parseListFrom(cursor);
    }
}
