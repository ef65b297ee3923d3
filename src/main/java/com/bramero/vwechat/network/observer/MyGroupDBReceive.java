/*
 * Keeps the local group database in step with group data from the server, as a singleton observer
 * that subscribes to MyGroupObservable the first time getInstance is called. Single MyGroup pushes
 * and successful Response payloads go through saveGroup, which deletes, updates or inserts one
 * group and then hands it to ChatManager. A MyGroupList goes through handleGroupList, which
 * compares it with the stored groups via matchGroups, deletes stale local rows, inserts new or
 * changed server groups and refreshes the chat list. Groups are matched on the pair of group id
 * and role id.
 */
package com.bramero.vwechat.network.observer;

import android.content.ContentValues;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.model.GroupIconModel;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.observable.MyGroupObservable;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 入库组消处理
 * <p>
 * 退群后消息列表的群消息处理
 * 删除当前群的聊天记录
 * 并且删除当前群
 */

public class MyGroupDBReceive implements Observer {
    /**
     * Subscribing in the constructor means the holder's lazy initialisation is what attaches this
     * receiver; until getInstance is first called, this class stores nothing.
     */
    private MyGroupDBReceive() {
        MyGroupObservable.getInstance().addObserver(this);
    }

    public static MyGroupDBReceive getInstance() {
        return MyGroupDBReceiveHolder.instance;
    }

    /**
     * 单例生产
     */
    private static class MyGroupDBReceiveHolder {
        public static MyGroupDBReceive instance = new MyGroupDBReceive();
    }

    /**
     * request通知receive
     * 登录后数据库查询请求反馈
     */
    @Override
    public void update(Observable observable, Object object) {
        if (object != null) {
            if (object instanceof VWTProtocol.MyGroup) {
                // 群消息通知，主动踢出也走这里
                VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) object;
                // Pushed groups are saved with queryType 1 and their own serverTime; responses
                // below use queryType 0 and the response's serverTime.
                saveGroup(myGroup, myGroup.getServerTime(), 1);// 服务器ServerTime
            } else if (object instanceof VWTProtocol.MyGroupList) {
                // 入库工作组列表成功处理响应消息
                VWTProtocol.MyGroupList myGroupList = (VWTProtocol.MyGroupList) object;
                handleGroupList(myGroupList);
            } else if (object instanceof VWTProtocol.Response) {
                VWTProtocol.Response response = (VWTProtocol.Response) object;
                if (response.getResponseCode() == 0) {
                    try {
                        VWTProtocol.MyGroup myGroup = VWTProtocol.MyGroup.parseFrom(response.getResponseContent());
                        // Responses whose group type is 14 are not saved.
                        if (myGroup.getType() != 14) {
                            saveGroup(myGroup, response.getServerTime(), 0);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // 无法解析的响应内容直接忽略
                    }
                }

            }
        }
    }

    /**
     * 处理组消息列表
     *
     * @param myGroupList 组消息列表
     */
    private void handleGroupList(VWTProtocol.MyGroupList myGroupList) {
        // Each stage runs in its own try block, so an exception in one stage does not stop the
        // later ones, although a later stage may then work on lists that the failed stage filled
        // only partly.
        if (myGroupList != null) {
            // 先删除并更新整个列表的群
            List<GroupBean> myGroups = GroupDataBase.getGroups();
            List<VWTProtocol.MyGroup> serversGroups = new ArrayList<>(myGroupList.getMyGroupsList());
            ArrayList<VWTProtocol.MyGroup> insertGroups = new ArrayList<>();
            ArrayList<GroupBean> unChangedGroups = new ArrayList<>();
            try {
                // 处理服务器返回群消息列表
                matchGroups(myGroups, serversGroups, insertGroups, unChangedGroups);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 获取服务器返回群消息列表 剩余的、没有改变的消息，并且删除本地消息经历
                myGroups.removeAll(unChangedGroups);
                deleteLocalGroups(myGroups);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 将服务器最新消息，更新到本地数据库
                serversGroups.removeAll(insertGroups);
                insertGroups(serversGroups);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 更新消息列表
                ArrayList<GroupBean> unUpdateList = new ArrayList<>();
                ArrayList<GroupBean> updateList = new ArrayList<>();
                // Only active server groups that already have a chat entry end up in updateList,
                // and only that list is passed to MessageManager.
                splitExistingGroups(serversGroups, updateList, unUpdateList);
                MessageManager.getInstance().updateGroupsChatList(updateList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 根据GroupBean 请求GroupId的头像
            GroupIconModel.getInstance().cacheGroupMembers();
        }
    }

    /**
     * 对内存中已经创建的群进行重新判断
     *
     * @param serversGroups 服务器返回的群映射表
     * @param updateList    需要更新到数据库的消息列表
     * @param unUpdateList  无推送消息的群
     */
    private void splitExistingGroups(List<VWTProtocol.MyGroup> serversGroups, List<GroupBean> updateList, List<GroupBean> unUpdateList) {
        if (serversGroups != null && !serversGroups.isEmpty()) {
            List<GroupBean> myChatGroups = MessageManager.getInstance().getAllGroupsChat();
            for (VWTProtocol.MyGroup serverGroup : serversGroups) {
                // Groups with active equal to 0 are left out of both lists.
                if (serverGroup.getActive() == 0) {
                    continue;
                }
                //数据库无消息，则放入无需更新的消息队列
                if (myChatGroups == null || myChatGroups.isEmpty()) {
                    unUpdateList.add(new GroupBean(serverGroup));
                    return;
                }
                // The server id is encoded with IMGroupUtil before being compared with the chat
                // entries' group ids.
                String groupId = IMGroupUtil.encodeGroupId(serverGroup.getGroupId());
                boolean hasChat = true;
                for (GroupBean chatGroup : myChatGroups) {
                    //遍历所有已经存在的消息，判断roleId 和 groupId是否一致
                    //这里也做了自己人群 和 同组群的隔离
                    if (groupId.equals(chatGroup.getGroupId()) && serverGroup.getToRoleId().equals(chatGroup.getRoleId())) {
                        updateList.add(new GroupBean(serverGroup));
                        hasChat = false;
                        break;
                    }
                }
                // hasChat is still true when no chat entry matched both id and role, so the group
                // goes to unUpdateList.
                if (hasChat) {
                    unUpdateList.add(new GroupBean(serverGroup));
                }

            }
        }

    }

    /**
     * 队列处理和保存群消息
     *
     * @param myGroup      群消息
     * @param serverTime   服务器推送的时间
     * @param queryType    请求的类型
     */
    protected void saveGroup(VWTProtocol.MyGroup myGroup, long serverTime, int queryType) {
        if (myGroup != null) {
            // Because && binds tighter than ||, the delete branch runs for a type 5 message sent
            // by the current member about a group someone else created, for any type 8 message, or
            // for any destroyed group.
            if (myGroup.getType() == 5
                    && !myGroup.getCreateUserId().equals(LoginUtil.getMemberID())
                    && myGroup.getFrom().equals(LoginUtil.getMemberID())
                    || myGroup.getType() == 8
                    || myGroup.getDestroy() == 1) {
                // 群解散(create)  被剔除成员(delete) 被群销毁
                // 本地清除群 和 聊天内容
                GroupDataBase.deleteGroup(new GroupBean(myGroup));
            } else if (StringUtils.isNotEmpty(myGroup.getGroupMembers())) {
                // The lookup uses the target role id and the group id as a decimal string.
                GroupBean groupBean = GroupDataBase.getGroup(myGroup.getToRoleId(), String.valueOf(myGroup.getGroupId()));
                if (groupBean != null) {
                    // 本地存在群
                    if (myGroup.getType() == 99 ||
                            serverTime > groupBean.getServerTime()) {
                        updateGroup(myGroup, groupBean);
                        updateChatList(myGroup);
                    }
                } else {
                    // 本地不存在群
                    GroupBean newGroup = new GroupBean(myGroup);
                    GroupDataBase.insertGroup(newGroup);
                    updateChatList(myGroup);

                }

            }
            // 根据GroupBean 请求GroupId的头像
            GroupIconModel.getInstance().cacheGroupIcons(String.valueOf(myGroup.getGroupId()), myGroup.getToRoleId());
            // These two steps run for every non-null message, including ones that just deleted the
            // group.
            ChatManager chatManager = new ChatManager(VWeChatApplication.getApplication());
            chatManager.processGroup(myGroup, serverTime, queryType);
        }
    }

    /**
     * 更新聊天记录
     *
     * @param myGroup 群消息
     */
    private void updateChatList(VWTProtocol.MyGroup myGroup) {
        // Type 8 and destroyed groups are never added back to the chat list.
        if (myGroup.getType() != 8
                && myGroup.getDestroy() != 1) {
            try {
                MessageManager.getInstance().updateGroupChatList(new GroupBean(myGroup));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 删除本地数据库的消息
     *
     * @param myGroups 群消息列表
     */
    private void deleteLocalGroups(List<GroupBean> myGroups) {
        if (myGroups != null && !myGroups.isEmpty()) {
            List<GroupBean> tmpGroups = new ArrayList<>();
            for (GroupBean groupBean : myGroups) {
                // Groups of TYPE_MIN_GROUP are kept even when the server no longer lists them; the
                // caller's list is changed in place.
                if (groupBean.getType() == GroupBean.TYPE_MIN_GROUP) {
                    tmpGroups.add(groupBean);
                }
            }
            myGroups.removeAll(tmpGroups);
            GroupDataBase.deleteGroups(myGroups);
        }

    }

    /**
     * 比对本地群与服务器返回的群
     *
     * @param myGroups        本地的群列表
     * @param serversGroups   服务器返回的群列表
     * @param ignoreMyGroups  服务器返回的群中无需入库的队列
     * @param updateMyGroups  本地无需更新的群队列
     */
    private void matchGroups(List<GroupBean> myGroups, List<VWTProtocol.MyGroup> serversGroups, List<VWTProtocol.MyGroup> ignoreMyGroups, List<GroupBean> updateMyGroups) {
        // When either list is empty nothing is marked, so the caller deletes every local row
        // except TYPE_MIN_GROUP ones and inserts every server group that insertGroups accepts.
        if (serversGroups == null || serversGroups.isEmpty() || myGroups == null || myGroups.isEmpty()) {
            // 本地第一次登录进来, 队列直接插入，然后退出方法
            return;
        }
        for (VWTProtocol.MyGroup serversGroup : serversGroups) {
            // 剔除被销毁的群
            if (serversGroup.getDestroy() == 1) {
                ignoreMyGroups.add(serversGroup);
                continue;
            }
            boolean isLocal = serversGroup.getIsLeastOrganization();
            if (isLocal) {
                ignoreMyGroups.add(serversGroup);
                continue;
            }
            for (GroupBean myGroup : myGroups) {
                if (String.valueOf(serversGroup.getGroupId()).equals(myGroup.getGroupId())
                        && serversGroup.getToRoleId().equals(myGroup.getRoleId())) {
                    // Only an equal serverTime marks a pair as unchanged; any other time leaves
                    // both sides to be deleted and reinserted. The loop stops at the first
                    // id-and-role match.
                    if (serversGroup.getServerTime() == myGroup.getServerTime()) {
                        // 本地的该群不需要更新
                        updateMyGroups.add(myGroup);
                        ignoreMyGroups.add(serversGroup);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 插入服务器返回的新群消息
     *
     * @param myGroups 新群消息列表
     */
    private void insertGroups(List<VWTProtocol.MyGroup> myGroups) {
        if (myGroups != null && !myGroups.isEmpty()) {
            List<GroupBean> groupBeans = new ArrayList<>();
            for (VWTProtocol.MyGroup myGroup : myGroups) {
                boolean isLocal = myGroup.getIsLeastOrganization();
                // These checks are repeated here because matchGroups skips all filtering when
                // either list is empty.
                if (isLocal || myGroup.getDestroy() == 1) {
                    continue;
                }
                groupBeans.add(new GroupBean(myGroup));
            }
            GroupDataBase.insertGroups(groupBeans);
        }

    }

    /**
     * 更新本地的群消息内容
     *
     * @param myGroup  服务器请求的群消息
     * @param groupBean 本地的群json
     */
    private void updateGroup(VWTProtocol.MyGroup myGroup, GroupBean groupBean) {
        // A changed member string replaces the whole row with one built from the server message.
        // Otherwise only the listed columns are rewritten in place, keyed by the stored group id
        // and role id.
        if (!myGroup.getGroupMembers().equals(groupBean.getGroupMembers())) {
            groupBean.setGroupMembers(myGroup.getGroupMembers());
            GroupDataBase.deleteGroup(groupBean);
            if (StringUtils.isNotEmpty(myGroup.getGroupMembers())) {
                // 防止groupMember为空的异常情况插入数据库
                GroupDataBase.insertGroup(new GroupBean(myGroup));
            }
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("groupName", myGroup.getGroupName());
            contentValues.put("announcement", myGroup.getAnnouncement());
            contentValues.put("avatar", myGroup.getAvatar());
            contentValues.put("serverTime", myGroup.getServerTime());
            contentValues.put("announcementTime", myGroup.getAnnouncementTime());
            contentValues.put("deptId", myGroup.getDeptId());
            GroupDataBase.updateGroup(groupBean.getGroupId(), groupBean.getRoleId(), contentValues);
        }
    }
}
