/*
 * Carries one chat group for the my-groups screen. It is filled from a server MyGroup message,
 * from a TaskGroup with a team id and time supplied by the caller, or with just a type and name.
 * The presenter reads type to decide what a click does and mCreateOrJoin to tell created groups
 * from joined ones. Merging of search results relies on equals, which matches groupId and roleId
 * together.
 */
package com.bramero.vwechat.contact.chatgroup.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.TaskGroup;

/**
 * 子模块我的群组的数据实体
 */

@NotProguard
public class GroupBean {
    /**
     * Values for mCreateOrJoin. MyGroupPresenter.loadGroups stamps them on the created and joined
     * lists, and onItemClick picks a log request by them. The default 0 means neither.
     */
    public static final int CREATE  = 1;
    public static final int JOIN = 2;
    /**
     * Values for type. GroupsModel queries filter on TYPE_GROUP and TYPE_MIN_GROUP, and search
     * hits are retagged TYPE_SEARCH_RESULT. MyGroupPresenter.onItemClick switches on
     * TYPE_MIN_GROUP, TYPE_CREATED_GROUP and TYPE_IN_GROUP, and every other value opens the group
     * detail screen.
     */
    public static final int TYPE_MIN_GROUP = 0;
    public static final int TYPE_GROUPS = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_CREATED_GROUP = 4;
    public static final int TYPE_IN_GROUP = 5;
    public static final int TYPE_SEARCH_RESULT = 6;
    private String createUserId;  //群主用户ID
    /**
     * Members are counted with split(","), so "a,b,c" counts as 3, while an empty string still
     * splits to one element.
     */
    private String groupMembers; //群成员id，中间以逗号分隔
    private String announcement; //群公告
    private int mCreateOrJoin;//是否是我创建的,1 我创建的 2 我加入的
    private String avatar; //群头像
    private long serverTime;  //服务器给的时间
    /**
     * Starts as TYPE_GROUP, so a bean built with the no-argument constructor is treated as an
     * ordinary group until setType is called.
     */
    private int type = TYPE_GROUP;  //群组的类型(有TYPE_MIN_GROUP/TYPE_GROUP)
    private String groupId; //分组id
    private String groupName; //分组名称
    private String roleId; //团队id
    private long announcementTime; //群公告发表的时间
    private long taskId;
    private String deptId; //该组所属的部门id
    /**
     * Leaves groupId and roleId null, so by equals such a bean is equal only to itself.
     */
    public GroupBean(int type, String groupName) {
        this.type = type;
        this.groupName = groupName;
    }

    public GroupBean() {
    }

    /**
     * Type is TYPE_MIN_GROUP when the message flags a least organization and TYPE_GROUP otherwise.
     * The group id goes through String.valueOf, and roleId comes from the message's toRoleId.
     */
    public GroupBean(VWTProtocol.MyGroup myGroup) {
        setType(myGroup.getIsLeastOrganization() ? GroupBean.TYPE_MIN_GROUP : GroupBean.TYPE_GROUP);
        setAnnouncement(myGroup.getAnnouncement());
        setAvatar(myGroup.getAvatar());
        setCreateUserId(myGroup.getCreateUserId());
        setGroupId(String.valueOf(myGroup.getGroupId()));
        setGroupMembers(myGroup.getGroupMembers());
        setGroupName(myGroup.getGroupName());
        setRoleId(myGroup.getToRoleId());
        setServerTime(myGroup.getServerTime());
        setAnnouncementTime(myGroup.getAnnouncementTime());
        setTaskId(myGroup.getTaskId());
        setDeptId(myGroup.getDeptId());
    }

    /**
     * The task id fills both groupId, as a string, and taskId, and the creator comes from
     * getCreateUserTel. Announcement, announcementTime and deptId are left unset.
     */
    public GroupBean(TaskGroup taskGroup, String teamId, long serverTime) {
        setType(taskGroup.isLeastOrganization() ? GroupBean.TYPE_MIN_GROUP : GroupBean.TYPE_GROUP);
        setAvatar(taskGroup.getAvatar());
        setCreateUserId(taskGroup.getCreateUserTel());
        setGroupId(String.valueOf(taskGroup.getTaskId()));
        setGroupMembers(taskGroup.getTaskMembers());
        setGroupName(taskGroup.getTaskName());
        setRoleId(teamId);
        setServerTime(serverTime);
        setTaskId(taskGroup.getTaskId());
    }

    public int getmCreateOrJoin() {
        return mCreateOrJoin;
    }

    public void setmCreateOrJoin(int mCreateOrJoin) {
        this.mCreateOrJoin = mCreateOrJoin;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public long getAnnouncementTime() {
        return announcementTime;
    }

    public void setAnnouncementTime(long announcementTime) {
        this.announcementTime = announcementTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(String groupMembers) {
        this.groupMembers = groupMembers;
    }


    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals is Object identity, so the same instance is equal even when its ids are
        // null.
        if (super.equals(obj)) {
            return true;
        }

        boolean isEqual = false;
        if (obj != null && obj instanceof GroupBean) {
            // Both ids of this bean must be non-null and both must match, so ("7","r1") differs
            // from ("7","r2"). A bean with a null id is never equal to another instance.
            if (groupId != null && roleId != null) {
                GroupBean groupBean = (GroupBean) obj;
                isEqual = groupId.equals(groupBean.getGroupId()) && roleId.equals(groupBean.getRoleId());
            }
        }

        return isEqual;
    }

    @Override
    public String toString() {
        return "GroupBean{" +
                "createUserId='" + createUserId + '\'' +
                ", groupMembers='" + groupMembers + '\'' +
                ", announcement='" + announcement + '\'' +
                ", avatar='" + avatar + '\'' +
                ", serverTime=" + serverTime +
                ", type=" + type +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", announcementTime=" + announcementTime +
                ", taskId=" + taskId +
                ", deptId='" + deptId + '\'' +
                ", mCreateOrJoin=" + mCreateOrJoin +
                '}';
    }
}
