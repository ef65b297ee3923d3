/*
 * Group queries the my-groups presenter depends on: org group, created, joined and searched
 * groups. GroupsModel answers them from the local database.
 */
package com.bramero.vwechat.contact.chatgroup.model;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

import java.util.List;

/**
 * Model interfaces
 */
public interface IGroupsModel {

    /**
     * 获得最少群组数据列表(最少机构群组)
     */
    List<GroupBean> getLeastOrgGroups();

    /**
     * 获得我加入的群组列表
     */
    List<GroupBean> getJoinedGroups();

    /**
     * 获得我创建的群组列表
     */
    List<GroupBean> getCreatedGroups();

    /**
     * 获得团队的最小机构群组
     */
    GroupBean getOrgGroup();

    List<GroupBean> searchGroups(String key);
}
